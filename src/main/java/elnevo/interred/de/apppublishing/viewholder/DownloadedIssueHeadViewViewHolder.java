/*
 * Shows the downloaded-issues header. Its only behavior is setHeadlineCount, which formats a count
 * into a string resource and marks the part in parentheses bold and in primaryColorTwo. Both
 * fillWithContent overloads do nothing, so the count can only be set through setHeadlineCount.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadedIssueHeadViewViewHolder extends BaseViewHolder {

    private TextView headline;

    public DownloadedIssueHeadViewViewHolder(View itemView) {
        super(itemView);

        headline = itemView.findViewById(R.id.downloaded_issues_headline);
        headline.setTypeface(FontManager.getInstance(itemView.getContext()).getMyDownloadsHeadHeadlineFont());

    }

    public void setHeadlineCount(int headLineCount) {
        String headlineString = String.format(Locale.GERMAN, itemView.getResources().getString(R.string.downloaded_issues_headline_counter), headLineCount);


        // Formatting with Locale.GERMAN fixes how the number is written, whatever the device
        // locale is.
        SpannableString tenHeadlinesSpannableString = new SpannableString(
                String.format(Locale.GERMAN, itemView.getResources().getString(R.string.downloaded_issues_headline_counter), headLineCount));

        String trialString = tenHeadlinesSpannableString.toString();
        // The span covers both parentheses. For example, in "abc (12)" posLeft is 4 and posRight
        // is 8, so "(12)" is styled. The resource must contain "(" before ")", because an index of
        // -1 makes setSpan throw.
        int posLeft = trialString.indexOf("(");
        int posRight = trialString.indexOf(")") + 1;


        SpannableString spanString = new SpannableString( tenHeadlinesSpannableString );
        ForegroundColorSpan span = new ForegroundColorSpan(itemView.getResources().getColor(R.color.primaryColorTwo));

        SpannableStringBuilder tenHeadlinesSpannableStringBuilder = new SpannableStringBuilder();
        StyleSpan span2 = new StyleSpan(android.graphics.Typeface.BOLD);

        spanString.setSpan(span, posLeft, posRight, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(span2, posLeft, posRight, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        tenHeadlinesSpannableStringBuilder.append(spanString);
        headline.setText(tenHeadlinesSpannableStringBuilder);

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList) {

    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }
}
