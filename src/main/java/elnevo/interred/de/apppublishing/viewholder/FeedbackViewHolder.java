/*
 * Binds a feedback slot showing an overline text and a question-mark icon, and opens the rating
 * screen for a result when the slot is tapped. The constructor initializes the font manager before
 * using it and installs a touch listener that shows the active icon while the slot is pressed.
 * fillWithContent rebinds only when the data's hash changes, then sets the text from content slot
 * 5, resets the icon and installs the click handler that tracks the tap.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.RatingActivity;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.TrackingManager;

import java.util.ArrayList;

public class FeedbackViewHolder extends BaseViewHolder {

    private TextView feedbackText;
    private RelativeLayout feedbackContainer;
    private ImageView feedbackSlotImageView;

    public FeedbackViewHolder(View view) {
        super(view);
        // FontManager is initialized here before getInstance is called on the following lines.
        FontManager.initialize(view.getContext());

        feedbackText = view.findViewById(R.id.feedback_overline);
        feedbackText.setTypeface(FontManager.getInstance(view.getContext()).getFeedbackOverlineFont());
        feedbackContainer = view.findViewById(R.id.feedback_slot_container);
        feedbackSlotImageView = view.findViewById(R.id.feedback_slot_icon);

        // Show the active icon while the slot is pressed
        feedbackContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false in every case leaves the touch unconsumed, so the click listener
                // set in fillWithContent still receives the tap.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.question_mark_active);
                        feedbackSlotImageView.setImageBitmap(resizedIcon);
                        return false;

                    // CANCEL is handled like UP so the normal icon returns if the press is
                    // aborted.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        resizedIcon = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.question_mark);
                        feedbackSlotImageView.setImageBitmap(resizedIcon);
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
    public void fillWithContent(DataObjectRefactored data) {
        // Null data is ignored; otherwise an object with the same hash as the last bound one is
        // skipped.
        if(data != null) {
            if (getHashCodeOfData() == -1 || (data.hashCode() != getHashCodeOfData())) {
                setHashCodeOfData(data.hashCode());

                DataObjectContentRefactored feedbackContent = findContentObjectInDataObject(data, 5);

                if(feedbackText != null && feedbackContent != null) {
                    feedbackText.setText(feedbackContent.getText());
                    feedbackText.setTypeface(FontManager.getInstance(itemView.getContext()).getFeedbackOverlineFont());
                }
                // The normal icon is set on bind, so a slot reused while showing the active icon
                // is reset.
                Bitmap resizedIcon = ImageLoader.loadImageResource(itemView.getResources(), R.drawable.question_mark);
                // The click handler is installed only when the icon loaded; a null bitmap leaves
                // the slot without a new handler.
                if(resizedIcon != null) {
                    feedbackSlotImageView.setImageBitmap(resizedIcon);
                    feedbackContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackingManager.getInstance().trackEvent(v.getContext(), "rating_click_slot", AppHelper.createAnalyticsMap("", "", ""));
                            Intent openRating = new Intent(itemView.getContext(), RatingActivity.class);
                            // Request code 4004 identifies this launch when the rating result
                            // comes back.
                            startActivityForResult(v, openRating, 4004);
                        }
                    });
                }
            }
        }
    }
}
