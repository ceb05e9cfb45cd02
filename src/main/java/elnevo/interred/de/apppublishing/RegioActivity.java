/*
 * Shows the passed list of local editions through RegioChooserAdapter, marking the active one. A
 * tap on a row returns that edition and closes the screen.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import elnevo.interred.de.apppublishing.adapter.RegioChooserAdapter;
import elnevo.interred.de.apppublishing.data.OutlineData;

/**
 * The local edition chooser of the settings: {"regio_data" list, "regio_active"}; the tapped
 * edition comes back as "regio_active" with RESULT_OK.
 */
public class RegioActivity extends ListScreenActivity {

    /**
     * Defaults to an empty list, so a missing or malformed extra leaves the screen empty and makes
     * every tap fall outside the bounds check.
     */
    private ArrayList<OutlineData> regions = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable data = getIntent().getSerializableExtra("regio_data");
        // Only the list type is checked here. Its elements are assumed to be OutlineData.
        if (data instanceof ArrayList) {
            regions = (ArrayList<OutlineData>) data;
        }
        // The active edition may be null when the extra is absent.
        OutlineData active = (OutlineData) getIntent().getSerializableExtra("regio_active");
        RecyclerView recyclerView = setUpListScreen();
        // With no editions, the list gets no adapter and shows nothing.
        if (!regions.isEmpty()) {
            recyclerView.setAdapter(new RegioChooserAdapter(regions, active, this));
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Positions outside the list, such as -1, are ignored, so the screen stays open.
        if (position >= 0 && position < regions.size()) {
            Intent result = new Intent();
            result.putExtra("regio_active", regions.get(position));
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
