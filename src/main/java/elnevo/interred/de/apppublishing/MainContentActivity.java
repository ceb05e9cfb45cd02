/*
 * Hosts the app's main screen: a navigation drawer and a bottom tab bar both feed navigation items
 * into createContentFragment, which checks access groups and then swaps one fragment into the
 * content placeholder or starts another activity. onCreate builds the toolbar and drawer, then
 * starts JSON downloads for the navigation tree and optional weather data. handleFetchedJson
 * splits the tab bar entries out of the navigation tree and opens a first screen. In parallel, the
 * billing helper's setup, inventory and consume callbacks reconcile stored purchases with the
 * user's access permissions. selectedItem and mostRecentFragment carry the current screen across
 * recreation through onSaveInstanceState and onCreate.
 */
package elnevo.interred.de.apppublishing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.adapter.MainNavigationAdapter;
import elnevo.interred.de.apppublishing.adapter.MainNavigationItem;
import elnevo.interred.de.apppublishing.data.AccessGroupRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.PurchaseRefactored;
import elnevo.interred.de.apppublishing.data.RegionData;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.fragments.ConfigurationFragment;
import elnevo.interred.de.apppublishing.fragments.FeedbackFragment;
import elnevo.interred.de.apppublishing.fragments.GridLayoutFragment;
import elnevo.interred.de.apppublishing.fragments.KioskArchiveFragment;
import elnevo.interred.de.apppublishing.fragments.KioskCoverflowFragment;
import elnevo.interred.de.apppublishing.fragments.KioskCoverflowRefactored;
import elnevo.interred.de.apppublishing.fragments.KioskFragment;
import elnevo.interred.de.apppublishing.fragments.ListContentFragment;
import elnevo.interred.de.apppublishing.fragments.MyDownloadsFragment;
import elnevo.interred.de.apppublishing.fragments.MyDownloadsRefactored;
import elnevo.interred.de.apppublishing.fragments.PremiumFragment;
import elnevo.interred.de.apppublishing.fragments.RatingFragment;
import elnevo.interred.de.apppublishing.fragments.ScannerFragment;
import elnevo.interred.de.apppublishing.fragments.SegmentedGridLayoutFragment;
import elnevo.interred.de.apppublishing.fragments.SettingsFragment;
import elnevo.interred.de.apppublishing.fragments.WebViewFragment;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.ClickListener;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.PermissionManager;
import elnevo.interred.de.apppublishing.utils.TopicsManager;
import elnevo.interred.de.apppublishing.utils.TrackingManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.billing.IabHelper;
import elnevo.interred.de.apppublishing.utils.billing.IabResult;
import elnevo.interred.de.apppublishing.utils.billing.Inventory;
import elnevo.interred.de.apppublishing.utils.billing.Purchase;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.customviews.BottomNavigationTabbar;
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataIssueDownloadProgress;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Pair;

public class MainContentActivity extends BaseActivity
    implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeMultiFinishedListener
{

    /**
     * Task identifiers passed to fetchJson and compared in handleFetchedJson to tell which
     * download a result belongs to.
     */
    private static final int NAVIGATION_JSON_PARSER_ID = 200;
    private static final int NAVIGATION_DOWNLOAD_TASK_ID = 300;
    private static final int WEATHER_DOWNLOAD_TASK = 40023;

    /**
     * Request code used both at startup and by the "region_picker" item, so onActivityResult can
     * refresh the drawer and the kiosk fragments after a region choice.
     */
    private final int REGION_CHOOSER_REQUEST_CODE = 214;

    private DrawerLayout mDrawerLayout;

    private RecyclerView navigationRecycler;

    private MainNavigationAdapter navigationAdapter;

    private BottomNavigationTabbar bottomTabbar;

    /**
     * Item whose screen is currently shown. It is saved in onSaveInstanceState and restored in
     * onCreate. While it is null, handleFetchedJson opens a default screen.
     */
    private MainNavigationItem selectedItem = null;

    private IabHelper helper;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onPause. onPause uses
     * it to decide whether to unbind.
     */
    private ContentServiceInterface mBinder;

    /**
     * Counts setupTabbar runs, starting at -1 so the first run sees 0. The first run opens the
     * first tab. Each icon load handler carries the run it was started for.
     */
    private short loaderIteration = -1;

    /**
     * Last fragment placed in the content placeholder. createContentFragment reuses it when the
     * same kiosk or grid screen is requested again. onSaveInstanceState stores it in the fragment
     * manager's bundle.
     */
    private Fragment mostRecentFragment;

    /**
     * Original right padding of the logo container. It stays -1 until the offline menu is first
     * shown; after that it is used to restore the padding when the device is online again.
     */
    private int mLogoPadding = -1;

    private LinearLayout mContainer = null;

