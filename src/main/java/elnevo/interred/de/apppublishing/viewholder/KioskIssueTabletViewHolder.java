/*
 * Binds up to four kiosk issues into fixed slots of a tablet row, each slot made of a thumbnail,
 * an overline and a headline. The constructor looks up the four slot views and styles them.
 * fillWithContent(ArrayList) then walks the issues in order and fills one slot per issue. It loads
 * each thumbnail once its width is known and blanks any slots left over. Tapping any view of a
 * filled slot goes through clickIssue, which opens the issue's URL in EPaperDetailActivity.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.EPaperDetailActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;

import java.util.ArrayList;

public class KioskIssueTabletViewHolder extends BaseViewHolder {

    /**
     * Parallel arrays indexed by slot 0 to 3, where index i of each array belongs to the same
     * issue.
     */
    private ImageView thumbnails[];
    private TextView overlineTextView[];
    private TextView headlineTextView[];


    public KioskIssueTabletViewHolder(View itemView) {
        super(itemView);

        // The three id arrays must have the same length and the same slot order, because the loop
        // below is sized by mediaItems and indexes all three with i.
        int[] mediaItems = {R.id.kiosk_issue_item_one_thumbnail, R.id.kiosk_issue_item_two_thumbnail, R.id.kiosk_issue_item_three_thumbnail, R.id.kiosk_issue_item_four_thumbnail};
        thumbnails = new ImageView[mediaItems.length];

        int[] overlineItems = {R.id.kiosk_issue_item_one_overline, R.id.kiosk_issue_item_two_overline, R.id.kiosk_issue_item_three_overline, R.id.kiosk_issue_item_four_overline};
        overlineTextView = new TextView[overlineItems.length];

        int[] headlineItems = {R.id.kiosk_issue_item_one_headline, R.id.kiosk_issue_item_two_headline, R.id.kiosk_issue_item_three_headline, R.id.kiosk_issue_item_four_headline};
        headlineTextView = new TextView[headlineItems.length];

        for (int i = 0; i< mediaItems.length; i++) {
            thumbnails[i] = itemView.findViewById(mediaItems[i]);
            // After lookup each thumbnail gets a freshly generated id, so its layout id no longer
            // finds it and the view is reached through the array instead.
            thumbnails[i].setId(ViewIdGenerator.generateViewId());

            overlineTextView[i] = itemView.findViewById(overlineItems[i]);
            overlineTextView[i].setTypeface(FontManager.getInstance(itemView.getContext()).getKioskIssueOverlineFont());

            headlineTextView[i] = itemView.findViewById(headlineItems[i]);
            headlineTextView[i].setTypeface(FontManager.getInstance(itemView.getContext()).getKioskIssueHeadlineFont());
        }
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        // ArrayList.hashCode is built from its elements, so a list with the same issues in the
        // same order skips the whole rebind.
        if (data != null && getHashCodeOfData() != data.hashCode()) {
            setHashCodeOfData(data.hashCode());
            int count = 0;

            for (DataObjectRefactored mDataObject: data) {

                // Content types: 5 = overline, 6 = headline, 11 = media item
                DataObjectContentRefactored overlineObject = findContentObjectInDataObject(mDataObject, 5);
                DataObjectContentRefactored headlineObject = findContentObjectInDataObject(mDataObject, 6);
                final DataObjectContentRefactored mediaItemObject = findContentObjectInDataObject(mDataObject, 11);

                // Unlike MainTextViewHolder, HTML wins over plain text here. The one-argument
                // fromHtml is used below Android N.
                if (overlineObject != null) {
                    if (overlineObject.getHtml() != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            overlineTextView[count].setText(Html.fromHtml(overlineObject.getHtml(), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            overlineTextView[count].setText(Html.fromHtml(overlineObject.getHtml()));
                        }
                    } else {
                        overlineTextView[count].setText(overlineObject.getText());
                    }
                }

                if (headlineObject != null) {
                    if (headlineObject.getHtml() != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            headlineTextView[count].setText(Html.fromHtml(headlineObject.getHtml(), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            headlineTextView[count].setText(Html.fromHtml(headlineObject.getHtml()));
                        }
                    } else {
                        headlineTextView[count].setText(headlineObject.getText());
                    }
                }

                // Copied into a final local because count keeps changing and the pre-draw listener
                // below reads the index later.
                final int currentThumbnailIndex = count;
                // A width of 0 means the thumbnail has not been measured yet, so loading waits for
                // the next pre-draw pass, when the size is known.
                if (thumbnails[count].getMeasuredWidth() == 0) {
                    thumbnails[count].getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // Builds a square size string from the width, e.g. a 240 px
                                    // wide thumbnail gives "240x240".
                                    String dim = thumbnails[currentThumbnailIndex].getMeasuredWidth() + "x" + Math.round(thumbnails[currentThumbnailIndex].getMeasuredWidth());
                                    loadBitmap(mediaItemObject.getUrl(), thumbnails[currentThumbnailIndex], dim, true);
                                    // The listener removes itself so the image is requested once,
                                    // and returning false cancels this frame's draw.
                                    thumbnails[currentThumbnailIndex].getViewTreeObserver().removeOnPreDrawListener(this);
                                    return false;
                                }
                            });
                } else {
                    String dim = thumbnails[count].getMeasuredWidth() + "x" + Math.round(thumbnails[count].getMeasuredWidth());
                    loadBitmap(mediaItemObject.getUrl(), thumbnails[count], dim, true);
                }

                // All three views of the slot open the same issue, using the loop's mDataObject
                // captured for the click.
                thumbnails[count].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIssue(mDataObject);
                    }
                });

                headlineTextView[count].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIssue(mDataObject);
                    }
                });

                overlineTextView[count].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIssue(mDataObject);
                    }
                });

                // Another generated id is assigned on every bind, replacing the one set in the
                // constructor.
                thumbnails[count].setId(ViewIdGenerator.generateViewId());
                count++;
            }

            // Clears the slots after the last issue, e.g. two issues leave slots 2 and 3 with no
            // text, no image and no click listener, so nothing from an earlier bind stays visible
            // or tappable.
            if (count < 4) {
                while (count < 4) {
                    overlineTextView[count].setText("");
                    headlineTextView[count].setText("");
                    thumbnails[count].setImageBitmap(null);

                    overlineTextView[count].setOnClickListener(null);
                    headlineTextView[count].setOnClickListener(null);
                    thumbnails[count].setOnClickListener(null);

                    count++;
                }
            }
        }
    }

    /**
     * Passes the issue's meta URL under the "URL" extra and starts EPaperDetailActivity through
     * the base class helper with request code 101.
     */
    private void clickIssue(DataObjectRefactored data) {
        Intent mIntent = new Intent(itemView.getContext(), EPaperDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("URL", data.getMeta().getUrl());
        mIntent.putExtras(mBundle);
        startActivityForResult(itemView, mIntent, 101);
    }

    /**
     * Single-object binding does nothing in this holder.
     */
    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }
}
