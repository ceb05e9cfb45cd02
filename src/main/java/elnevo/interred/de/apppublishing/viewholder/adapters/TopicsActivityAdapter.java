/*
 * Shows topic groups in a list with switches: one top row, then for each group a label row
 * followed by one row per item. Both onBindViewHolder and getItemViewType turn a flat adapter
 * position into a group index and an offset inside that group by walking the same JSON array.
 * getItemCount adds the top row and turns on the hint shown in it when nothing else is listed.
 * Holders are cleared when they are recycled.
 */
package elnevo.interred.de.apppublishing.viewholder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.FirebaseRemoteConfigManager;
import elnevo.interred.de.apppublishing.viewholder.TopicsViewHolder;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicsActivityAdapter extends RecyclerView.Adapter<TopicsViewHolder> {

    /**
     * Each entry is an object with a "label" string and an "items" array; it is read again on
     * every bind and view-type query.
     */
    private JSONArray jsonArray;
    /**
     * Item ids whose switches are shown as on.
     */
    private Set<String> savedActiveStates;
    private Context context;
    private boolean activated;
    /**
     * Set only by getItemCount, so row 0 shows the no-data hint instead of the description.
     */
    private boolean showHint;

    public TopicsActivityAdapter(JSONArray jsonArray, Set<String> savedActiveStates, boolean activated, Context context) {
        this.jsonArray = jsonArray;
        this.savedActiveStates = savedActiveStates;
        this.context = context;
        this.activated = activated;
    }

    @NonNull
    @Override
    public TopicsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The top row (0) and group labels (1) share the headline layout; items (2) use the
        // content cell.
        if(viewType == 0 || viewType == 1) {
            return new TopicsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topics_recycler_headline_cell, parent, false), activated);
        }
        return new TopicsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topics_recycler_content_cell, parent, false), activated);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicsViewHolder holder, int position) {
        if(showHint && position == 0) {
            holder.setText(context.getResources().getString(R.string.topics_no_remoteconfig_data));
            holder.styleAsHint();
        } else {
            // Each earlier group takes up 1 + its item count rows. For groups of 2 and 3 items,
            // position 5 is at least 2 + 2, so it drops by 3 to 2 in group 1, which is item 0 of
            // that group.
            int adjustedPosition = position;
            boolean isOrientating = true;
            int jsonPosition = 0;

            // The walk also stops once getJSONObject fails at index length, since the catch moves
            // past the end; a group without a readable "items" array is skipped without changing
            // the position.
            while(isOrientating && jsonPosition <= jsonArray.length()) {
                try {
                    JSONArray currentJSONArray = jsonArray.getJSONObject(jsonPosition).getJSONArray("items");
                    if(adjustedPosition >= 2 + currentJSONArray.length()) {
                        adjustedPosition -= (1 + currentJSONArray.length());
                        jsonPosition++;
                    } else {
                        isOrientating = false;
                    }
                } catch (JSONException e) {
                    jsonPosition++;
                    e.printStackTrace();
                }
            }
            // Offset 0 can only be reached in group 0, so it is the top description row.
            if(adjustedPosition == 0) {
                holder.setText(holder.itemView.getContext().getResources().getString(R.string.topics_description));
                holder.styleBackground(context.getResources().getColor(R.color.list_content_default_background));
            } else if(adjustedPosition == 1) {
                holder.styleBackground(context.getResources().getColor(R.color.topics_activity_headline_background_color));
                try {
                    holder.setText(jsonArray.getJSONObject(jsonPosition).getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONArray currentJSONArray = jsonArray.getJSONObject(jsonPosition).getJSONArray("items");
                    // Items begin at offset 2, hence the subtraction.
                    holder.setJsonObject(currentJSONArray.getJSONObject(adjustedPosition - 2));
                    // The holder's id is only known after setJsonObject, so this must come after
                    // it.
                    holder.setSwitchState(savedActiveStates.contains(holder.getId()));
                    holder.setTextColor(context.getResources().getColor(R.color.black));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull TopicsViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the holder's bound data before it is reused for another row.
        holder.removeAllData();
    }

    @Override
    public int getItemCount() {
        // Adds one for the top row; a count of 1 means no group rows at all.
        int itemCount = FirebaseRemoteConfigManager.getTotalItemCount(jsonArray) + 1;
        if(itemCount == 1) {
            showHint = true;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int adjustedPosition = position;
        int jsonPosition = 0;
        boolean isOrientating = true;

        // The same walk as in onBindViewHolder; the two have to match or rows get the wrong
        // layout.
        while(isOrientating && jsonPosition <= jsonArray.length()) {
            try {
                JSONArray currentJSONArray = jsonArray.getJSONObject(jsonPosition).getJSONArray("items");
                if(adjustedPosition >= 2 + currentJSONArray.length()) {
                    adjustedPosition -= (1 + currentJSONArray.length());
                    jsonPosition++;
                } else {
                    isOrientating = false;
                }
            } catch (JSONException e) {
                jsonPosition++;
                e.printStackTrace();
            }
        }

        if(adjustedPosition == 0) {
            return 0;
        } else if(adjustedPosition == 1) {
            return 1;
        }
        return 2;
    }
}
