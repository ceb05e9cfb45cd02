package elnevo.interred.de.apppublishing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import elnevo.interred.de.apppublishing.fragments.ListContentFragment;
import elnevo.interred.de.apppublishing.fragments.WebViewFragment;

/**
 * The detail screen of a link, a teaser or a push message: {"URL", "SOURCE_TYPE" (or a push's
 * "type")}. Web content shows in a WebView, everything else as a content list.
 */
public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        Toolbar toolbar = findViewById(R.id.fragment_host_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            String url = extras.getString("URL", "");
            String sourceType = extras.getString("SOURCE_TYPE", extras.getString("type", ""));
            Fragment fragment = Constants.NAVIGATION_ITEM_TYPES[0].equals(sourceType)
                    ? WebViewFragment.newInstance(url)
                    : ListContentFragment.newInstance("", url, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
