package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import elnevo.interred.de.apppublishing.adapter.RessortsActivityAdapter;
import elnevo.interred.de.apppublishing.data.RessortEntity;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;
import elnevo.interred.de.apppublishing.utils.RessortsManager;
import elnevo.interred.de.apppublishing.viewholder.SwitchViewHolder;

/**
 * The sections (ressorts), one switch each; a switched-off section is left out of the lists and
 * grids that filter by section.
 */
public class RessortsActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    private ArrayList<RessortEntity> ressorts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        Toolbar toolbar = findViewById(R.id.list_screen_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ressorts = RessortsManager.INSTANCE.getUserSortedRessortEntities(this);
        RecyclerView recyclerView = findViewById(R.id.list_screen_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RessortsActivityAdapter(ressorts, this));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Row 0 is the description; row n shows ressort n - 1.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (position > 0 && position <= ressorts.size() && holder instanceof SwitchViewHolder && ((SwitchViewHolder) holder).hasSwitch()) {
            RessortEntity entity = ressorts.get(position - 1);
            entity.setActive(((SwitchViewHolder) holder).changeState());
            RessortsManager.INSTANCE.updateOneEntity(this, entity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
