package elnevo.interred.de.apppublishing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.fragments.KioskFragment;

/**
 * The kiosk of an e-paper entry of a list ({"URL"}).
 */
public class KioskActivity extends FragmentHostActivity {

    @NonNull
    @Override
    protected Fragment createFragment() {
        // A missing URL extra is passed on as null. The second argument is always empty.
        return KioskFragment.newInstance(getIntent().getStringExtra("URL"), "");
    }
}
