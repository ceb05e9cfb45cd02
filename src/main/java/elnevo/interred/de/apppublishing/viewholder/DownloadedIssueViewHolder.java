/*
 * Binds one downloaded issue from a PdfWrapperRefactored: overline and headline text, an edition
 * name looked up by region id through the config content provider, and a thumbnail requested at
 * 40% of the display size. A delete checkbox can be shown or hidden, and clicks on it are passed
 * on to the row. Both fillWithContent overloads are empty, so binding goes through fillWithData.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.FontManager;
import elnevo.interred.de.apppublishing.utils.PdfWrapperRefactored;
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

import java.util.ArrayList;

public class DownloadedIssueViewHolder extends BaseViewHolder {

    public static final int MODE_READ = 0;
    public static final int MODE_DELETE = 1;

    /**
     * Holds the last argument passed to setReadMode, which is true while the checkbox is visible.
     */
    private boolean isInDeletionMode = false;
    private ImageView thumbnailImageView;
    private TextView overlineTextView;
    private TextView headlineTextView;
    private TextView editionTextView;
    private CheckBox deleteIssueCheckBox;

    private String pdfLocalPath;

    public DownloadedIssueViewHolder(View itemView) {
        super(itemView);

        thumbnailImageView = itemView.findViewById(R.id.my_downloads_issue_thumbnail);
        overlineTextView = itemView.findViewById(R.id.my_downloads_issue_overline);
        headlineTextView = itemView.findViewById(R.id.my_downloads_issue_headline);
        editionTextView = itemView.findViewById(R.id.my_downloads_issue_edition);
        deleteIssueCheckBox = itemView.findViewById(R.id.my_downloads_checkbox_delete);

        overlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getMyDownloadsIssueOverlineFont());
        headlineTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getMyDownloadsIssueHeadlineFont());
        editionTextView.setTypeface(FontManager.getInstance(itemView.getContext()).getMyDownloadsIssueEditionFont());

        thumbnailImageView.setId(ViewIdGenerator.generateViewId());


        // The checkbox toggles itself first, then this forwards the click so that the row's own
        // click handling runs as well.
        deleteIssueCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.performClick();
            }
        });


    }


    public void fillWithData(@NonNull PdfWrapperRefactored wrapper) {
        // Stored on each bind and replaces the path of any issue bound before.
        pdfLocalPath = wrapper.getLocalPath();
        overlineTextView.setText(wrapper.getOverline());
        headlineTextView.setText(wrapper.getHeadline());

        String[] projection = new String[]{"VALUE"};
        String[] selectionArgs = new String[]{wrapper.getRegionId()};

        // Reads the VALUE column of the config row whose KEY equals the wrapper's region id.
        Cursor regionCursor = itemView.getContext().getContentResolver().query(ConfigContract.RegionIdEntry.CONTENT_URI, projection, "KEY = ?", selectionArgs, null);

        // A null cursor hides the edition line. A cursor with no rows leaves the edition view's
        // text and visibility as an earlier bind set them.
        if (regionCursor != null) {
            if (regionCursor.getCount() > 0) {
                regionCursor.moveToFirst();
                String regionName = regionCursor.getString(regionCursor.getColumnIndex("VALUE"));
                editionTextView.setText(regionName);
                editionTextView.setVisibility(View.VISIBLE);

            }
            // Closed on every path where a cursor was returned, whether or not it had rows.
            regionCursor.close();
        } else {
            editionTextView.setVisibility(View.GONE);
        }


        // The size string comes from getThumbnailSize and is empty when the context is not an
        // AppCompatActivity.
        loadBitmap(wrapper.getThumbnailUrl(), thumbnailImageView, getThumbnailSize(), true);

    }

    /**
     * Returns the width and height as 40% of the display size. For example, a 1080x1920 display
     * gives 432 and 768, so the result is "432x768". It returns "" for any other context.
     */
    private String getThumbnailSize() {
        Context ctx = itemView.getContext();
        if(ctx instanceof  AppCompatActivity){
            AppCompatActivity activity =(AppCompatActivity)ctx;
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            String thumbnailHeight = "";
            thumbnailHeight += Math.round(((float)size.y *0.4f));

            String thumbnailWidth = "";
            thumbnailWidth += Math.round(((float)size.x *0.4f));

            return thumbnailWidth +"x"+ thumbnailHeight;

        }

        return "";
    }

    /**
     * Passing true shows the delete checkbox. Passing false makes it INVISIBLE, which keeps its
     * space so the row layout does not shift.
     */
    public void setReadMode(boolean readMode) {
        isInDeletionMode = readMode;

        if (deleteIssueCheckBox != null) {
            if (readMode) {
                deleteIssueCheckBox.setVisibility(View.VISIBLE);
            } else {
                deleteIssueCheckBox.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void setChecked(boolean checked) {
        // A null checkbox makes this call do nothing.
        if (deleteIssueCheckBox != null) {
            deleteIssueCheckBox.setChecked(checked);
        }

    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataList) {

    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {

    }
}
