/*
 * Subclasses supply their content through createFragment. onCreate sets the layout, makes the
 * toolbar the action bar with an up arrow, and then places that fragment in the container. The up
 * arrow is routed to the back action.
 */
package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * A screen that shows one fragment below a toolbar with a back arrow.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    @NonNull
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Toolbar toolbar = findViewById(R.id.fragment_host_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a restore, the fragment manager has already brought the fragment back. Replacing
        // it again would throw away its state and build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host_container, createFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sending up through onBackPressed makes any subclass back handling, such as a closing
            // animation, apply to the arrow as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
