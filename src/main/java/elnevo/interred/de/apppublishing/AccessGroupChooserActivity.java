/*
 * Shows the access group names received as extras in a list, with the current position handed to
 * the adapter, and returns the tapped position to the caller. On re-creation the names and
 * position come back from the saved state under the same keys, so reading in onCreate and writing
 * in onSaveInstanceState must stay in step. A tap sets RESULT_OK with the position and finishes.
 */
package elnevo.interred.de.apppublishing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.adapter.AccessGroupChooserAdapter;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;

public class AccessGroupChooserActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {
    /**
     * Stays 0 if no extras arrive, since the field starts at 0 and getInt defaults to 0 for a
     * missing key.
     */
    private int mPosition;
    /**
     * Null when the intent carries no extras; it is passed to the adapter as is.
     */
    private String[] dataShownByAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Choose layout
        setContentView(R.layout.access_group_chooser_activity);

        // Fetch the access group names and the selected position
        if (savedInstanceState == null) {
            // A fresh start reads the intent, while a re-creation reads the saved bundle below.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                dataShownByAdapter = extras.getStringArray("access_group_chooser_data");
                mPosition = extras.getInt("access_group_chooser_position");
            }
        } else {
            dataShownByAdapter = savedInstanceState.getStringArray("access_group_chooser_data");
            mPosition = savedInstanceState.getInt("access_group_chooser_position");
        }

        // Get a reference to the recyclerView
        RecyclerView myRecyclerView = (RecyclerView) findViewById(R.id.recycler_access_chooser);

        // Choose linearlayout
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Register this activity as item click listener
        ItemClickSupport.addTo(myRecyclerView).setOnItemClickListener(this);

        // Give the adapter the list of access groups as a data-set
        AccessGroupChooserAdapter accessGroupChooserAdapter = new AccessGroupChooserAdapter(dataShownByAdapter, mPosition);
        myRecyclerView.setAdapter(accessGroupChooserAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Store the data locally
        savedInstanceState.putStringArray("access_group_chooser_data", dataShownByAdapter);
        // Same keys as onCreate reads, so the list and selection survive re-creation.
        savedInstanceState.putInt("access_group_chooser_position", mPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Keep the selected index
        mPosition = position;
        // Communicate result to parent-View
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        // Only the index goes back; the caller maps it to a name using the array it sent.
        bundle.putInt("access_group_chooser_position", mPosition);
        i.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, i);
        this.finish();
    }
}
