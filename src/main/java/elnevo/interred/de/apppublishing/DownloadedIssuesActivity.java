/*
 * Fills the shared fragment host screen with a new MyDownloadsFragment, which the host builds only
 * on a first start, not after a restore.
 */
package elnevo.interred.de.apppublishing;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.fragments.MyDownloadsFragment;

/**
 * The downloaded PDF issues, from the settings.
 */
public class DownloadedIssuesActivity extends FragmentHostActivity {

    @NonNull
    @Override
    protected Fragment createFragment() {
        return MyDownloadsFragment.newInstance();
    }
}
