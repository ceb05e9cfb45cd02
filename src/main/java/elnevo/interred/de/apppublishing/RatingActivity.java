package elnevo.interred.de.apppublishing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.fragments.RatingFragment;

/**
 * The rating page, from the feedback entry of a list.
 */
public class RatingActivity extends FragmentHostActivity {

    @NonNull
    @Override
    protected Fragment createFragment() {
        return RatingFragment.newInstance();
    }
}
