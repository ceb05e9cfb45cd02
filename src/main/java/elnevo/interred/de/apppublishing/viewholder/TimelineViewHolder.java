/*
 * Binds one timeline entry: a circular date badge, a headline, and connector lines above and below
 * that show whether neighboring rows are also timeline entries. fillWithContent splits the date
 * into two styled lines, sets fonts and text, applies the stored neighbor flags and adds a click
 * handler that opens the entry's url. The two neighbor setters can be called before or after
 * binding, because each one stores its flag and updates its line at once.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import elnevo.interred.de.apppublishing.utils.customviews.CircularTextView;

import java.util.ArrayList;

public class TimelineViewHolder extends BaseViewHolder {

    private CircularTextView timelineDateTextView;
    private TextView timelineHeadlineTextView;
    private View topLine, bottomLine;
    /**
     * The neighbor flags are kept so that a rebind applies them again.
     */
    private boolean nextElemIsTimeline = false;
    private boolean previousElemenIsTimeline = false;

    public TimelineViewHolder(View itemView) {
        super(itemView);
        timelineHeadlineTextView = (TextView) itemView.findViewById(R.id.timeline_headline);
        timelineDateTextView = (CircularTextView) itemView.findViewById(R.id.timeline_date);
        topLine = itemView.findViewById(R.id.top_line);
        bottomLine = itemView.findViewById(R.id.bottom_line);

        // Draws the date badge as a filled circle with no outline, in the timeline slot's
        // background color.
        timelineDateTextView.setStrokeWidth(0);
        timelineDateTextView.setSolidColor(ResourcesCompat.getColor(itemView.getResources(), R.color.timeline_slot_date_background_color, itemView.getContext().getTheme()));
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataItem) {
        // A null or empty list binds nothing. Only the first element is used.
        if (dataItem != null && dataItem.size() > 0) {

            DataObjectRefactored data = dataItem.get(0);

            fillWithContent(data);
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        if (data != null) {
            // A stored -1 or a different hash triggers a rebind. An equal hash skips it, and in
            // that case the neighbor lines change only through the setters.
            if (getHashCodeOfData() == -1 || data.hashCode() != getHashCodeOfData()) {
                setHashCodeOfData(data.hashCode());

                final DataObjectMetaRefactored metaObject = data.getMeta();
                DataObjectContentRefactored headlineObject = findContentObjectInDataObject(data, 6);
                // Preconditions: the date and headline contents must both exist, and the date must
                // split into at least three dot-separated parts. Otherwise the calls below throw.
                DataObjectContentRefactored dateObject = findContentObjectInDataObject(data, 12);

                // Example date "02.01.2017"
                String dateText = dateObject.getText();
                String[] splittedDate = dateText.split("\\.");

                // Day and month on the first line, year on the second
                String concat = splittedDate[0] + "." + splittedDate[1] + ".\n" + splittedDate[2];

                int colorDate = ResourcesCompat.getColor(itemView.getResources(), R.color.secondaryColorThree, itemView.getContext().getTheme());
                int colorYear = ResourcesCompat.getColor(itemView.getResources(), R.color.black, itemView.getContext().getTheme());

                Spannable spannable = new SpannableString(concat);
                // For "02.01.\n2017" the last dot is at index 5. Day and month take span [0, 6)
                // with the date color and size, and the year takes [7, 11) in black at the year
                // size. Index 6, the newline, gets neither span.
                spannable.setSpan(new ForegroundColorSpan(colorDate), 0, concat.lastIndexOf('.') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new ForegroundColorSpan(colorYear), concat.lastIndexOf('.') + 2, concat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new AbsoluteSizeSpan(itemView.getResources().getDimensionPixelSize(R.dimen.timeline_date_month_day_font_size)),
                        0, concat.lastIndexOf('.') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(itemView.getResources().getDimensionPixelSize(R.dimen.timeline_date_year_font_size)),
                        concat.lastIndexOf('.') + 2, concat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                timelineDateTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getTimelineDateFont());
                timelineHeadlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getTimelineHeadlineFont());

                timelineDateTextView.setText(spannable);
                timelineHeadlineTextView.setText(headlineObject.getText());

                // The lines follow whatever flags were last passed to the two setters.
                if (previousElemenIsTimeline) {
                    topLine.setVisibility(View.VISIBLE);
                } else {
                    topLine.setVisibility(View.INVISIBLE);
                }
                if (nextElemIsTimeline) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLine.setVisibility(View.INVISIBLE);
                }

                // The listener is replaced on every rebind. A click does nothing unless meta has a
                // non-empty url; then a "click_maplink" event is logged before the url is opened.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (metaObject != null && metaObject.getUrl() != null && !metaObject.getUrl().equals("")) {
                            TrackingManager.getInstance().trackEvent(v.getContext(), "click_maplink", AppHelper.createAnalyticsMap("", "", metaObject.getUrl()));
                            startActivity(v, metaObject.getUrl());
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the flag and updates the bottom line at once. When hidden, the line is set INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    public void nextElementIsTimeline(boolean isTimeline) {
        nextElemIsTimeline = isTimeline;
        if (nextElemIsTimeline) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does the same for the top line, based on the previous row.
     */
    public void previousElementIsTimeline(boolean isTimeline) {
        previousElemenIsTimeline = isTimeline;
        if (previousElemenIsTimeline) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts sp to pixels using the display's scaledDensity, rounded to the nearest integer; for
     * example, 14 sp at a scaledDensity of 2.0 gives 28 px.
     */
    private int spToPx(int sp) {
        return Math.round(sp * itemView.getResources().getDisplayMetrics().scaledDensity);
    }
}
