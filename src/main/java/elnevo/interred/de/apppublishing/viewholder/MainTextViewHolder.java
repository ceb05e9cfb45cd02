/*
 * Shows an article's main text in a TextView with the article font and a movement method that
 * handles link taps. Only the list overload binds, using the first element's content.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.CustomLinkMovementMethod;
import elnevo.interred.de.apppublishing.utils.FontManager;

import java.util.ArrayList;

public class MainTextViewHolder extends BaseViewHolder {

    private TextView mainTextTextView;

    public MainTextViewHolder(View itemView) {
        super(itemView);

        mainTextTextView = itemView.findViewById(R.id.main_text_view);
        mainTextTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleTextFont());
        mainTextTextView.setMovementMethod(CustomLinkMovementMethod.getInstance());
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        // Rebinds only when the first item's hash differs from the stored one, so the same object
        // is not parsed again.
        if (data != null && data.size() > 0 && (getHashCodeOfData() == -1 || data.get(0).hashCode() != getHashCodeOfData())){
            setHashCodeOfData(data.get(0).hashCode());
            DataObjectContentRefactored content = data.get(0).getContent();

            String text = content.getText();

            // Plain text wins, and HTML is used only when the text is null or empty. If both are
            // empty, the view keeps whatever it showed before.
            if (text == null || text.length() == 0) {
                String html = content.getHtml();

                if(html != null && html.length() > 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mainTextTextView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                    }
                    else{
                        mainTextTextView.setText(Html.fromHtml(html));
                    }
                }
            }
            else {
                // Plain text also goes through the one-argument fromHtml, so any tags or entities
                // in it are rendered rather than shown literally.
                mainTextTextView.setText(Html.fromHtml(text));
            }
        }
    }

    public void addShittyPaddingTop() {
        // Sets a top padding of 50 px and sets the other sides to 0.
        itemView.setPadding(0, 50, 0, 0);
    }
}
