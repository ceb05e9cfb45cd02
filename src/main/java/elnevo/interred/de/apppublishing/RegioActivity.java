package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import elnevo.interred.de.apppublishing.adapter.RegioChooserAdapter;
import elnevo.interred.de.apppublishing.data.OutlineData;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;

/**
 * The local edition chooser of the settings: {"regio_data" list, "regio_active"}; the tapped
 * edition comes back as "regio_active" with RESULT_OK.
 */
public class RegioActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    private ArrayList<OutlineData> regions = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        Toolbar toolbar = findViewById(R.id.list_screen_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Serializable data = getIntent().getSerializableExtra("regio_data");
        if (data instanceof ArrayList) {
            regions = (ArrayList<OutlineData>) data;
        }
        OutlineData active = (OutlineData) getIntent().getSerializableExtra("regio_active");
        RecyclerView recyclerView = findViewById(R.id.list_screen_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (!regions.isEmpty()) {
            recyclerView.setAdapter(new RegioChooserAdapter(regions, active, this));
        }
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        if (position >= 0 && position < regions.size()) {
            Intent result = new Intent();
            result.putExtra("regio_active", regions.get(position));
            setResult(RESULT_OK, result);
            finish();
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
