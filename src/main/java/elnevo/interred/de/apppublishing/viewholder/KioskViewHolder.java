/*
 * Shows a kiosk whose data object's children are sorted. The first child becomes the current issue
 * and the rest fill a horizontal RecyclerView through KioskIssuesAdapter. The list overload
 * forwards only its first element to the single-object overload.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.adapter.KioskIssuesAdapter;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;

import java.util.ArrayList;

public class KioskViewHolder extends BaseViewHolder {

    private RecyclerView allIssuesRecyclerView;

    public KioskViewHolder(View itemView) {
        super(itemView);

        ImageView currentIssueImageView = itemView.findViewById(R.id.kiosk_current_issue_image_view);
        allIssuesRecyclerView = itemView.findViewById(R.id.kiosk_issues_recycler_view);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        if (data != null && data.size() > 0) {
            fillWithContent(data.get(0));
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        if (data != null) {

            // Sort the issues
            sortChildren(data);

            // Copying the children means removing the current issue below leaves the data object's
            // own child list unchanged.
            ArrayList<DataObjectRefactored> issues = new ArrayList<>(data.getChildren());

            if (issues.size() > 0) {

                DataObjectRefactored currentIssue = issues.get(0);
                issues.remove(0);

                // A new adapter and layout manager are created on every bind and given the
                // remaining issues, e.g. five children give one current issue and four in the
                // list.
                KioskIssuesAdapter adapter = new KioskIssuesAdapter();
                allIssuesRecyclerView.setLayoutManager(new LinearLayoutManager(allIssuesRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                allIssuesRecyclerView.setAdapter(adapter);
                adapter.setData(issues);

                findDataObjectByType(currentIssue, 11);
                findContentObjectInDataObject(currentIssue, 5);
                findContentObjectInDataObject(currentIssue, 6);
            }
        }
    }
}
