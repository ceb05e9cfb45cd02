/*
 * Binds a category separator row: a title from the first data object's content and an arrow image,
 * both opening the meta URL. When the URL is missing, the arrow is hidden and clicks do nothing.
 * When it is present, touch listeners on the arrow and on the title swap the arrow between its
 * normal and pressed bitmaps and turn a lift into a click. Click listeners send a tracking event
 * and start the URL. A hash code check skips rebinding unchanged data.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

/**
 * ViewHolder which is used to show the partition between several categories/ressorts.
 */

public class RessortSeparatorViewHolder extends BaseViewHolder {

    private ImageView separatorBlackArrowRightImageView;
    private TextView separatorTitleTextView;
    /**
     * Root of the separator layout, public so other code can reach it.
     */
    public View container;

    public RessortSeparatorViewHolder(View v) {
        super(v);
        container = v.findViewById(R.id.separator_container);
        separatorTitleTextView = (TextView) v.findViewById(R.id.ressort_separator_name);
        separatorBlackArrowRightImageView = (ImageView) v.findViewById(R.id.ressort_separator_arrow);
        // The arrow gets a generated id, so it can no longer be found by its layout id.
        separatorBlackArrowRightImageView.setId(ViewIdGenerator.generateViewId());
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {

        if(dataObjects != null && dataObjects.size() > 0){
            final DataObjectRefactored dataObject = dataObjects.get(0);
            // -1 means never bound; an equal hash code means the data is already shown and nothing
            // is rebound.
            if(getHashCodeOfData() == -1 || dataObject.hashCode() != getHashCodeOfData()){
                setHashCodeOfData(dataObject.hashCode());
                if(separatorBlackArrowRightImageView != null){
                    // Resets the arrow to its normal bitmap on each new bind; a null decode keeps
                    // the previous image.
                    final Bitmap mBitmap = ImageLoader.loadImageResource(itemView.getResources(), (R.drawable.black_arrow));
                    if (mBitmap != null) {
                        separatorBlackArrowRightImageView.setImageBitmap(mBitmap);
                    }
                }

                final DataObjectMetaRefactored firstDataMetaObject = dataObject.getMeta();

                // Always registered, but the click only tracks and navigates when the meta URL
                // exists.
                separatorBlackArrowRightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(firstDataMetaObject != null && firstDataMetaObject.getUrl() != null){
                            TrackingManager.getInstance().trackEvent(v.getContext(), "separator_click",
                                    AppHelper.createAnalyticsMap("", separatorTitleTextView.getText().toString(), firstDataMetaObject.getUrl()));
                            startActivity(v, firstDataMetaObject.getUrl());
                        }
                    }
                });

                if (firstDataMetaObject != null && firstDataMetaObject.getUrl() != null){

                    separatorBlackArrowRightImageView.setVisibility(View.VISIBLE);

                    // Consumes every event by returning true. A press shows the active arrow. On
                    // lift, the switch performs the click and falls through to the cancel branch,
                    // which restores the normal arrow, so normal taps reach the click listener
                    // only through performClick.
                    separatorBlackArrowRightImageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Bitmap mBitmap = ImageLoader.loadImageResource(itemView.getResources(), (R.drawable.black_arrow_active));
                                    separatorBlackArrowRightImageView.setImageBitmap(mBitmap);
                                    return true;
                                case MotionEvent.ACTION_UP:
                                    view.performClick();
                                case MotionEvent.ACTION_CANCEL:
                                    Bitmap mBitmapUp = ImageLoader.loadImageResource(itemView.getResources(), (R.drawable.black_arrow));
                                    separatorBlackArrowRightImageView.setImageBitmap(mBitmapUp);
                                    return true;
                            }
                            return true;
                        }
                    });

                    // Pressing the title highlights the arrow too, with the same press, click and
                    // restore sequence as the arrow.
                    separatorTitleTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Bitmap mBitmap = ImageLoader.loadImageResource(itemView.getResources(), (R.drawable.black_arrow_active));
                                    separatorBlackArrowRightImageView.setImageBitmap(mBitmap);
                                    return true;
                                case MotionEvent.ACTION_UP:
                                    view.performClick();
                                case MotionEvent.ACTION_CANCEL:
                                    Bitmap mBitmapUp = ImageLoader.loadImageResource(itemView.getResources(), (R.drawable.black_arrow));
                                    separatorBlackArrowRightImageView.setImageBitmap(mBitmapUp);
                                    return true;
                            }
                            return true;
                        }
                    });
                } else {
                    // GONE removes the arrow from the layout when there is no link target.
                    separatorBlackArrowRightImageView.setVisibility(View.GONE);
                }

                if(separatorTitleTextView != null){
                    separatorTitleTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (firstDataMetaObject != null && firstDataMetaObject.getUrl() != null){
                                TrackingManager.getInstance().trackEvent(v.getContext(), "separator_click",
                                        AppHelper.createAnalyticsMap("", separatorTitleTextView.getText().toString(), firstDataMetaObject.getUrl()));
                                startActivity(v, firstDataMetaObject.getUrl());
                            }
                        }
                    });
                    // Content type 6 supplies the title; without it the title keeps whatever text
                    // and font it had before.
                    DataObjectContentRefactored separatorHeadlineObject = findContentObjectInDataObject(dataObject, 6);

                    if(separatorHeadlineObject != null){
                        Typeface ressortSeparatorHeadlineFont = FontManager.getInstance(itemView.getContext()).getRessortSeparatorHeadlineFont();
                        separatorTitleTextView.setTypeface(ressortSeparatorHeadlineFont);
                        separatorTitleTextView.setText(separatorHeadlineObject.getText());
                    }
                }
            }
        }
    }
}
