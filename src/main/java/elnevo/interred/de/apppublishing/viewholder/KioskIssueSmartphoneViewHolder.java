/*
 * Binds one kiosk row that shows up to two issues side by side, each as thumbnail, overline and
 * headline. fillWithContent fills the first slot from list element 0 and the second from element
 * 1, or clears the second slot when the list has one element. A thumbnail loads as soon as its
 * measured width is known, either at once or from a pre-draw listener that waits until the width
 * is above zero. Tapping any view of a slot opens EPaperDetailActivity for that issue's meta URL.
 * Taps in the first slot also send a tracking event first.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import elnevo.interred.de.apppublishing.EPaperDetailActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

/**
 * Itemviews für Kioskansicht
 */
public class KioskIssueSmartphoneViewHolder extends BaseViewHolder {


    /**
     * Views of the two slots, looked up and styled once in the constructor.
     */
    private TextView overlineOne, headlineOne, overlineTwo, headlineTwo;
    private ImageView thumbnailOne, thumbnailTwo;



    public KioskIssueSmartphoneViewHolder(View itemView) {
        super(itemView);

        // Sets up the shared FontManager from this context before the getInstance calls below read
        // fonts from it.
        FontManager.initialize(itemView.getContext());

        thumbnailOne = itemView.findViewById(R.id.kiosk_issue_item_one_thumbnail);
        // Gives the thumbnail a generated id in place of its layout id. fillWithContent assigns
        // another one on each bind.
        thumbnailOne.setId(ViewIdGenerator.generateViewId());
        overlineOne = itemView.findViewById(R.id.kiosk_issue_item_one_overline);
        overlineOne.setTypeface(FontManager.getInstance(itemView.getContext()).getKioskIssueOverlineFont());
        overlineOne.setTextColor(ResourcesCompat.getColor(
                itemView.getResources(),
                R.color.black,
                itemView.getContext().getTheme()));
        headlineOne = itemView.findViewById(R.id.kiosk_issue_item_one_headline);
        headlineOne.setTypeface(FontManager.getInstance(itemView.getContext()).getKioskIssueHeadlineFont());
        headlineOne.setTextColor(ResourcesCompat.getColor(
                itemView.getResources(),
                R.color.kiosk_date_title_color,
                itemView.getContext().getTheme()));


        thumbnailTwo = itemView.findViewById(R.id.kiosk_issue_item_two_thumbnail);
        // The second thumbnail gets a generated id only when the layout contains it.
        if (thumbnailTwo != null) {
            thumbnailTwo.setId(ViewIdGenerator.generateViewId());
        }
        overlineTwo = itemView.findViewById(R.id.kiosk_issue_item_two_overline);
        overlineTwo.setTypeface(FontManager.getInstance(itemView.getContext()).getKioskIssueOverlineFont());
        overlineTwo.setTextColor(ResourcesCompat.getColor(
                itemView.getResources(),
                R.color.black,
                itemView.getContext().getTheme()));
        headlineTwo = itemView.findViewById(R.id.kiosk_issue_item_two_headline);
        headlineTwo.setTextColor(ResourcesCompat.getColor(
                itemView.getResources(),
                R.color.kiosk_date_title_color,
                itemView.getContext().getTheme()));
        headlineTwo.setTypeface(FontManager.getInstance(itemView.getContext()).getKioskIssueHeadlineFont());
    }

