/*
 * Binds a single button row from the first element of the list: its type-6 content entry gives the
 * label, and its meta gives the URL and source type opened on a click. Binding is skipped when
 * that element's hash code matches the stored one. While pressed, the label shows the active
 * border drawable; release, cancel or a click restore the normal border, and a click also sends a
 * "button_click" tracking event. The single-object fillWithContent does nothing.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;

import java.util.ArrayList;

public class ButtonViewHolder extends BaseViewHolder {

    public ButtonViewHolder(View itemView) {
        super(itemView);

        buttonTextTextView = itemView.findViewById(R.id.button_text_button_viewholder);
    }

    @Override
    public void fillWithContent(final ArrayList<DataObjectRefactored> data) {

        // Only the first element is used, so the list must be non-null and non-empty; get(0) on an
        // empty list throws IndexOutOfBoundsException.
        DataObjectRefactored dataObject = data.get(0);

        if (getHashCodeOfData() == -1 || dataObject.hashCode() != getHashCodeOfData()) {
            setHashCodeOfData(dataObject.hashCode());

            DataObjectContentRefactored headlineContent = findContentObjectInDataObject(dataObject, 6);
            final DataObjectMetaRefactored meta = dataObject.getMeta();

            buttonTextTextView.setText(headlineContent.getText());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Restores the normal border on click as well, so the label does not stay in
                    // the active state after it opens the target.
                    buttonTextTextView.setBackground(ResourcesCompat.getDrawable(itemView.getResources(),
                            R.drawable.button_border, null));

                    TrackingManager.getInstance().trackEvent(v.getContext(), "button_click",
                            AppHelper.createAnalyticsMap("", buttonTextTextView.getText().toString(), meta.getUrl()));

                    startActivity(v, meta.getUrl(), meta.getSource_type());
                }
            });

            buttonTextTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getSlotButtonFont());

            //rahmen beim antippen hervorheben
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            buttonTextTextView.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.button_border, null));
                            break;

                        case MotionEvent.ACTION_DOWN:
                            buttonTextTextView.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.button_border_active, null));
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still receives the tap.
                    return false;
                }
            });
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }

    public TextView buttonTextTextView;
}
