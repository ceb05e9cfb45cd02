/*
 * Shows an article overline in a TextView with the article overline font. It binds only through
 * the list overload, from the first element's content.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

import java.util.ArrayList;

public class OverlineViewHolder extends BaseViewHolder {

    public TextView overlineTextView;

    public OverlineViewHolder(View itemView) {
        super(itemView);

        overlineTextView = itemView.findViewById(R.id.overline_view);
        overlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleOverlineFont());
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        // Uses the same hash guard as MainTextViewHolder, so an unchanged first item is skipped.
        if (data != null && data.size() > 0 && (getHashCodeOfData() == -1 || data.get(0).hashCode() != getHashCodeOfData())) {
            // Cleared first, though every path below sets the text again.
            overlineTextView.setText("");
            setHashCodeOfData(data.get(0).hashCode());
            String overline = data.get(0).getContent().getText();
            if (overline == null || overline.equals("")) {
                // Falls back to HTML when the text is empty. If the HTML is also null,
                // the overline stays empty.
                overline = data.get(0).getContent().getHtml();
            }
            // Ensures fromHtml gets a non-null argument.
            if (overline == null) {
                overline = "";
            }

            // From Android N the fromHtml that takes a mode is used, and older versions fall back
            // to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                overlineTextView.setText(Html.fromHtml(overline, Html.FROM_HTML_MODE_LEGACY));
            } else {
                overlineTextView.setText(Html.fromHtml(overline));
            }
        }
    }
}