    /**
     * Expects a list with at least one element, since element 0 is read without a size check. The
     * list's hashCode, which for ArrayList is built from its elements' hash codes, is stored
     * through the base class. A later call with a list of the same hash returns without touching
     * any view, so rebinding the same issues neither reloads images nor reattaches listeners.
     */
    public void fillWithContent(final ArrayList<DataObjectRefactored> contentObject) {
        if (contentObject != null && getHashCodeOfData() != contentObject.hashCode()) {
            setHashCodeOfData(contentObject.hashCode());
            final DataObjectRefactored firstItem = contentObject.get(0);
            // Content children are taken by type number (5, 6 and 11, as the variable names show)
            // and used without null checks, so each issue is expected to carry all three.
            final DataObjectContentRefactored overlineContentItemOne = findContentObjectInDataObject(firstItem, 5);
            final DataObjectContentRefactored headlineContentItemOne = findContentObjectInDataObject(firstItem, 6);
            final DataObjectContentRefactored mediaItemContentItemOne = findContentObjectInDataObject(firstItem, 11);

            overlineOne.setText(overlineContentItemOne.getText());
            headlineOne.setText(headlineContentItemOne.getText());
            // Both thumbnails get new generated ids on every bind that passes the hash check.
            thumbnailOne.setId(ViewIdGenerator.generateViewId());
            thumbnailTwo.setId(ViewIdGenerator.generateViewId());
            // A measured width of zero means the view has not been laid out yet, so loading is
            // deferred to pre-draw.
            if (thumbnailOne.getMeasuredWidth() == 0) {
                thumbnailOne.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returns true so drawing goes on. The listener stays registered through
                        // each pass until the width is positive, then loads once and removes
                        // itself.
                        if (thumbnailOne.getMeasuredWidth() > 0) {
                            String callName = thumbnailOne.getMeasuredWidth() + "x" + Math.round(thumbnailTwo.getMeasuredWidth());
                            loadBitmap(mediaItemContentItemOne.getUrl(), thumbnailOne, callName, true);
                            thumbnailOne.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            } else {
                String callName = thumbnailOne.getMeasuredWidth() + "x" + Math.round(thumbnailTwo.getMeasuredWidth());
                loadBitmap(mediaItemContentItemOne.getUrl(), thumbnailOne, callName, true);
            }
            // All three first-slot views do the same on tap: send "epaper_click_old_issue" with
            // the headline HTML and the issue URL, then open the issue.
            thumbnailOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackEvent(
                            v.getContext(),
                            "epaper_click_old_issue",
                            AppHelper.createAnalyticsMap(
                                    "",
                                    headlineContentItemOne.getHtml(),
                                    firstItem.getMeta().getUrl()));
                    clickIssue(firstItem);
                }
            });
            overlineOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackEvent(
                            v.getContext(),
                            "epaper_click_old_issue",
                            AppHelper.createAnalyticsMap(
                                    "",
                                    headlineContentItemOne.getHtml(),
                                    firstItem.getMeta().getUrl()));
                    clickIssue(firstItem);
                }
            });
            headlineOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackEvent(
                            v.getContext(),
                            "epaper_click_old_issue",
                            AppHelper.createAnalyticsMap(
                                    "",
                                    headlineContentItemOne.getHtml(),
                                    firstItem.getMeta().getUrl()));
                    clickIssue(firstItem);
                }
            });

            // ZWEITE ZEILE
            if (contentObject.size() > 1) {
                // Reached only when the list has a second element. Elements after index 1 are
                // ignored.
                final DataObjectRefactored secondItem = contentObject.get(1);

                // A null second element leaves the second slot as an earlier bind left it.
                if (secondItem != null) {
                    final DataObjectContentRefactored mediaItemContentItemTwo = findContentObjectInDataObject(secondItem, 11);
                    final DataObjectContentRefactored overlineContentItemTwo = findContentObjectInDataObject(secondItem, 5);
                    final DataObjectContentRefactored headlineContentItemTwo = findContentObjectInDataObject(secondItem, 6);

                    overlineTwo.setText(overlineContentItemTwo.getText());
                    headlineTwo.setText(headlineContentItemTwo.getText());

                    // Same deferred loading as the first slot. Here the size string uses
                    // thumbnailTwo's width for both parts, so a 250 px view asks for "250x250".
                    if (thumbnailTwo.getMeasuredWidth() == 0) {
                        thumbnailTwo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                thumbnailTwo.getWidth();
                                if (thumbnailTwo.getMeasuredWidth() > 0) {
                                    String callName = thumbnailTwo.getMeasuredWidth() + "x" + Math.round(thumbnailTwo.getMeasuredWidth());
                                    loadBitmap(mediaItemContentItemTwo.getUrl(), thumbnailTwo, callName, true);
                                    thumbnailTwo.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                return true;
                            }
                        });
                    } else {
                        String callName = thumbnailTwo.getMeasuredWidth() + "x" + Math.round(thumbnailTwo.getMeasuredWidth());
                        loadBitmap(mediaItemContentItemTwo.getUrl(), thumbnailTwo, callName, true);
                    }

                    // Second-slot taps open the issue without sending a tracking event.
                    thumbnailTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickIssue(secondItem);
                        }
                    });
                    overlineTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickIssue(secondItem);
                        }
                    });
                    headlineTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickIssue(secondItem);
                        }
                    });

                }
            } else {
                // With a one-element list the second slot is cleared: empty texts and no bitmap.
                overlineTwo.setText("");
                headlineTwo.setText("");
                thumbnailTwo.setImageBitmap(null);
            }

        }
    }

    /**
     * Opens EPaperDetailActivity with the issue's meta URL under the extra key "URL". The activity
     * is started through the base-class helper with request code 101.
     */
    private void clickIssue(DataObjectRefactored issue){
        Intent detail = new Intent(itemView.getContext(), EPaperDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("URL", issue.getMeta().getUrl());
        detail.putExtras(extras);
        startActivityForResult(itemView, detail, 101);
    }

    /**
     * Left empty, because this holder is only filled from a list.
     */
    @Override
    public void fillWithContent(DataObjectRefactored contentObject) {

    }
}
