package elnevo.interred.de.apppublishing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.fragments.ListContentFragment;
import elnevo.interred.de.apppublishing.fragments.WebViewFragment;

/**
 * The detail screen of a link, a teaser or a push message: {"URL", "SOURCE_TYPE" (or a push's
 * "type")}. Web content shows in a WebView, everything else as a content list.
 */
public class ContentActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @NonNull
    @Override
    protected Fragment createFragment() {
        // An intent without extras gets an empty bundle, so the URL defaults to "" rather than
        // null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String url = extras.getString("URL", "");
        // SOURCE_TYPE wins over type. With neither, the list fragment is shown.
        String sourceType = extras.getString("SOURCE_TYPE", extras.getString("type", ""));
        return Constants.NAVIGATION_ITEM_TYPES[0].equals(sourceType)
                ? WebViewFragment.newInstance(url)
                : ListContentFragment.newInstance("", url, false);
    }

    @Override
    public void onBackPressed() {
        // The screen finishes before the transition is overridden, so the closing screen slides
        // out to the right.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
