package elnevo.interred.de.apppublishing.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.OutlineData;

import java.util.ArrayList;

/**
 * ViewHolder for a regio entry; the current regio is marked with an icon.
 */

public class RegioViewHolder extends BaseViewHolder {

    private TextView titleTextView;

    public RegioViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.regio_adapter_title);
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {

    }

    /**
     * The marker icon is drawn on the right of the title. It is scaled
     * to the title's line height with its aspect ratio kept.
     */
    public void setData(OutlineData outlineDataObject, Boolean isCurrentRegio, Context context) {

        titleTextView.setText(outlineDataObject.getTitle());
        // Unboxing here throws if isCurrentRegio is null. The icon is added for the current
        // regio and cleared otherwise, so a recycled holder drops a previous marker.
        if (isCurrentRegio){
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.rating_positive_button_pressed);
            BitmapDrawable markerIcon = new BitmapDrawable(context.getResources(), icon);
            int desiredHeight = titleTextView.getLineHeight();
            float realHeight = (float) (markerIcon.getIntrinsicHeight());
            float factor = desiredHeight * 1f / realHeight;
            int desiredWidth = (int) Math.round(markerIcon.getIntrinsicWidth() * 1f * factor);
            markerIcon.setBounds(0, 0, desiredWidth, desiredHeight);
            titleTextView.setCompoundDrawablePadding(20);
            titleTextView.setCompoundDrawables(null, null, markerIcon, null);
        } else {
            titleTextView.setCompoundDrawables(null, null, null, null);
        }
    }
}
