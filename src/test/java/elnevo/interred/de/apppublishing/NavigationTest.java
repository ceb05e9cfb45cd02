/*
 * Runs the main screen's navigation against a local CMS server: setUp starts the server on a
 * copied content folder, routes bindService for ContentService to the service's binder, walks
 * splash and data protection to MainContentActivity through StartTest, and waits for the drawer to
 * fill. Each test taps a drawer item, a drawer row, a tab, a search field or a cover, then waits
 * with Cms.await for the resulting fragment, started activity or web view content and checks it.
 * Login state and the chosen region are written straight into UserConfigurationManager's
 * preferences by subscriber and subscriberInNord. tearDown stops the server, lets pending
 * background work post its results to the main looper, and drops the database singleton.
 */
package elnevo.interred.de.apppublishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cms.CmsServer;
import elnevo.interred.de.apppublishing.adapter.MainNavigationAdapter;
import elnevo.interred.de.apppublishing.data.RegionData;
import elnevo.interred.de.apppublishing.fragments.ListContentFragment;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.customviews.BottomNavigationTabbar;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;

/**
 * The drawer's grid, web page, search, downloads and kiosk, its login, region info, settings and
 * logout rows, the tab bar's news ticker, and the region picker, from the main screen against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private CmsServer cms;
    private MainContentActivity main;
    /**
     * The drawer's list; open reads its adapter, and row and the search test lay it out so its row
     * views exist.
     */
    private RecyclerView menu;

    @Before
    public void setUp() throws Exception {
        cms = Cms.start(tmp);
        StartTest.bindContentService(app);
        main = StartTest.startToMain(app);
        menu = main.findViewById(R.id.main_menu);
        // More than ten items is this test's sign that the drawer has been filled; before that the
        // adapter may be missing or short.
        Cms.await(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 10);
    }

    @After
    public void tearDown() {
        Cms.stop(cms);
        DatabaseStandard.Companion.destroyInstance();
    }

    /** Taps the drawer item and returns the screen it puts in the content area. */
    private Fragment open(String headline) {
        MainNavigationAdapter drawer = (MainNavigationAdapter) menu.getAdapter();
        for (int i = 0; i < drawer.getItemCount(); i++) {
            // Positions without a visible item return null and are skipped; only the first item
            // whose headline matches is tapped.
            if (drawer.getVisibleItemAtPosition(i) != null && headline.equals(drawer.getVisibleItemAtPosition(i).getHeadline())) {
                drawer.onItemClicked(menu, i, menu);
                // A condition that is already true still idles the main looper once, which runs
                // what the tap posted before the placeholder's fragment is read.
                Cms.await(() -> true);
                return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            }
        }
        throw new AssertionError("no drawer item " + headline);
    }

    @Test
    public void theGridItemBuildsItsPage() {
        WebView grid = open("Nachrichten im Raster").getView().findViewById(R.id.grid_web_view);
        ShadowWebView shadow = shadowOf(grid);
        // The grid page is built in the app and passed to loadDataWithBaseURL, so the shadow
        // records its data; it stays null until the articles have arrived.
        Cms.await(() -> shadow.getLastLoadDataWithBaseURL() != null);
        // The headline comes from the sample content, so its presence shows the page was built
        // from the server's articles.
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Hafenfest lockt viele Gäste an"));
    }

    @Test
    public void theNewsTickerBuildsItsFirstGrid() {
        // Tab 3 of the tab bar is the news ticker.
        ((BottomNavigationTabbar) main.findViewById(R.id.bottom_navigation_tabbar)).getMenu().performIdentifierAction(3, 0);
        // Idles the main looper once so the tab's fragment is in place before it is looked up.
        Cms.await(() -> true);
        Fragment ticker = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // The ticker builds its first grid when it is first drawn.
        Cms.await(() -> {
            // Nothing is drawn here, so the pre-draw callbacks are fired by hand on each poll
            // until the ticker has added its grid.
            ticker.getView().getViewTreeObserver().dispatchOnPreDraw();
            return ticker.getChildFragmentManager().findFragmentById(R.id.segment_grid_fragment_container) != null;
        });
        Fragment grid = ticker.getChildFragmentManager().findFragmentById(R.id.segment_grid_fragment_container);
        assertEquals("nachrichten", grid.getArguments().getString("set"));
        ShadowWebView shadow = shadowOf((WebView) grid.getView().findViewById(R.id.grid_web_view));
        Cms.await(() -> shadow.getLastLoadDataWithBaseURL() != null);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Hafenfest lockt viele Gäste an"));
    }

    @Test
    public void theWebItemLoadsItsPage() {
        // Opening Mehr first is what brings Impressum among the drawer's visible items, where open
        // can find it.
        open("Mehr");
        WebView web = open("Impressum").getView().findViewById(R.id.web_view_fragment_web_view);
        // The web item loads a URL rather than built data, so the shadow's last loaded URL is the
        // server's page under the base address.
        assertEquals("http://localhost:8089/web/impressum.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theDrawerSearchShowsTheResults() {
        // The search field is part of a drawer row, which only exists once the list has been
        // measured and laid out.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        EditText field = menu.findViewById(R.id.search_text);
        field.setText("Hafen");
        // Starts the search the way the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Cms.await(() -> true);
        Fragment results = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        RecyclerView rows = results.getView().findViewById(R.id.list_content_recycler_view);
        Cms.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The results screen's URL is the base address with the search path and the typed query,
        // Hafen.
        assertEquals(Cms.BASE + "suche?q=Hafen", results.getArguments().getString("URL"));
    }

    /** Lays out the issue list, taps its first cover and returns the second button of the cover dialog. */
    private Button tapFirstCover(RecyclerView issues) {
        // Measured and laid out so the view holder at position 1 exists to be clicked.
        issues.measure(0, 0);
        issues.layout(0, 0, 1080, 4000);
        // Row 0 holds the list buttons, row 1 the issues; the first is today's regular issue.
        ((ViewGroup) issues.findViewHolderForAdapterPosition(1).itemView).getChildAt(0).performClick();
        FragmentManager manager = main.getSupportFragmentManager();
        // The dialog fragment is found by its tag, and its dialog exists only after the fragment
        // has been shown, so both are waited for.
        Cms.await(() -> manager.findFragmentByTag("DIALOG") != null && ((DialogFragment) manager.findFragmentByTag("DIALOG")).getDialog() != null);
        return ((DialogFragment) manager.findFragmentByTag("DIALOG")).getDialog().findViewById(R.id.dialog_button_two);
    }

    @Test
    public void aSubscriberDownloadsAnIssueInTheArchiveAndSeesItsCheckMarkAndDelete() {
        subscriberInNord();
        RecyclerView issues = open("E-Paper-Archiv").getView().findViewById(R.id.kiosk_archive_recycler_view);
        // Two adapter items: the row of list buttons and the one issue.
        Cms.await(() -> issues.getAdapter() != null && issues.getAdapter().getItemCount() == 2);
        Button download = tapFirstCover(issues);
        // A subscriber whose issue is not stored yet is offered download and read.
        assertEquals(app.getString(R.string.dialog_issue_download_and_read), download.getText().toString());
        download.performClick();

        Intent reader = StartTest.nextStarted(main);
        assertEquals(WebViewPdfReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(Cms.BASE + "kiosk/ausgabe-1/lesen.html", reader.getStringExtra("URL"));
        // The reader gets both the page to show and the JSON URL the issue is stored under for
        // offline use.
        assertEquals(Cms.BASE + "kiosk/ausgabe-1/ausgabe.json", reader.getStringExtra("offline_url"));

        // Back from the reader once the issue is stored, the list shows its check mark, and the dialog offers Delete.
        Cms.await(() -> rows(ConfigContract.OfflineDocumentCache.CONTENT_URI) == 1);
        shadowOf(main).receiveResult(reader, Activity.RESULT_CANCELED, null);
        // Laid out again after the result so the holder at position 1 is current when its check
        // mark is read.
        issues.measure(0, 0);
        issues.layout(0, 0, 1080, 4000);
        View check = issues.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.kiosk_archive_icon_check_imageview);
        Cms.await(() -> check.getVisibility() == View.VISIBLE);
        // A second tap on the same cover now offers delete instead of download.
        assertEquals(app.getString(R.string.dialog_issue_delete), tapFirstCover(issues).getText().toString());
    }

    @Test
    public void theKioskOpensTheReaderAndListsTheDownloadedIssueInMyDownloads() {
        subscriberInNord();
        open("Kiosk");
        FragmentManager manager = main.getSupportFragmentManager();
        // The issue list's fragment appears in the kiosk's container only after the kiosk screen
        // has been built, so it is waited for.
        Cms.await(() -> manager.findFragmentById(R.id.kiosk_fragment_container) != null);
        RecyclerView issues = manager.findFragmentById(R.id.kiosk_fragment_container).getView().findViewById(R.id.kiosk_archive_recycler_view);
        Cms.await(() -> issues.getAdapter() != null && issues.getAdapter().getItemCount() == 2);
        // The dialog's second button starts the reader, as in the archive test.
        tapFirstCover(issues).performClick();
        assertEquals(WebViewPdfReader.class.getName(), StartTest.nextStarted(main).getComponent().getClassName());

        // The kiosk's button to the downloaded issues shows once the issue's PDF is stored.
        View myDownloads = main.findViewById(R.id.kiosk_fragment_my_downloads_button);
        Cms.await(() -> myDownloads.getVisibility() == View.VISIBLE);
        RecyclerView downloads = open("Meine Downloads").getView().findViewById(R.id.my_issues_recyclerview);
        // The list's first row is its headline.
        Cms.await(() -> downloads.getAdapter() != null && downloads.getAdapter().getItemCount() == 2);
    }

    @Test
    public void todaysKioskShowsTodaysIssueWithItsCover() {
        subscriberInNord();
        RecyclerView picker = open("E-Paper von heute").getView().findViewById(R.id.picker);
        Cms.await(() -> picker.getAdapter() != null && picker.getAdapter().getItemCount() == 2);
        // Exact measure specs give the picker a real 1080 by 1600 size for its covers, unlike the
        // zero specs used for the other lists.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 1600);
        // Position 0 holds today's issue, whose overline is the issue title.
        View today = picker.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tagesausgabe", ((TextView) today.findViewById(R.id.kiosk_cover_flow_item_overline_text)).getText().toString());
        ImageView cover = today.findViewById(R.id.kiosk_cover_flow_item_cover);
        // The cover loads once it is drawn with its size.
        Cms.await(() -> {
            picker.getViewTreeObserver().dispatchOnPreDraw();
            return cover.getDrawable() != null;
        });
    }

    /** The number of rows the app's provider holds under the uri. */
    static int rows(Uri uri) {
        // Counts every row, with no projection or selection; the cursor is closed on return.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Writes the preferences of a logged-in subscriber directly: a user name, an id and the groups
     * ag_digital and ag_epaper.
     */
    private void subscriber() {
        UserConfigurationManager.setProperty(app, "username_set", "anna@example.org");
        UserConfigurationManager.setProperty(app, "plenigo_id", "p-1001");
        UserConfigurationManager.setPropertySerializable(app, "user_selected_permissions", new ArrayList<>(Arrays.asList("ag_digital", "ag_epaper")));
    }

    /** The drawer's row of the given view type, as the drawer lays it out. */
    private View row(int viewType) {
        // Measured and laid out on each call so the holder for the found position exists.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        MainNavigationAdapter drawer = (MainNavigationAdapter) menu.getAdapter();
        int i = 0;
        while (drawer.getVisibleItemAtPosition(i).getViewType() != viewType) i++;
        return menu.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void aLoginUnlocksThePremiumItem() {
        // Waits until the login screen has started its next activity, which this test takes as the
        // login being done.
        StartTest.nextStarted(ScreensTest.logIn(app));
        // After the login the premium item opens its list of articles.
        assertTrue(open("Aus der Region") instanceof ListContentFragment);
        // The access screen hides its premium login button once the user is logged in.
        assertEquals(View.GONE, open("Abo und Zugang").getView().findViewById(R.id.premium_login_button).getVisibility());
    }

    @Test
    public void theLogoutRowLogsOut() {
        // A login as EndpointLoginTask stores it.
        subscriber();
        UserConfigurationManager.addLoginPermission(app, "ag_digital");
        UserConfigurationManager.setValidLogin(app, true);

        row(Constants.MAIN_NAVIGATION_TYPE_LOGOUT).performClick();
        assertEquals(RegisterLoginActivity.class.getName(), StartTest.nextStarted(main).getComponent().getClassName());
        // Logout clears both the valid-login flag and the access group the login had added.
        assertFalse(UserConfigurationManager.hasValidLogin(app));
        assertFalse(UserConfigurationManager.getAllUserAccessGroups(app).contains("ag_digital"));
    }

    @Test
    public void theRegionInfoRowOpensThePicker() {
        row(Constants.MAIN_NAVIGATION_TYPE_REGION_INFO).performClick();
        assertEquals(RegionPickerActivity.class.getName(), StartTest.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aTapOnASettingsSwitchStoresItsNewValue() {
        // Idles once so the settings fragment is in the placeholder before it is looked up.
        row(Constants.MAIN_NAVIGATION_TYPE_SETTINGS_REFACTORED).performClick();
        Cms.await(() -> true);
        RecyclerView settings = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getView().findViewById(R.id.settings_recycler_view);
        Cms.await(() -> settings.getAdapter() != null && settings.getAdapter().getItemCount() > 1);
        settings.measure(0, 0);
        settings.layout(0, 0, 1000, 2000);
        settings.findViewById(R.id.settings_id_switch).performClick();
        // The switch starts off, so one tap stores the string true; the false default would come
        // back only if nothing were stored.
        assertEquals("true", UserConfigurationManager.getProperty(app, "auto_download_active", "false"));
    }

    private void subscriberInNord() {
        subscriber();
        // Stores a nord region whose address is the local server, so the kiosk screens fetch their
        // lists from it.
        UserConfigurationManager.setPropertySerializable(app, "user_selected_region", new RegionData("nord", "Nord", "/regionen/nord.svg",
                "Ausgabe Nord", new ArrayList<>(Arrays.asList("ag_epaper")), "/kiosk/liste.json", new HashMap<>(), "http://localhost:8089",
                "/kiosk/liste.json", "/suche?q=%@", "/", "/auth/login", "/auth/permissions", "/auth/register", "/auth/buy", ""));
    }

    @Test
    public void theRegionPickerListsTheRegionsAndStoresTheChoice() {
        subscriber();
        RegionPickerActivity picker = StartTest.start(RegionPickerActivity.class, new Intent(app, RegionPickerActivity.class));
        ViewPager pager = picker.findViewById(R.id.cover_flow_view_pager);
        // The picker fills its pager when it is first drawn.
        Cms.await(() -> {
            // Nothing is drawn here, so the pre-draw callbacks are fired by hand until the picker
            // has set its adapter.
            pager.getViewTreeObserver().dispatchOnPreDraw();
            return pager.getAdapter() != null;
        });
        // The sample content offers two regions.
        assertEquals(2, pager.getAdapter().getCount());
        picker.findViewById(R.id.region_picker_confirm_selection_button).performClick();
        // The first page, Nord, is the one shown; confirming stores it.
        RegionData region = (RegionData) UserConfigurationManager.getPropertySerializable(app, "user_selected_region");
        assertEquals("nord", region.getRegionKey());
    }
}
