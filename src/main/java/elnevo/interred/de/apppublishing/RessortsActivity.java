package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import elnevo.interred.de.apppublishing.adapter.RessortsActivityAdapter;
import elnevo.interred.de.apppublishing.data.RessortEntity;
import elnevo.interred.de.apppublishing.utils.RessortsManager;
import elnevo.interred.de.apppublishing.viewholder.SwitchViewHolder;

/**
 * The sections (ressorts), one switch each; a switched-off section is left out of the lists and
 * grids that filter by section.
 */
public class RessortsActivity extends ListScreenActivity {

    private ArrayList<RessortEntity> ressorts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter gets this same list, so row n and ressorts.get(n - 1) stay in step.
        ressorts = RessortsManager.INSTANCE.getUserSortedRessortEntities(this);
        RecyclerView recyclerView = setUpListScreen();
        recyclerView.setAdapter(new RessortsActivityAdapter(ressorts, this));
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Row 0 is the description; row n shows ressort n - 1.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // Rows off screen give a null holder and are ignored, as are the description row and
        // positions past the list.
        if (position > 0 && position <= ressorts.size() && holder instanceof SwitchViewHolder && ((SwitchViewHolder) holder).hasSwitch()) {
            RessortEntity entity = ressorts.get(position - 1);
            entity.setActive(((SwitchViewHolder) holder).changeState());
            // Every toggle is stored at once, with no save step on leaving.
            RessortsManager.INSTANCE.updateOneEntity(this, entity);
        }
    }
}
