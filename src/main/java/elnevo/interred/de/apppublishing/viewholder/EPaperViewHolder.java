package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.EPaperDetailActivity;
import elnevo.interred.de.apppublishing.KioskActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;

import java.util.ArrayList;

/**
 * Binds the first data object of a list as an e-paper teaser: overline text, date text with a
 * trailing arrow icon, a fixed cover image, and a click that opens the linked URL.
 */
public class EPaperViewHolder extends BaseViewHolder {

    private TextView overlineFirstItem;

    private TextView dateTextFirstItem;

    private ImageView ePaperImageViewOne;
    /**
     * Holds the drawable id looked up from the date icon URL; -1 until a lookup has run, and 0
     * when the name did not resolve.
     */
    private int resourceId = -1;

    private LinearLayout ePaperContainer;

    public EPaperViewHolder(View itemView) {
        super(itemView);

        overlineFirstItem = itemView.findViewById(R.id.overline_first_item);
        if(overlineFirstItem != null) {
            overlineFirstItem.setTypeface(FontManager.getInstance(itemView.getContext()).getEPaperOverlineFont());
        }

        dateTextFirstItem = itemView.findViewById(R.id.e_paper_notification_date_text_first_item);
        if(dateTextFirstItem != null) {
            dateTextFirstItem.setTypeface(FontManager.getInstance(itemView.getContext()).getEPaperNotificationDateFont());
            dateTextFirstItem.setCompoundDrawablePadding(10);
        }

        ePaperImageViewOne = itemView.findViewById(R.id.e_paper_notification_image_item_one);

        // The cast and the listeners below assume this view exists; unlike the text views it is
        // not null-checked.
        ePaperContainer = (LinearLayout) itemView.findViewById(R.id.e_paper_container_view);

        // Size the arrow icon to the text height once the layout is measured
        ePaperContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once, before the first draw, because the text height is 0 until layout has
                // measured the view.
                Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getContext().getResources(), R.drawable.icon_epaper_link_arrow);
                BitmapDrawable arrowRight = new BitmapDrawable(dateTextFirstItem.getResources(), resizedIcon);
                arrowRight.setBounds(0, 0, dateTextFirstItem.getHeight(), dateTextFirstItem.getHeight());
                dateTextFirstItem.setCompoundDrawables(null, null, arrowRight, null);
                // Removing the listener keeps the icon from being rebuilt on every frame;
                // returning false skips this one draw so it is redone with the new drawable.
                ePaperContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Swap the arrow icon while the container is pressed
        ePaperContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false in every branch leaves the event unconsumed, so the container's
                // click listener still fires.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getContext().getResources(), R.drawable.red_arrow_active);
                        Drawable arrowRight = new BitmapDrawable(dateTextFirstItem.getResources(), resizedIcon);
                        ((BitmapDrawable)arrowRight).setBounds(0, 0, dateTextFirstItem.getHeight(), dateTextFirstItem.getHeight());
                        dateTextFirstItem.setCompoundDrawables(null, null, arrowRight, null);
                        return false;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        resizedIcon = ImageLoader.loadImageResource(itemView.getContext().getResources(), R.drawable.icon_epaper_link_arrow);
                        arrowRight = new BitmapDrawable(dateTextFirstItem.getResources(), resizedIcon);
                        ((BitmapDrawable)arrowRight).setBounds(0, 0, dateTextFirstItem.getHeight(), dateTextFirstItem.getHeight());
                        dateTextFirstItem.setCompoundDrawables(null, null, arrowRight, null);
                        return false;
                }

                return false;
            }
        });
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        if(data != null && data.size() > 0) {
            fillWithContent(data.get(0));
        }
    }

    @Override
    public void fillWithContent(final DataObjectRefactored data) {
        // A hash of -1 means nothing is bound yet; an equal hash skips rebinding, so a changed
        // object with the same hashCode is not redrawn.
        if (getHashCodeOfData() == -1 || (data.hashCode() != getHashCodeOfData())) {
            setHashCodeOfData(data.hashCode());

            // Content is picked by type code: 5 overline, 9 date text, 16 date icon.
            final DataObjectContentRefactored overlineContent = findContentObjectInDataObject(data, 5);
            final DataObjectContentRefactored dateContent = findContentObjectInDataObject(data, 9);
            final DataObjectContentRefactored dateOneImage = findContentObjectInDataObject(data, 16);

            if(dateTextFirstItem != null && dateContent != null) {
                String dateText = dateContent.getText();
                // The date icon replaces the default arrow only when content type 16 is present.
                if(dateOneImage != null) {
                    // The icon url has the form "res://<drawable name>"
                    dateTextFirstItem.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            String imageName = dateOneImage.getUrl().replace("res://", "");
                            resourceId = dateTextFirstItem.getContext().getResources().getIdentifier(imageName, "drawable", dateTextFirstItem.getContext().getPackageName());
                            // The name is looked up once; an unknown name leaves the date without an icon.
                            dateTextFirstItem.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (resourceId > 0) {
                                Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getContext().getResources(), resourceId);
                                Drawable rightIcon = new BitmapDrawable(dateTextFirstItem.getResources(), resizedIcon);
                                ((BitmapDrawable)rightIcon).setBounds(0, 0, dateTextFirstItem.getMeasuredHeight(), dateTextFirstItem.getMeasuredHeight());
                                dateTextFirstItem.setCompoundDrawables(null, null, rightIcon, null);
                            }
                            return true;
                        }
                    });
                }
                // The text is set right away; the icon follows on the next pre-draw pass.
                dateTextFirstItem.setText(dateText);
            }

            if(ePaperImageViewOne != null) {
                Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getContext().getResources(), R.drawable.epaper);
                if(resizedIcon != null)
                    ePaperImageViewOne.setImageBitmap(resizedIcon);
            }

            if(overlineFirstItem != null && overlineContent != null) {
                overlineFirstItem.setText(overlineContent.getText());
            }


            // The click listener is replaced on each rebind so it captures the current data
            // object.
            ePaperContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing happens on click unless the meta block carries a URL.
                    if (data.getMeta() != null && data.getMeta().getUrl() != null) {
                        // The source type must be non-null here; a type of "epaper_issue" opens
                        // the detail screen, any other the kiosk.
                        Intent intent = new Intent(itemView.getContext(), !data.getMeta().getSource_type().equals("epaper_issue") ? KioskActivity.class : EPaperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", data.getMeta().getUrl());
                        intent.putExtras(bundle);

                        TrackingManager.getInstance().trackEvent(v.getContext(), "epaper_click", AppHelper.createAnalyticsMap("", "", data.getMeta().getUrl()));

                        // The slide animation is applied right after the start, which needs the
                        // item context to be an AppCompatActivity.
                        startActivity(intent);
                        ((AppCompatActivity)itemView.getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            });

        }
    }
}
