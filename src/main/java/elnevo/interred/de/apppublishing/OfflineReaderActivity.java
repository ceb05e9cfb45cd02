/*
 * The issue JSON arrives through BaseActivity.fetchJson and comes back in handleFetchedJson.
 * There, the pager gets a PDF page adapter or an entry adapter, both fed the base URL and display
 * metrics. urlToData is kept in a field, so the contents button sends the page chooser the same
 * data. The page index the chooser returns moves the pager in onActivityResult.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import elnevo.interred.de.apppublishing.adapter.OfflineAdapter;
import elnevo.interred.de.apppublishing.adapter.OfflinePdfReaderAdapter;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.RegionData;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.customviews.ScrollableViewPager;

/**
 * Reads a downloaded issue page by page: the issue's JSON ("offline_url", else "URL") is taken
 * from the local cache first. Issues with PDF pages (type 44) page through those; others through
 * their entries. The contents button opens the page chooser, whose pick is shown.
 */
public class OfflineReaderActivity extends BaseActivity {

    /**
     * handleFetchedJson ignores results carrying any other load id.
     */
    private static final int ISSUE_JSON_LOADER = 4713;
    /**
     * onActivityResult acts only on results carrying this request code.
     */
    private static final int PAGE_CHOOSER_REQUEST_CODE = 4714;
    private static final int MENU_CONTENTS = 1;

    private ScrollableViewPager viewPager;
    /**
     * Starts empty and can become null if neither extra is given. In that case nothing is fetched.
     */
    private String urlToData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_reader);
        Toolbar toolbar = findViewById(R.id.offline_reader_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("subTitle"));
        }
        viewPager = findViewById(R.id.viewpager_chooser);

        String offlineUrl = getIntent().getStringExtra("offline_url");
        // A non-empty "offline_url" wins. Otherwise "URL" is used, which may be missing.
        urlToData = offlineUrl != null && !offlineUrl.equals("") ? offlineUrl : getIntent().getStringExtra("URL");
        if (urlToData != null && !urlToData.equals("")) {
            // Strategy 2 asks fetchJson for remote and local loading, with return type 1 and no
            // checksum.
            fetchJson(urlToData, ISSUE_JSON_LOADER, 2, 1, false);
        }
    }

    @Override
    protected void handleFetchedJson(@Nullable String url, int loadId, int downloadType, @Nullable Object json) {
        // Results from other loaders, and payloads that are null or not a ResponseObject, leave
        // the pager as it is.
        if (loadId != ISSUE_JSON_LOADER || !(json instanceof ResponseObject)) {
            return;
        }
        ResponseObject response = (ResponseObject) json;
        if (response.getDataObject() == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String baseUrl = getIntent().getStringExtra("base_url");
        RegionData region = (RegionData) UserConfigurationManager.getPropertySerializable(this, "user_selected_region");
        // A non-empty "base_url" extra wins. Otherwise the stored region's scheme and host is
        // used, and without a region the value stays null or empty.
        if ((baseUrl == null || baseUrl.equals("")) && region != null) {
            baseUrl = region.getCurrSchemeAndHost();
        }
        // A new adapter would start at page 0. Reading the current item first and setting it again
        // at the end keeps the reader on the same page if this runs again.
        int position = viewPager.getCurrentItem();
        // If the data holds an object of type 44, the whole response goes to the PDF adapter.
        // Otherwise the top-level children become the pages.
        if (AppUtils.getDataObjectByType(response.getDataObject(), 44) != null) {
            OfflinePdfReaderAdapter adapter = new OfflinePdfReaderAdapter(getSupportFragmentManager());
            adapter.setBaseUrl(baseUrl);
            adapter.setMetrics(metrics);
            adapter.setData(response);
            viewPager.setAdapter(adapter);
        } else if (response.getDataObject().getChildren() != null) {
            OfflineAdapter adapter = new OfflineAdapter(getSupportFragmentManager());
            adapter.setBaseUrl(baseUrl);
            adapter.setMetrics(metrics);
            // The adapter gets its own copy of the children list.
            adapter.setData(new java.util.ArrayList<DataObjectRefactored>(response.getDataObject().getChildren()));
            viewPager.setAdapter(adapter);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps the contents entry in the toolbar instead of the overflow
        // menu.
        menu.add(Menu.NONE, MENU_CONTENTS, Menu.NONE, R.string.offline_reader_contents).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == MENU_CONTENTS) {
            Intent intent = new Intent(this, OfflineGalleryPageChooserActivity.class);
            // The chooser loads the same issue data the pager shows, so its positions match the
            // pager's pages.
            intent.putExtra("URL", urlToData);
            startActivityForResult(intent, PAGE_CHOOSER_REQUEST_CODE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // If "recycler_position" is missing, the pager stays on its current page. The jump is
            // not animated.
            viewPager.setCurrentItem(data.getIntExtra("recycler_position", viewPager.getCurrentItem()), false);
        }
    }
}
