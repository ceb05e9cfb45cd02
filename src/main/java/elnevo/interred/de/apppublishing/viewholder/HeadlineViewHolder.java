/*
 * Shows the first list entry's content as an HTML headline in the detail article headline font.
 * The single-object overload does nothing.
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

public class HeadlineViewHolder extends BaseViewHolder
{
    public TextView headlineTextView;

    public HeadlineViewHolder(View itemView)
    {
        super(itemView);
        headlineTextView = (TextView)itemView.findViewById(R.id.headline_view);
        headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getDetailArticleHeadlineFont());
    }

    @Override
    public void fillWithContent(DataObjectRefactored data)
    {

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList)
    {
        if (dataList != null && dataList.size() > 0)
        {
            // Returns early when a hash code is recorded and equals the first entry's hash code,
            // so the same entry is not rendered twice.
            if (getHashCodeOfData() != -1 && !(dataList.get(0).hashCode() != getHashCodeOfData()))
            {
                return;
            }
            setHashCodeOfData(dataList.get(0).hashCode());
            String headlineHTML = dataList.get(0).getContent().getText();
            // Falls back to the HTML field when the text field is null or empty.
            if (headlineHTML == null || headlineHTML.equals(""))
            {
                headlineHTML = dataList.get(0).getContent().getHtml();
            }
            // N is API 24, the first version that has Html.FROM_HTML_MODE_LEGACY.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            {
                headlineTextView.setText(Html.fromHtml(headlineHTML,Html.FROM_HTML_MODE_LEGACY));
            } else
            {
                headlineTextView.setText(Html.fromHtml(headlineHTML));
            }
        }
    }
}
