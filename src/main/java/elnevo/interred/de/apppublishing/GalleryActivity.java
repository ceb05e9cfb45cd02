/*
 * Shows a gallery screen whose content comes from a JSON address passed in the launching intent's
 * "URL" extra, or restored from saved state. onCreate locks phones to portrait, sets up a toolbar
 * with a tinted back arrow and a non-scrolling list backed by ListContentAdapter, then calls
 * updateData. updateData turns a relative address into a full one using a base URL from the config
 * content provider and starts the fetch. The inherited callback handleFetchedJson passes the
 * parsed ResponseObject to the adapter. Both the up button and back close the screen with a
 * slide-out animation.
 */
package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.adapter.ListContentAdapter;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.CustomLayoutManager;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

public class GalleryActivity extends BaseActivity {

    /**
     * Tag passed to fetchJson and checked in handleFetchedJson, so only results of this request
     * reach the adapter.
     */
    private static final int CONTENT_JSON_LOADER = 22223;

    private String url;
    private ListContentAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isTablet(getApplicationContext()))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (savedInstanceState != null)
            url = savedInstanceState.getString("URL");

        setContentView(R.layout.gallery_activity);

        // The intent extras are read only after this call, so on a first launch url is still null
        // here and only holds the restored value after a recreation.
        TrackingManager.getInstance().trackScreen(this, "main_media_click_gallery", AppHelper.createAnalyticsMap("", "", url));
        // Check for an intent and correctly get the intent.
        final Intent theIntent = getIntent();

        Bundle arguments = null;
        if (theIntent != null) {
            arguments = theIntent.getExtras();
        }
        // The intent extra replaces any restored value, so after a recreation url goes back to the
        // raw intent value and is resolved again in updateData.
        if (arguments != null){
            url = arguments.getString("URL");
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Removes the title from the action bar
            actionBar.setDisplayShowTitleEnabled(false);
        }
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_button_material, getTheme());
        if (upArrow != null) {
            upArrow.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.toolbar_icons_color_filter, getTheme()), PorterDuff.Mode.SRC_ATOP);
        }
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler);
        adapter = new ListContentAdapter(getSupportFragmentManager(), false);
        final CustomLayoutManager layoutManager = new CustomLayoutManager(this);
        // The list is laid out with scrolling switched off in the custom layout manager.
        layoutManager.setScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setActivated(false);

        updateData();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        boolean consumed = false;
        if (id == android.R.id.home) {
            TrackingManager.getInstance().trackEventNew(this,
                    "navbar", "click_left_item",
                    "navbar_back", 0);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores url as it stands, which after updateData is already the full address.
        outState.putString("URL", url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Does the same as the up button but sends no tracking event and does not call the
        // superclass.
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Requires url to be non-null, or startsWith throws. The base URL is the first "VALUE" of the
     * row whose KEY is "base"; if the query returns null or no rows, the base_url string resource
     * is used instead.
     */
    private void updateData() {
        // Get the base url from the database
        String baseUrl = null;
        String[] projection = { "VALUE" };
        String[] selectionArgs = { "base" };
        // code to fetch the data from the content provider
        Cursor cursor = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                projection,
                "KEY = ?",
                selectionArgs,
                null);

        if(cursor != null){
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                final int index = cursor.getColumnIndex("VALUE");
                baseUrl = cursor.getString(index);
            } else{
                baseUrl = getString(R.string.base_url);
            }
            cursor.close();
        } else{
            baseUrl = getString(R.string.base_url);
        }
        /* Check if this is a relative link (if the url starts with http then it isn't) and then
           build a uri from it */
        if(!url.startsWith("http")){
            Uri builtUri = NetworkUtils.buildNetworkUri(baseUrl, url);

            String uriStr = builtUri.toString();

            if(!uriStr.contains(getString(R.string.server_app_output_param_key))){
                builtUri = builtUri.buildUpon().appendQueryParameter(getString(R.string.server_app_output_param_key), getString(R.string.server_app_output_param_value)).build();
            }
            url = builtUri.toString();
        }

        // The resolved address is kept in url so it is saved with the instance state.
        fetchJson(url, CONTENT_JSON_LOADER, 2, 1, true);
    }

    @Override
    protected void handleFetchedJson(String urlToJson, int jsonTag, int parsingStrategy, Object parsedData) {
        // Results with another tag or of any type other than ResponseObject are ignored and leave
        // the adapter unchanged.
        if(jsonTag == CONTENT_JSON_LOADER){
            if(parsedData instanceof ResponseObject){
                adapter.setData((ResponseObject)parsedData);
            }
        }
    }
}
