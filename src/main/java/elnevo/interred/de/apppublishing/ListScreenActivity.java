package elnevo.interred.de.apppublishing;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.utils.ItemClickSupport;

/**
 * A screen that shows one list below a toolbar with a back arrow; taps on its rows go to
 * onItemClicked.
 */
public abstract class ListScreenActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    /**
     * Sets the screen up and returns its list, which has a layout manager but no adapter yet.
     */
    @NonNull
    protected RecyclerView setUpListScreen() {
        // Subclasses call this once from onCreate, after super.onCreate. It replaces the whole
        // content view.
        setContentView(R.layout.activity_list_screen);
        Toolbar toolbar = findViewById(R.id.list_screen_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.list_screen_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row taps go to this activity's onItemClicked, which each subclass implements.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
        return recyclerView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes the screen and sets no result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
