package elnevo.interred.de.apppublishing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.fragments.ListContentFragment;

/**
 * The detail page of a kiosk issue ({"URL"}). It returns RESULT_OK, so the kiosk updates its
 * downloads button (request 101).
 */
public class EPaperDetailActivity extends FragmentHostActivity {

    @NonNull
    @Override
    protected Fragment createFragment() {
        // The result is set here because createFragment runs only without saved state. It stays
        // set until the screen finishes.
        setResult(RESULT_OK);
        return ListContentFragment.newInstance("", getIntent().getStringExtra("URL"), false);
    }
}