    // Starts the auto download as soon as the content service is bound
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        // The binder is cast to ContentServiceInterface, so the service must return that type from
        // onBind. A RemoteException is only printed and the binder stays assigned.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            mBinder = (ContentServiceInterface) binder;
            try {
                mBinder.startAutoDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mBinder = null;
        }
    };

    @Override
    protected void onResume()
    {
        // The service is bound only while the auto download has not yet run. On a later resume
        // nothing is bound, and onPause then has nothing to unbind.
        if (!AppUtils.autoDownloadDidAlreadyRun(getApplicationContext())) {
            Intent intent = new Intent(this, ContentService.class);
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Unbinding is tied to mBinder, which is set only after onServiceConnected has fired, so a
        // bind that has not yet connected is not unbound here.
        if (mBinder != null) {
            unbindService(mServiceConnection);
            mBinder = null;
        }
        super.onPause();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Content view assignment
        setContentView(R.layout.activity_main);

        // Locking to portrait keeps the orientation passed to GridLayoutFragment constant.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable("serializable_item");
            // A restored item is taken only when no item is set yet, so an existing selection is
            // never overwritten by the bundle.
            if (serializable instanceof MainNavigationItem && this.selectedItem == null) {
                this.selectedItem = (MainNavigationItem) serializable;
            }

            // "added_to_fm" is true only when onSaveInstanceState managed to call putFragment.
            // Without this check, getFragment would look up a key that was never written.
            if (savedInstanceState.getBoolean("added_to_fm", false)) {
                // Restore fragment manager state if possible
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    try {
                        this.mostRecentFragment = fragmentManager.getFragment(savedInstanceState, "current_fragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Show the region picker, when there are multiple regions / permission options
        ArrayList<String> userSelectedPermissions = (ArrayList<String>) UserConfigurationManager.getPropertySerializable(this, "user_selected_permissions");
        // The picker opens only when all of these hold: no region is stored yet, login and
        // register at startup is enabled, and the user holds at least two permissions. With a
        // single permission there is nothing to pick.
        if (UserConfigurationManager.getPropertySerializable(this, "user_selected_region") == null
                && getResources().getBoolean(R.bool.login_register_startup_enabled)
                && userSelectedPermissions != null
                && userSelectedPermissions.size() > 1
        ) {
            Intent picker_intent = new Intent(this, RegionPickerActivity.class);
            startActivityForResult(picker_intent, REGION_CHOOSER_REQUEST_CODE);
        }


        // BEGIN ACTION BAR CODE
        // Get reference to the toolbar and set it as action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Colorize toolbar
        AppUtils.colorizeToolbar(toolbar, R.color.toolbar_icon_color, this, null);

        // Set custom hamburger menu icon
        Drawable menuIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme());
        if (menuIcon != null) {
            menuIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.toolbar_icon_color, getTheme()), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(menuIcon);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_menu);
        }

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            // Enable "Up" navigation button
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Get a reference to the custom bottom bottomTabbar navigation view
        bottomTabbar = findViewById(R.id.bottom_navigation_tabbar);

        // Listen for updates (increment badge count when a download is complete)
        AccessorLiveDataIssueDownloadProgress.INSTANCE.getData().removeObservers(this);
        // Removing earlier observers first keeps the activity from getting a second callback per
        // update when onCreate runs again on the shared singleton LiveData.
        AccessorLiveDataIssueDownloadProgress.INSTANCE.getData()
                .observe(this, new Observer<Pair<String, HashMap<String, Integer>>>()
                {
                    @Override
                    public void onChanged(@Nullable Pair<String, HashMap<String, Integer>> data) {
                        HashMap<String, Integer> dataMap = data.getSecond();
                        if (bottomTabbar != null && dataMap != null) {
                            Integer alreadyDownloaded = dataMap.get("alreadyDownloaded");
                            Integer toBeDownloaded = dataMap.get("toBeDownloaded");

                            // The badge grows once an issue's download finishes. For example, 5 of
                            // 5 increments it, but 4 of 5 does not. Integer.equals compares
                            // values, and a missing toBeDownloaded never matches.
                            if (alreadyDownloaded != null && alreadyDownloaded.equals(toBeDownloaded)) {
                                bottomTabbar.incrementBadgeCount();
                            }
                        }
                    }
                });

        // Begin the verification of the IAPs
        helper = new IabHelper(getApplicationContext(), getString(R.string.b64_key_part_one) + getString(R.string.b64_key_part_two));
        helper.startSetup(this);


        // BEGIN NAV DRAWER CODE
        navigationRecycler = findViewById(R.id.main_menu);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        navigationRecycler.setLayoutManager(new LinearLayoutManager(this));

        navigationAdapter = new MainNavigationAdapter();
        navigationRecycler.setAdapter(navigationAdapter);

        // ItemClickSupport forwards row taps to the adapter, which then calls the ClickListener
        // set further below. onDestroy removes both again.
        ItemClickSupport.addTo(navigationRecycler).setOnItemClickListener(navigationAdapter);

        ClickListener mListener = new ClickListener()
        {
            @Override
            public void onClick(MainNavigationItem item)
            {
                // View type 13 only closes the drawer. View type 16 logs the user out: it clears
                // the stored profile, region, subscription days and permissions, marks the login
                // invalid, opens RegisterLoginActivity and finishes this activity. Every other
                // item opens its screen.
                if (item.getViewType() == 13) {
                    mDrawerLayout.closeDrawers();
                } else if (item.getViewType() == 16) {

                    // Remove the user data from the config manager
                    UserConfigurationManager.setProperty(MainContentActivity.this, "username_set", null);
                    UserConfigurationManager.setProperty(MainContentActivity.this, "plenigo_id", null);
                    UserConfigurationManager.setProperty(MainContentActivity.this, "first_name", null);
                    UserConfigurationManager.setProperty(MainContentActivity.this, "last_name", null);
                    UserConfigurationManager.setPropertySerializable(MainContentActivity.this, "user_selected_region", null);
                    UserConfigurationManager.setProperty(MainContentActivity.this, "remaining_subscription_days", null);
                    UserConfigurationManager.setPropertySerializable(MainContentActivity.this, "user_selected_permissions", null);
                    UserConfigurationManager.setUserPermissions(MainContentActivity.this, null);
                    UserConfigurationManager.removeLoginPermission(MainContentActivity.this);
                    UserConfigurationManager.setValidLogin(MainContentActivity.this, false);

                    // Redirect to the register activity
                    Intent intent = new Intent(MainContentActivity.this, RegisterLoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Reset bottom tab menu selection
                    bottomTabbar.deselectMenuItems();
                    // Open content fragment
                    createContentFragment(item);
                    // Change highlighted item in navigation drawer
                    navigationAdapter.deselectCurrentlySelectedItem();
                    navigationAdapter.selectCurrentlySelectedItem(item);
                }
            }

            @Override
            public void onSearch(String searchString)
            {
                beginSearch(searchString);
            }

            @Override
            public void closeKeyboard() {

            }
        };

        // Check if there is weather info available
        Cursor weatherCursor = getContentResolver().query(
                ConfigContract.AdditionalDataSourcesEntry.CONTENT_URI,
                null,
                "KEY = ?",
                new String[]{"weather"},
                null
        );

        if (weatherCursor != null) {
            // Weather is hidden in the drawer only when the query returns no "weather" row. If the
            // query itself returns null, the adapter keeps its default.
            if (weatherCursor.getCount() == 0) {
                navigationAdapter.setWeatherActive(false);
            }
            weatherCursor.close();
        }
        // Disable search when no url is configured
        if (getString(R.string.search_url).equals("")) {
            // An empty search_url resource hides the drawer's search field. beginSearch still
            // reads a "search" URL from the database when it is called.
            navigationAdapter.setSearchActive(false);
        }

        navigationAdapter.setOnClickListener(mListener);

        // The usual ActionBar drawer toggle
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle
            (
                this, mDrawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer
            );

        // The arrow drawable is tinted with the same toolbar icon color as the custom hamburger
        // icon, so both states of the toggle match.
        mDrawerToggle.getDrawerArrowDrawable().setColorFilter(
            ResourcesCompat.getColor(getResources(), R.color.toolbar_icon_color, getTheme()),
            PorterDuff.Mode.SRC_ATOP
        );

        // Set drawer toggle state
        mDrawerToggle.syncState();
        // Add drawer listener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Get the navigation url from the database and launch the asynchronous navigation url loader
        String navigationUrl = "";
        String baseUrl = "";

        // Try to get navigation url from the "UrlEntry" database table
        Cursor cursor = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                new String[]{"VALUE"},
                "KEY = ?",
                new String[]{"navigation"},
                null
        );

        // Only the first matching row is read. With no "navigation" row, the URL stays empty and
        // buildNetworkUri gets only the base URL.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                navigationUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
            }
            cursor.close();
        }

        // Try to get base url from the "UrlEntry" database table
        cursor = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                new String[]{"VALUE"},
                "KEY = ?",
                new String[]{"base"},
                null
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
            }

            cursor.close();
        }

        // Use base url string, when base url from the database is empty
        if (baseUrl.equals("")) {
            baseUrl = getString(R.string.base_url);
        }

        // Append the add-on parameters to the navigation url
        Uri navigationUri = NetworkUtils.buildNetworkUri(baseUrl, navigationUrl);
        // Two fixed query parameters from string resources are appended one after the other. For
        // example, a navigation path becomes base+path?k1=v1&k2=v2 with the keys and values taken
        // from the resources.
        navigationUri = navigationUri.buildUpon()
                                     .appendQueryParameter(
                                             getString(R.string.server_app_output_param_key),
                                             getString(R.string.server_app_output_param_value)
                                     )
                                     .build();
        navigationUri = navigationUri.buildUpon()
                                     .appendQueryParameter(
                                             getString(R.string.app_server_request_param_key),
                                             getString(R.string.app_server_request_param_value)
                                     )
                                     .build();

        // Final navigation uri
        navigationUrl = navigationUri.toString();

        // Start the asynchronous url download of the navigation items
        fetchJson(navigationUrl, NAVIGATION_DOWNLOAD_TASK_ID, 2, 1, true);

        // Check if there is a weather url in the database
        Cursor c = getContentResolver().query(
                ConfigContract.AdditionalDataSourcesEntry.CONTENT_URI,
                new String[]{"VALUE"},
                "KEY = ?",
                new String[]{"weather"},
                null
        );

        String weatherEndpointUrl = null;

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                weatherEndpointUrl = c.getString(c.getColumnIndex("VALUE"));
            }
            c.close();
        }

        // When there is an url, start the task to download the weather data
        if (weatherEndpointUrl != null) {
            // Weather is fetched only when a "weather" row with a value exists. Its result is
            // handed to the adapter in handleFetchedJson under WEATHER_DOWNLOAD_TASK.
            fetchJson(
                weatherEndpointUrl,
                WEATHER_DOWNLOAD_TASK,
             1,
                    1,
                    false
            );
        }

        // The base class onCreate is called only after the view is set and both downloads have
        // been started. setDateToToolbar runs after it, once the support action bar set above is
        // in place.
        super.onCreate(savedInstanceState);

        // Set the date in the action bar
        setDateToToolbar();
    }

    /**
     * Called for each fetched result, including the weather result and results that are not a
     * ResponseObject. The fragment-opening steps at the end therefore run once per finished
     * download.
     */
    @Override
    protected void handleFetchedJson(String url, int taskIdentifier, int customParsingIdentifier, Object result)
    {
        // Task to render the navigation drawer using the json result from the navigation endpoint
        if (taskIdentifier == NAVIGATION_DOWNLOAD_TASK_ID) {
            // Cast the result to the expected response object type
            if (result instanceof ResponseObject) {
                ResponseObject responseObject = (ResponseObject) result;

                // Remove "meta.tabbar" entries from the drawer items
                // Will be used to set the bottom navigation items
                if (responseObject.getDataObject() != null) {
                    // Top-level children whose meta type is "tabbar" are collected first and
                    // removed afterwards, because removing them inside the for-each loop would
                    // throw ConcurrentModificationException. They are removed before setData, so
                    // the drawer never lists them.
                    ArrayList<DataObjectRefactored> level1 = responseObject.getDataObject().getChildren();
                    if (level1 != null) {
                        ArrayList<DataObjectRefactored> foundItems = new ArrayList<>();
                        for (DataObjectRefactored o : level1) {
                            DataObjectMetaRefactored meta = o.getMeta();
                            if (meta != null) {
                                if ("tabbar".equals(meta.getType())) {
                                    foundItems.add(o);
                                }
                            }
                        }

                        level1.removeAll(foundItems);

                        // Only the first "tabbar" entry is used. Its children become the bottom
                        // tabs. Any further "tabbar" entries are only dropped from the drawer.
                        if (!foundItems.isEmpty()) {
                            setupTabbar(foundItems.get(0));
                        }
                    }

                    navigationAdapter.setData(responseObject);
                }
            }
        } else if (taskIdentifier == WEATHER_DOWNLOAD_TASK && result instanceof ResponseObject) {
            ResponseObject responseObject = (ResponseObject) result;
            navigationAdapter.setWeatherData(responseObject);
        }

        // Open the initial fragment when there was no selected item before
        if (selectedItem == null) {
            // With no selection yet, the drawer's visible item at position 2 becomes the default
            // screen. If setupTabbar already opened the first tab and stored it as selectedItem,
            // the branch below only highlights it.
            createContentFragment(navigationAdapter.getVisibleItemAtPosition(2));
        } else {
            navigationAdapter.highlightItem(selectedItem);
        }

        // When the tab bar ends up with no visible items, the selected item's screen is opened
        // again here. createContentFragment turns a null item into an empty fragment.
        if (bottomTabbar != null && bottomTabbar.getMenu() != null) {
            if (!bottomTabbar.getMenu().hasVisibleItems()) {
                createContentFragment(selectedItem);
            }
        }
    }

    /**
     * Method to change to the news ticker screen
     */
    public void changeToNewsTicker()
    {
        // findItem looks up the menu item by its id 3, while getNavigationItemByIndex uses the
        // position 3. Both refer to the news ticker tab only while ids and positions line up.
        MenuItem item = bottomTabbar.getMenu().findItem(3);

        if (item != null) {
            MainNavigationItem parsedItem = bottomTabbar.getNavigationItemByIndex(3);
            createContentFragment(parsedItem);
            // The fragment is opened first and the tab bar then updates its selection through
            // handleMenuItemClick.
            bottomTabbar.handleMenuItemClick(item);
        }
    }

    /**
     * Method to replace the main content from the main navigation
     *
     * @param theSearchItem the item to create the main content fragment for
     */
    private void createContentFragment(@Nullable MainNavigationItem theSearchItem)
    {
        // Every navigation resets the toolbar search box and clears its editor listener, so a
        // search listener from an earlier "grid_search" item cannot fire on another screen.
        disableSearch();

        boolean shouldOpenSubscriptionExpiration = false;

        // Access groups for rechecking
        Set<String> userAccessGroups = UserConfigurationManager.getAllUserAccessGroups(getApplicationContext());

        Fragment theFragment = null;

        // The literal "client_a" does not contain "client_b", so this condition holds for any
        // non-null item, including the one already selected. Selecting the same item again
        // rebuilds its screen, apart from the kiosk and grid reuse below.
        if (theSearchItem != null && ((!theSearchItem.equals(selectedItem) && "client_a".contains("client_b")) || !"client_a".contains("client_b"))) {

            // Because && binds tighter than ||, an item with no source type is always stored.
            // Otherwise it is stored only when it is neither type 10 nor type 7 and not
            // "region_picker". Items that launch another app or the picker therefore leave the
            // previous selection in place.
            if (theSearchItem.getSourceType() == null || (!theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[10]) && !theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[7])) && !theSearchItem.getSourceType().equals("region_picker")) {
                selectedItem = theSearchItem;
            }


            // The user's groups are copied into a TreeSet before the check. When the check fails,
            // the item is replaced by PremiumFragment, although the toolbar title is set only in
            // the entitled branch.
            if (PermissionManager.isUserEntitled(new TreeSet<>(userAccessGroups),
                    theSearchItem.getAccessGroups())) {

                setToolbarTitle(theSearchItem.getHeaderText());

                // On devices before Lollipop, a type 0 item, which would open in WebViewFragment,
                // is rewritten to type 7, so its URL opens in another app instead. The item object
                // itself is changed, so the rewrite persists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                        theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[0])) {
                    theSearchItem.setSourceType(Constants.NAVIGATION_ITEM_TYPES[7]);
                }

                // Create the content fragment	for the selected item
                if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals((Constants.NAVIGATION_ITEM_TYPES[2]))) {
                    theFragment = ConfigurationFragment.newInstance();
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals((Constants.NAVIGATION_ITEM_TYPES[0]))) {
                    theFragment = WebViewFragment.newInstance(theSearchItem.getUrl());
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[3])) {
                    theFragment = PremiumFragment.newInstance();
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[8])) {
                    // Scanner fragment
                    theFragment = ScannerFragment.newInstance();
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[6])) {
                    // Downloads Fragment
                    theFragment = MyDownloadsFragment.newInstance();
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[1])) {
                    // The kiosk template picks the screen: "archiv" shows the archive,
                    // "current_day" shows the coverflow, and any other value shows the plain
                    // KioskFragment.
                    String template = theSearchItem.getTemplate();

                    switch (template) {
                        case "archiv":
                            // KioskFragment
                            // Avoid recreation of the kiosk fragment
                            if (mostRecentFragment instanceof KioskArchiveFragment) {
                                Fragment fragment = mostRecentFragment;
                                String argumentUrl = mostRecentFragment.getArguments().getString("URL", "");

                                if (argumentUrl.equals(theSearchItem.getUrl())) {
                                    theFragment = fragment;
                                }
                            }

                            if (theFragment == null) {
                                theFragment = KioskArchiveFragment.Factory.newInstance(
                                        theSearchItem.getUrl()
                                );
                            }
                            break;

                        case "current_day":
                            // KioskCoverflowFragment
                            // Avoid recreation of the kiosk fragment
                            if (mostRecentFragment instanceof KioskCoverflowFragment) {
                                Fragment fragment = mostRecentFragment;
                                Bundle arguments = fragment.getArguments();

                                if (arguments != null) {
                                    String theArgument = arguments.getString("URL", "");

                                    if (theArgument.equals(theSearchItem.getUrl())) {
                                        theFragment = fragment;
                                    }
                                }
                            }

                            if (theFragment == null) {
                                theFragment = KioskCoverflowRefactored.Companion.newInstance(
                                        theSearchItem.getUrl()
                                );
                            }
                            break;

                        default:
                            theFragment = KioskFragment.newInstance(theSearchItem.getUrl(), theSearchItem.getHeaderText());
                            break;
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[18])) {

                    // Avoid recreation of the kiosk fragment
                    if (mostRecentFragment instanceof KioskArchiveFragment) {
                        Fragment fragment = mostRecentFragment;
                        Bundle arguments = fragment.getArguments();

                        if (arguments != null) {
                            String theArgument = arguments.getString("URL", "");

                            if (theArgument.equals(theSearchItem.getUrl())) {
                                theFragment = fragment;
                            }
                        }
                    }

                    if (theFragment == null) {
                        // KioskFragment
                        theFragment = KioskArchiveFragment.Factory.newInstance(theSearchItem.getUrl());
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[19])) {
                    // KioskCoverflowFragment
                    // Avoid recreation of the kiosk fragment
                    if (mostRecentFragment instanceof KioskCoverflowRefactored) {
                        Fragment fragment = mostRecentFragment;
                        String theArgument = fragment.getArguments().getString("URL", "");

                        if (theArgument.equals(theSearchItem.getUrl())) {
                            theFragment = fragment;
                        }
                    }

                    if (theFragment == null) {
                        theFragment = KioskCoverflowRefactored.Companion.newInstance(theSearchItem.getUrl());
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[4])) {
                    // Feedback Fragment
                    theFragment = FeedbackFragment.newInstance();
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[5])) {
                    // Rating Fragment
                    theFragment = RatingFragment.newInstance();
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[20])) {
                    // Opening the downloads screen clears the badge that the download observer in
                    // onCreate increments.
                    theFragment = MyDownloadsRefactored.Companion.newInstance("");

                    if (bottomTabbar != null) {
                        bottomTabbar.resetBadgeCount();
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[7])) {
                    // Open url in the first other app that can handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theSearchItem.getUrl()));
                    for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
                        if (resolveInfo == null) {
                            continue;
                        }

                        if (!resolveInfo.activityInfo.packageName.equals(getPackageName())) {
                            intent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                            if (intent != null) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(theSearchItem.getUrl()));
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[9])) {
                    // Avoid fragment recreation
                    // GridLayoutFragment

                    if (mostRecentFragment instanceof GridLayoutFragment) {
                        Fragment fragment = mostRecentFragment;
                        Bundle arguments = fragment.getArguments();

                        if (arguments != null) {
                            String theArgument = arguments.getString("URL", "");
                            String contentTemplate = arguments.getString("template", "");
                            String setValue = arguments.getString("set", "");
                            boolean ressortFilter = arguments.getBoolean("ressort_filter", false);

                            // A grid fragment is reused only when URL, template, set and ressort
                            // filter all match the item. If any one differs, for example the same
                            // URL with another set, a new fragment is built.
                            if (theArgument.equals(theSearchItem.getUrl())
                                    && contentTemplate.equals(theSearchItem.getTemplate())
                                    && setValue.equals(theSearchItem.getSet())
                                    && ressortFilter == theSearchItem.getRessortFilterActivated()) {
                                theFragment = fragment;
                            }
                        }
                    }

                    if (theFragment == null) {
                        // GridLayoutFragment
                        theFragment = GridLayoutFragment.Factory.newInstance(theSearchItem.getSourceType(),
                                theSearchItem.getTemplate(),
                                theSearchItem.getSet(),
                                true,
                                theSearchItem.getUrl(),
                                null,
                                true,
                                theSearchItem.getRessortFilterActivated(),
                                getResources().getConfiguration().orientation
                        );
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[10])) {
                    // Launch the app, or open its google play page when it is not installed
                    String packageName = theSearchItem.getUrl();
                    PackageManager pManager = getPackageManager();
                    try {
                        pManager.getPackageInfo(packageName, 0);
                        Intent intent = pManager.getLaunchIntentForPackage(packageName);
                        startActivity(intent);
                    } catch (PackageManager.NameNotFoundException e) {
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details");
                        uri = uri.buildUpon().appendQueryParameter("id", packageName).build();

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[11])) {
                    // Topics and ressorts open as separate activities. No fragment is chosen here,
                    // so the content area is replaced by an empty fragment afterwards.
                    startActivity(new Intent(this, TopicsActivity.class));
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[12])) {
                    startActivity(new Intent(this, RessortsActivity.class));
                } else if (theSearchItem.getViewType() == 15) {
                    // Open settings
                    theFragment = SettingsFragment.Factory.newInstance("Einstellungen");
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[17])) {
                    // News Ticker

                    // Get target keys from the database
                    // Must match with the target URLs so that we know which keys are associated with which url
                    ArrayList<String> targetUrlValues = new ArrayList<>();
                    ArrayList<String> targetUrlKeys = new ArrayList<>();
                    String[] projection = new String[]{
                            "key",
                            "value"
                    };

                    // Try to get the target urls
                    Cursor c = getContentResolver().query(
                            ConfigContract.NewsTickerTargetUrlsEntry.CONTENT_URI,
                            projection,
                            null,
                            null,
                            null,
                            null
                    );
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            do {
                                String key = c.getString(c.getColumnIndex("key"));
                                String val = c.getString(c.getColumnIndex("value"));
                                targetUrlKeys.add(key);
                                targetUrlValues.add(val);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                    theFragment = SegmentedGridLayoutFragment.Factory.newInstance(
                            theSearchItem.getSourceType(),
                            theSearchItem.getTemplate(),
                            theSearchItem.getSet(),
                            targetUrlValues,
                            targetUrlKeys,
                            theSearchItem.getRessortFilterActivated()
                    );
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals("grid_search")) {
                    // Show Search
                    Serializable serializable = UserConfigurationManager.getPropertySerializable(this, "user_selected_permissions");

                    ArrayList<String> tempPermissionArrayList = new ArrayList<>();

                    if (serializable instanceof ArrayList) {
                        // The stored permissions are copied without duplicates and without
                        // non-string entries. For example, ["a","a",5] becomes ["a"].
                        for (Object o : (ArrayList) serializable) {
                            if (o instanceof String) {
                                if (!tempPermissionArrayList.contains((String) o)) {
                                    tempPermissionArrayList.add((String) o);
                                }
                            }
                        }
                    }

                    int remainingSubscriptionDays = 0;
                    boolean shouldCheckSubscription = true;
                    // The first permission containing "remaining_subscription_days" decides the
                    // outcome. For "remaining_subscription_days=3", split("=")[1] is "3", so the
                    // search is withheld. Values of 1, 3 or any value up to 0 withhold it; for
                    // example, 7 allows it. Without such an entry the search is allowed.
                    for (String permission : tempPermissionArrayList) {
                        if (permission.contains("remaining_subscription_days")) {
                            String[] split = permission.split("=");
                            remainingSubscriptionDays = Integer.parseInt(split[1]);
                            shouldCheckSubscription = !(remainingSubscriptionDays == 1 || remainingSubscriptionDays == 3 || remainingSubscriptionDays <= 0);
                            break;
                        }
                    }

                    // A withheld search is allowed again when the user holds more than one
                    // distinct permission. For example, ["remaining_subscription_days=1","x"]
                    // still gets the search.
                    if (!shouldCheckSubscription) {
                        if (tempPermissionArrayList.size() > 1) {
                            shouldCheckSubscription = true;
                        }
                    }

                    if (shouldCheckSubscription) {
                        enableSearch();

                        EditText editText = findViewById(R.id.edit_text_search);
                        // The listener tracks the query and runs the search only for non-empty
                        // text. It returns false so the editor's default action handling still
                        // runs.
                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
                        {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                            {
                                if (v.getText() != null && !v.getText().toString().equals("")) {
                                    TrackingManager.getInstance()
                                            .trackEventNew(
                                                    getApplicationContext(),
                                                    "grid_search",
                                                    v.getText().toString(),
                                                    "",
                                                    0
                                            );
                                    beginSearchRefactored(v.getText().toString(), theSearchItem);
                                }

                                return false;
                            }
                        });

                        // An empty fragment clears the content area until the first search shows
                        // its results.
                        theFragment = new Fragment();
                    } else {
                        // Start the subscription expiration activity
                        Bundle arg = new Bundle();
                        // The expiration screen receives the remaining days and
                        // "should_start_next_activity" set to false. The home tab, found by menu
                        // id 3, is selected again, and the flag below keeps the current content in
                        // place.
                        arg.putBoolean("should_start_next_activity", false);
                        arg.putInt("data", remainingSubscriptionDays);

                        Intent expired_intent = new Intent(this, SubscriptionExpirationActivity.class);
                        expired_intent.putExtras(arg);
                        startActivity(expired_intent);

                        // Make the home item active
                        bottomTabbar.setSelectedItemId(bottomTabbar.getMenu().findItem(3).getItemId());
                        shouldOpenSubscriptionExpiration = true;
                    }
                } else if (theSearchItem.getSourceType() != null && theSearchItem.getSourceType().equals("region_picker")) {
                    // Show the region picker
                    Intent picker_intent = new Intent(this, RegionPickerActivity.class);
                    startActivityForResult(picker_intent, REGION_CHOOSER_REQUEST_CODE);
                    mDrawerLayout.closeDrawers();
                    return;
                } else if (theSearchItem.getViewType() == 16) {
                    UserConfigurationManager.setProperty(this, "plenigo_id", "");
                    UserConfigurationManager.removeLoginPermission(this);
                    UserConfigurationManager.setValidLogin(this, false);

                    // Redirect to the register activity
                    Intent intent = new Intent(this, RegisterLoginActivity.class);
                    Bundle arg = new Bundle();
                    arg.putString("activity_status", "status_login");
                    intent.putExtras(arg);
                    startActivity(intent);
                    finish();
                } else {
                    // ListContentFragment (depending on item source type)
                    theFragment = ListContentFragment.newInstance(theSearchItem.getHeaderText(), theSearchItem.getUrl(), false);
                }
            } else {
                // User is not entitled to see the content
                theFragment = PremiumFragment.newInstance();
            }
        }

        // Any entitled item that produced no fragment, and a null item, both end with an empty
        // fragment. Only the expired-subscription case leaves the current screen as it is.
        if (theFragment == null && !shouldOpenSubscriptionExpiration) {
            // There was no fragment created for the item
            theFragment = new Fragment();
        }

        if (theFragment != null) {
            // The new fragment is stored before the commit so that the reuse checks on the next
            // call and onSaveInstanceState both see it.
            mostRecentFragment = theFragment;

            // Show the fragment in the content placeholder
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // commit() throws IllegalStateException when called after the activity's state has
            // been saved. beginSearch uses commitAllowingStateLoss instead.
            transaction.replace(R.id.fragment_placeholder, theFragment).commit();
        }

        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                mDrawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Runs the toolbar search of a "grid_search" item. It builds the URL from the
     * "currSchemeAndHost" and "searchUrl" rows, inserts the query and shows the results in a
     * GridLayoutFragment.
     */
    private void beginSearchRefactored(String query, MainNavigationItem theSearchItem)
    {
        // A user whose limited subscription has expired gets the expiration screen with 0 days,
        // and the home tab is selected again. No search is run.
        if (AppUtils.limitedUserSubscriptionExpired(this)) {
            Bundle arg = new Bundle();
            arg.putBoolean("should_start_next_activity", false);
            arg.putInt("data", 0);

            Intent expired_intent = new Intent(this, SubscriptionExpirationActivity.class);
            expired_intent.putExtras(arg);
            startActivity(expired_intent);

            bottomTabbar.setSelectedItemId(bottomTabbar.getMenu().findItem(3).getItemId());
            return;
        }

        // Query search url and base url
        Cursor c = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                new String[]{"KEY", "VALUE"},
                "KEY = ? OR KEY = ?",
                new String[]{"currSchemeAndHost", "searchUrl"},
                null
        );
        String urlScheme = "";
        String url = "";

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Both rows come back from one OR query in any order, so each row is sorted by its
            // KEY. A missing row leaves its part empty.
            do {
                String key = c.getString(c.getColumnIndex("KEY"));

                if (key.equals("currSchemeAndHost")) {
                    urlScheme = c.getString(c.getColumnIndex("VALUE"));
                } else if (key.equals("searchUrl")) {
                    url = c.getString(c.getColumnIndex("VALUE"));
                }
                c.moveToNext();
            } while (!c.isAfterLast());
            c.close();
        }

        url = urlScheme + url;

        String finalUrl = url.replace("%@", query);

        // The item's URL is overwritten with the result URL before it becomes selectedItem, so a
        // saved and restored selection points at the last search results.
        theSearchItem.setUrl(finalUrl);
        GridLayoutFragment newFragment = GridLayoutFragment.Factory.newInstance(
                theSearchItem.getSourceType(),
                theSearchItem.getTemplate(),
                theSearchItem.getSet(),
                true,
                finalUrl,
                null,
                true,
                false,
                getResources().getConfiguration().orientation
        );

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_placeholder, newFragment).commit();

        selectedItem = theSearchItem;
    }

    /**
     * Method to start the app internal search
     */
    private void beginSearch(String query)
    {
        // Get the search url from the database
        Cursor cursor = getContentResolver().query(
                ConfigContract.UrlEntry.CONTENT_URI,
                new String[]{"VALUE"},
                "KEY= ?",
                new String[]{"search"},
                null
        );
        String searchUrl = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                searchUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
            }
            cursor.close();
        }

        if (!searchUrl.equals("")) {
            if (!searchUrl.startsWith("http")) {
                // Custom server url
                String baseUrl = "";
                cursor = getContentResolver().query(
                        ConfigContract.UrlEntry.CONTENT_URI,
                        new String[]{"VALUE"},
                        "KEY = ?",
                        new String[]{"base"},
                        null
                );

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
                    }
                    cursor.close();
                }

                // Server url to send the parameters to
                if (!baseUrl.equals("")) {
                    searchUrl = NetworkUtils.buildNetworkUri(baseUrl, searchUrl).toString();
                } else {
                    searchUrl = NetworkUtils.buildNetworkUri(getString(R.string.base_url), searchUrl).toString();
                }
            }
        }

        // Without a configured search URL, the search_url resource is used. If it already contains
        // "app", only "&q=" and the query are appended; otherwise "?output=app&q=" and the query
        // are appended.
        if (searchUrl.equals("")) {
            searchUrl = getResources().getString(R.string.search_url);

            if (searchUrl.contains("app")) {
                searchUrl += "&q=" + query;
            } else {
                searchUrl += "?output=app&q=" + query;
            }
        }

        // Both the plain "%@" placeholder and its percent-encoded form "%25%40" are replaced,
        // because building the URL through Uri may have encoded the placeholder.
        searchUrl = searchUrl.replace("%@", query);
        searchUrl = searchUrl.replace("%25%40", query);

        // Show the search results
        setToolbarTitle("");
        // The results open with an empty title and the search flag set, replacing whatever
        // fragment was shown. commitAllowingStateLoss lets this run even after the state has been
        // saved.
        ListContentFragment fragment = ListContentFragment.newInstance("", searchUrl, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).commitAllowingStateLoss();
        mDrawerLayout.closeDrawers();
    }

    @Override
    protected void onDestroy()
    {
        // Both detachments undo the wiring from onCreate, so the adapter and the recycler no
        // longer reference this activity's listener.
        navigationAdapter.removeOnClickListener();
        ItemClickSupport.removeFrom(navigationRecycler);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.clear();

        if (mContainer == null) {
            mContainer = findViewById(R.id.logo_container);
        }

        // While online, no menu items are added. Offline, the offline menu is inflated and the
        // logo gets a 16dp right padding. The first time, the original padding is stored so it can
        // be restored. For example, an original 48px padding is saved and then set back when the
        // device goes online again.
        if (AppUtils.isNetworkOnline(getApplicationContext())) {

            if (mLogoPadding != -1) {
                mContainer.setPadding(0, 0, mLogoPadding, 0);
            }
        } else {
            getMenuInflater().inflate(R.menu.main_activity_offline_menu, menu);

            if (mLogoPadding == -1) {
                mLogoPadding = mContainer.getPaddingRight();
            }
            mContainer.setPadding(0, 0, AppUtils.dp2px(getResources(), 16), 0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Method to setup the tabbar menu items
     */
    private void setupTabbar(@NonNull DataObjectRefactored tabbarRoot)
    {
        // Increase loader iteration by one
        loaderIteration++;

        // Each child of the "tabbar" entry becomes one tab. An empty or null list leaves the tab
        // bar untouched.
        ArrayList<DataObjectRefactored> populatedItems = tabbarRoot.getChildren();

        if (populatedItems != null) {
            if (!populatedItems.isEmpty()) {
                // Setup the menu items
                bottomTabbar.setupMenuItems(populatedItems);

                // Open the first item on the first load
                MainNavigationItem item = bottomTabbar.getFirstMainNavigationItem();
                if (item != null) {
                    // Only the first run opens the first tab. Later runs only rebuild the tabs and
                    // icons, so the user's current screen is not replaced.
                    if (loaderIteration == 0) {
                        createContentFragment(item);
                    }
                }

                // Collect the icons to load
                ArrayList<String> iconNames = new ArrayList<>();

                // Compose the array of icon names
                for (DataObjectRefactored o : populatedItems) {
                    DataObjectMetaRefactored meta = o.getMeta();

                    // For each tab that has an icon_left name, both the plain name and name +
                    // "_selected" are listed, in that order. Tab k therefore owns indices 2k and
                    // 2k+1.
                    if (meta != null) {
                        String left = meta.getIcon_left();

                        if (left != null) {
                            iconNames.add(left);
                            iconNames.add(left + "_selected");
                        }
                    }
                }

                Menu menu = bottomTabbar.getMenu();

                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);

                    // Add on click listener to the menu item
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        // Tapping a tab lets the tab bar resolve its navigation item, opens that
                        // screen and removes the drawer highlight. Returning true marks the click
                        // as handled.
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            MainNavigationItem theItem = bottomTabbar.handleMenuItemClick(item);
                            if (theItem != null) {
                                createContentFragment(theItem);
                                navigationAdapter.deselectCurrentlySelectedItem();
                            }
                            return true;
                        }
                    });
                }

                String[] projections = new String[]{"name", "path"};
                StringBuilder selectionBuilder = new StringBuilder();
                // Builds one "name = ?" clause per icon name joined by " OR ". For example, 3
                // names give "name = ? OR name = ? OR name = ?" with the names as bound arguments.
                for (int i = 0; i < iconNames.size(); i++) {

                    selectionBuilder.append("name = ?");

                    if (i < iconNames.size() - 1) {
                        selectionBuilder.append(" OR ");
                    }
                }
                String selection = selectionBuilder.toString();
                String[] tempSelectionArgs = iconNames.toArray(new String[iconNames.size()]);

                // Execute the query to check the icons
                Cursor c = getContentResolver().query(ConfigContract.MediaEntry.CONTENT_URI, projections, selection, tempSelectionArgs, null);
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String name = c.getString(c.getColumnIndex("name"));
                            String path = c.getString(c.getColumnIndex("path"));
                            if (path != null) {

                                // We need to have the unhighlighted version on the same index as the highlighted version (e.g. 0 and 1 instead of 0 and 2)
                                Integer index = iconNames.indexOf(name);

                                // For example, with
                                // ["home","home_selected","news","news_selected"], "news_selected"
                                // has index 3 and maps to (3-1)/2 = 1, and "news" has index 2 and
                                // maps to 2/2 = 1, so both land on tab 1. indexOf returns the
                                // first match, so duplicate names map to the first tab that uses
                                // them.
                                ImageLoader.loadBitmapFromLocalPath(
                                        name,
                                        path,
                                        name.contains("_selected") ? (index - 1) / 2 : index / 2,
                                        new LocalBitmapLoadHandler(this, loaderIteration)
                                );
                            }

                            c.moveToNext();
                        } while (!c.isAfterLast());
                    }
                    c.close();
                }
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. The weak reference lets the
     * activity be collected while icon loads are still pending, and messages that arrive after
     * that are dropped.
     */
    static class LocalBitmapLoadHandler extends Handler
    {

        private WeakReference<MainContentActivity> parent;

        /**
         * Copy of the activity's loaderIteration at the time the load started. It is passed with
         * each icon so the tab bar receives the run the icon was requested for.
         */
        private short loaderIteration;

        LocalBitmapLoadHandler(MainContentActivity parent, short loaderIteration) {
            this.parent = new WeakReference<>(parent);
            this.loaderIteration = loaderIteration;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (parent.get() != null) {
                MainContentActivity p = parent.get();

                // Only message code 400 carries an icon name and a tab index in its data bundle;
                // other messages are ignored.
                if (msg.what == Constants.MESSAGE_BITMAP_LOCAL_LOAD_OK) {
                    Bundle args = msg.getData();
                    if (args != null) {
                        String iconPath = args.getString("URL");
                        // "view_id" carries the tab index computed in setupTabbar, and "URL"
                        // carries the loaded icon's path or name.
                        int index = args.getInt("view_id");

                        p.bottomTabbar.setIconForMenuItem(index, iconPath, loaderIteration);
                    }
                }
            }
        }
    }

    /**
     * Method that gets called after setting up the billing api
     *
     * @param result of the setup
     */
    @Override
    public void onIabSetupFinished(IabResult result)
    {
        // On a failed setup nothing else happens, so the user's permissions keep their stored
        // state until the next start.
        if (result.isSuccess()) {
            Cursor c = getContentResolver().query(
                    ConfigContract.PurchaseEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );

            ArrayList<String> subscription_ids = new ArrayList<>();
            ArrayList<String> consumable_ids = new ArrayList<>();

            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        String id = c.getString(c.getColumnIndex("id"));
                        // A duration of -1, including when reading the column throws, marks a
                        // subscription product. Any other value marks a consumable. Both lists go
                        // into one inventory query.
                        int duration = -1;
                        try {
                            duration = c.getInt(c.getColumnIndex("duration"));
                        } catch (Exception e) {
                            // Ignore
                        }

                        if (duration == -1) {
                            subscription_ids.add(id);
                        } else {
                            consumable_ids.add(id);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }

            // Start to find purchase ids
            try {
                // An IabAsyncInProgressException means another billing operation is running. The
                // query is then skipped and only the stack trace is printed.
                helper.queryInventoryAsync(true, subscription_ids, consumable_ids, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to handle the successful verification of the user purchases
     *
     * @param iabResult of the user purchases
     * @param inventory to access the existing user purchases
     */
    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory)
    {
        // Rebuilds the purchase models from the database, sorts the owned ones into active and
        // expired using the purchase time, then removes the permissions of expired purchases, adds
        // those of active ones and consumes the expired ones.
        if (iabResult.isSuccess()) {
            ArrayList<PurchaseRefactored> purchases = new ArrayList<>();

            HashMap<String, ArrayList<AccessGroupRefactored>> groupsForPurchase = new HashMap<>();

            Cursor c = getContentResolver().query(
                    ConfigContract.PurchaseEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );


            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        String id = c.getString(c.getColumnIndex("id"));
                        int duration = -1;
                        try {
                            duration = c.getInt(c.getColumnIndex("duration"));
                        } catch (Exception e) {
                            // Ignore
                        }
                        String dbId = c.getString(c.getColumnIndex("_id"));

                        // Create purchase model object
                        PurchaseRefactored purchase = new PurchaseRefactored();
                        purchase.setDbId(dbId);
                        purchase.setId(id);
                        // The duration is stored as a string and parsed back with Integer.parseInt
                        // below. A missing duration therefore travels as "-1".
                        purchase.setDuration("" + duration);

                        purchases.add(purchase);
                    } while (c.moveToNext());
                }
                c.close();

                // Arrays for purchases
                ArrayList<Purchase> expiredPurchases = new ArrayList<>();
                ArrayList<PurchaseRefactored> activePurchases = new ArrayList<>();
                ArrayList<PurchaseRefactored> expiredModelPurchases = new ArrayList<>();

                for (PurchaseRefactored purchase : purchases) {
                    // Only purchases the store reports as owned are considered. Stored purchases
                    // that are not in the inventory change no permission here.
                    if (inventory.hasPurchase(purchase.getId())) {
                        Purchase rawPurchaseObject = inventory.getPurchase(purchase.getId());
                        long purchaseStartDate = rawPurchaseObject.getPurchaseTime();

                        int durationInDays = Integer.parseInt(purchase.getDuration());
                        if (durationInDays > 0) {
                            // Check if the subscription has already expired
                            long now = System.currentTimeMillis();
                            // A positive duration counts in days. For example, 30 days gives
                            // 30*24*60*60 = 2,592,000 seconds, and multiplying by 1000L gives
                            // 2,592,000,000 ms. A purchase older than that is expired. A duration
                            // of 0 or -1 never expires.
                            if (now - purchaseStartDate > durationInDays * 24 * 60 * 60 * 1000L) {
                                expiredPurchases.add(rawPurchaseObject);
                                expiredModelPurchases.add(purchase);
                            } else {
                                activePurchases.add(purchase);
                            }
                        } else {
                            activePurchases.add(purchase);
                        }
                    }
                }

                // Get access groups
                c = getContentResolver().query(
                        ConfigContract.AccessGroupsEntry.CONTENT_URI,
                        new String[]{"_id", "id"},
                        null,
                        null,
                        null
                );

                ArrayList<AccessGroupRefactored> groups = new ArrayList<>();
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        do {
                            String dbId = c.getString(c.getColumnIndex("_id"));
                            String id  = c.getString(c.getColumnIndex("id"));

                            AccessGroupRefactored group = new AccessGroupRefactored();
                            group.setId(id);
                            group.setDbId(dbId);
                            groups.add(group);
                        } while (c.moveToNext());
                    }
                    c.close();
                }

                ArrayList<PurchaseRefactored> totalProcessedPurchases = new ArrayList<>();
                totalProcessedPurchases.addAll(purchases);

                // Start topic manager to verify subscription topics
                TopicsManager.getInstance(getApplicationContext()).updateAllPurchaseTopics(
                        getApplicationContext(),
                        new TreeSet<>(activePurchases)
                );

                // Start to retrieve access groups (from db) for the purchases
                totalProcessedPurchases.addAll(expiredModelPurchases);
                for (PurchaseRefactored purchase : totalProcessedPurchases) {

                    // Only if not processed before (avoid doubled assignments)
                    if (groupsForPurchase.get(purchase.getDbId()) == null) {
                        // Get mapping for the given local id
                        c = getContentResolver().query(
                                ConfigContract.PurchaseAccessGroupMappingEntry.CONTENT_URI,
                                new String[]{ConfigContract.PurchaseAccessGroupMappingEntry.ACCESSGROUP_ID},
                                ConfigContract.PurchaseAccessGroupMappingEntry.PURCHASE_ID + " = ?",
                                new String[]{purchase.getDbId()},
                                null
                        );

                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                ArrayList<AccessGroupRefactored> tempGroups = new ArrayList<>();

                                do {
                                    String groupDbId = c.getString(c.getColumnIndex(ConfigContract.PurchaseAccessGroupMappingEntry.ACCESSGROUP_ID));

                                    // Seek for access group in the "groups" list
                                    for (AccessGroupRefactored group : groups) {
                                        if (group.getDbId().equals(groupDbId)) {
                                            tempGroups.add(group);
                                            break;
                                        }
                                    }
                                } while (c.moveToNext());

                                // A purchase gets an entry only when at least one mapping row
                                // exists. Purchases without mappings have no entry in the map.
                                groupsForPurchase.put(purchase.getDbId(), tempGroups);
                            }
                            c.close();
                        }
                    }
                }

                // Get all local ids of expired subscriptions
                ArrayList<String> expiredIds = new ArrayList<>();
                for (PurchaseRefactored p : expiredModelPurchases) {
                    for (AccessGroupRefactored g : groupsForPurchase.get(p.getDbId())) {
                        expiredIds.add(g.getDbId());
                    }
                }

                if (expiredIds.size() > 0) {
                    String[] expired = expiredIds.toArray(new String[expiredIds.size()]);
                    // Removal is given the access groups' local "_id" values, while the addition
                    // below is given their "id" values, which are looked up one by one.
                    UserConfigurationManager.removeUserPermission(getApplicationContext(), expired);
                }

                // Get all local ids of active subscriptions
                ArrayList<String> activeIds = new ArrayList<>();
                for (PurchaseRefactored p : activePurchases) {
                    for (AccessGroupRefactored g : groupsForPurchase.get(p.getDbId())) {
                        activeIds.add(g.getDbId());
                    }
                }

                if (activeIds.size() > 0) {
                    String[] active = activeIds.toArray(new String[activeIds.size()]);

                    // Map the local ids to the server access group ids
                    String[] ids = new String[activeIds.size()];
                    // Each local id is mapped through its own query. A slot stays null when no
                    // access group row matches that "_id".
                    for (int i = 0; i < active.length; i++) {
                        c = getContentResolver().query(
                                ConfigContract.AccessGroupsEntry.CONTENT_URI,
                                new String[]{"id"},
                                "_id = ?",
                                new String[]{active[i]},
                                null
                        );

                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                ids[i] = c.getString(c.getColumnIndex("id"));
                            }
                            c.close();
                        }
                    }

                    UserConfigurationManager.addUserPermission(getApplicationContext(), ids);
                }

                if (expiredPurchases.size() > 0) {
                    // Consume the purchase objects
                    try {
                        // Expired purchases are consumed in one batch. The callback
                        // onConsumeMultiFinished ignores the results, so consumption has no
                        // further effect on this screen.
                        helper.consumeAsync(expiredPurchases, this);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Method to handle the activity results
     *
     * @param requestCode specific requestcode of the activity launch
     * @param resultCode  result from the activity
     * @param data        optional result data from the startes activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 101, only the first KioskFragment or SettingsFragment found is
        // refreshed, and then the method returns.
        if (requestCode == 101) {
            // Notify the current kiosk fragment
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof KioskFragment) {
                    ((KioskFragment) fragment).updateMyDownloadButton();
                    return;
                } else if (fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).updateData();
                    return;
                }
            }
        } else if (requestCode == REGION_CHOOSER_REQUEST_CODE) {
            // After a confirmed region choice, the drawer is redrawn first. Then the first kiosk
            // or settings fragment found is refreshed and the loop ends. Coverflow and archive
            // fragments found before such a fragment are detached and reattached, which rebuilds
            // their views for the new region.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("data")) {
                        // Get data in order to evaluate
                        Object result = data.getSerializableExtra("data");
                        if (result instanceof RegionData) {
                            RegionData region = (RegionData) result;
                        }
                    }
                }

                // Update the menu
                navigationAdapter.notifyDataSetChanged();

                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    Log.d("GAGA", "Loop over fragments");
                    if (fragment instanceof KioskFragment) {
                        ((KioskFragment) fragment).updateMyDownloadButton();
                        return;
                    } else if (fragment instanceof SettingsFragment) {
                        ((SettingsFragment) fragment).updateData();
                        return;
                    } else if (fragment instanceof KioskCoverflowFragment) {
                        FragmentManager manager = fragment.getFragmentManager();
                        if (manager != null) {
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            fragmentTransaction.detach(fragment);
                            fragmentTransaction.attach(fragment);
                            fragmentTransaction.commit();
                        }
                    } else if (fragment instanceof KioskCoverflowRefactored) {
                        FragmentManager manager = fragment.getFragmentManager();
                        if (manager != null) {
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            fragmentTransaction.detach(fragment);
                            fragmentTransaction.attach(fragment);
                            fragmentTransaction.commit();
                        }
                    } else if (fragment instanceof KioskArchiveFragment) {
                        FragmentManager manager = fragment.getFragmentManager();
                        if (manager != null) {
                            FragmentTransaction fragmentTransaction = manager.beginTransaction();
                            fragmentTransaction.detach(fragment);
                            fragmentTransaction.attach(fragment);
                            fragmentTransaction.commit();
                        }
                    }
                }
            }
        } else if (requestCode == 23153) {
            // Request code 23153 only redraws the drawer items.
            navigationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {}

    /**
     * Method to store the user selected item,
     * when the user rotated its device and
     * Android is trying to recreate the activity
     *
     * @param savedInstanceState bundle for the serializable
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Save the selected item for recreation purposes
        if (selectedItem != null) {
            // Items of type 10, which launch another app, are never written to the bundle, so a
            // restored activity cannot bring one back as its selection.
            if (selectedItem.getSourceType() == null ||
                    !selectedItem.getSourceType().equals(Constants.NAVIGATION_ITEM_TYPES[10])) {
                savedInstanceState.putSerializable("serializable_item", selectedItem);
            }
        }

        boolean success = false;
        if (mostRecentFragment != null) {
            if (mostRecentFragment.isAdded()) {
                FragmentManager fragmentManager = getSupportFragmentManager();

                if (fragmentManager != null) {
                    try {
                        // putFragment throws IllegalStateException when the fragment is not
                        // currently attached to this manager. The flag then stays false and
                        // onCreate skips the lookup.
                        fragmentManager.putFragment(savedInstanceState, "current_fragment", mostRecentFragment);
                        success = true;
                    } catch (IllegalStateException exception) {
                        // Ignore here on purpose
                        exception.printStackTrace();
                    }
                }
            }
        }

        savedInstanceState.putBoolean("added_to_fm", success);
    }

    /**
     * Shows the title of the opened screen in the toolbar.
     */
    protected void setToolbarTitle(@Nullable String title)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // A null title is shown as an empty string, and the title display is switched back on
            // in case the search box had hidden it.
            actionBar.setTitle(title == null ? "" : title);
        }
    }

    /**
     * Shows today's date (e.g. "12. Dezember 2026") below the title.
     */
    protected void setDateToToolbar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Formats today's date with a two-digit day, the full German month name and a
            // four-digit year, fixed to the German locale whatever the device language is.
            actionBar.setSubtitle(new java.text.SimpleDateFormat("dd. MMMM yyyy", java.util.Locale.GERMAN).format(new java.util.Date()));
        }
    }

    /**
     * Shows the search box in the toolbar in place of the title.
     */
    protected void enableSearch()
    {
        EditText editText = findViewById(R.id.edit_text_search);
        if (editText != null) {
            // The search box takes the title's place and gets focus. disableSearch reverses both
            // steps.
            editText.setVisibility(android.view.View.VISIBLE);
            editText.requestFocus();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Hides and empties the search box of the toolbar.
     */
    protected void disableSearch()
    {
        EditText editText = findViewById(R.id.edit_text_search);
        if (editText != null) {
            // The text and the editor listener are cleared before the box is hidden, so a later
            // enableSearch starts from an empty box with no old listener.
            editText.setText("");
            editText.setOnEditorActionListener(null);
            editText.setVisibility(android.view.View.GONE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }
}
