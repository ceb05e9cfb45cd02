/*
 * Drives ContentService's jobs through the binder its onBind returns, each against a local CMS
 * server started per test on a temporary copy of the sample content. Each test checks what the
 * jobs leave in the app's content provider, preferences or database. Config downloads report
 * through a local broadcast that configReceiver appends to configStatuses, and loadConfig reads
 * only the entry its own request added. Results that the jobs post to the main looper are reached
 * through Cms.await, which idles that looper until a condition holds or ten seconds pass. tearDown
 * stops the server, unregisters the receiver and destroys the DatabaseStandard singleton, so the
 * next test opens a fresh one.
 */
package elnevo.interred.de.apppublishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import cms.CmsServer;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract.ContentData;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract.ImageEntry;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;
import elnevo.interred.de.apppublishing.utils.database.standard.EntityOfflineCache;
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataBuyProduct;
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataBuyProduct;

/** ContentService's jobs through its binder, against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest {
    /**
     * A new folder per test; Cms.start copies the sample content into it, so anything the server
     * writes stays within this test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Statuses in arrival order; loadConfig indexes by the size taken before its request, so a
     * status from an earlier call never answers a later one.
     */
    private final List<String> configStatuses = new ArrayList<>();
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            configStatuses.add(intent.getStringExtra("CONFIG_DOWNLOAD_STATUS"));
        }
    };
    /**
     * Set to null by a test that stops the server itself, which tells tearDown not to stop it a
     * second time.
     */
    private CmsServer cms;
    /**
     * The jobs are called on this directly, without an Android bind, so each call runs in the
     * test's own thread.
     */
    private ContentServiceInterface binder;

    @Before
    public void setUp() throws Exception {
        // Started before the service is created, so the server is already listening when the
        // service exists.
        cms = Cms.start(tmp);
        ContentService service = Robolectric.buildService(ContentService.class).create().get();
        binder = (ContentServiceInterface) service.onBind(new Intent(app, ContentService.class));
        // Registered with the local broadcast manager, since the config status arrives as a local
        // broadcast under this action.
        LocalBroadcastManager.getInstance(app).registerReceiver(configReceiver, new IntentFilter("CONFIG_DOWNLOAD_INTENT"));
    }

    @After
    public void tearDown() {
        if (cms != null) cms.stop();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(configReceiver);
        // Drops the database singleton so the next test does not reuse an instance opened for this
        // test's application.
        DatabaseStandard.Companion.destroyInstance();
    }

    /**
     * Example: with two statuses already recorded, sent is 2, the wait ends once a third arrives,
     * and that one, at index 2, is returned; any later status is ignored, and no status within ten
     * seconds fails the test.
     */
    private String loadConfig() throws Exception {
        int sent = configStatuses.size();
        binder.getConfigFromRemote();
        Cms.await(() -> configStatuses.size() > sent);
        return configStatuses.get(sent);
    }

    /** One column of the matching rows, read with the five-argument query the app uses. */
    private List<String> column(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        // The cursor is closed by try-with-resources; a null cursor would make the loop throw and
        // so fail the calling test.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    @Test
    public void configDownloadStoresTheUrlsThenReportsNoUpdateAndErrors() throws Exception {
        assertEquals("CONFIG_SUCCESS", loadConfig());
        // The five-argument ContentResolver query used to return null (provider fault, mended).
        assertEquals(Collections.singletonList(Cms.BASE),
                column(ConfigContract.UrlEntry.CONTENT_URI, "VALUE", "KEY = ?", "base"));
        assertEquals(Collections.singletonList("auth/login"),
                column(ConfigContract.UrlEntry.CONTENT_URI, "VALUE", "KEY = ?", "login"));

        // The server's config is unchanged since the first download, so the second one reports no
        // update.
        assertEquals("CONFIG_NO_UPDATE", loadConfig());

        // With the server stopped and cms null, the third request cannot connect and must report
        // an error; tearDown then skips the stop.
        cms.stop();
        cms = null;
        assertEquals("CONFIG_ERROR", loadConfig());
    }

    @Test
    public void fetchPermissionsStoresTheUsersPermissions() throws Exception {
        // Loads and stores the config first, so the stored URLs point at the local server before
        // the permissions job runs.
        loadConfig();
        // A logged-in user, as EndpointLoginTask stores one.
        UserConfigurationManager.setProperty(app, "plenigo_id", "p-1001");
        UserConfigurationManager.setProperty(app, "username_set", "anna@example.org");

        binder.fetchPermissions();
        // Null means the job has not stored the list yet, so the wait polls until it appears.
        Cms.await(() -> UserConfigurationManager.getPropertySerializable(app, "user_selected_permissions") != null);

        List<?> stored = (List<?>) UserConfigurationManager.getPropertySerializable(app, "user_selected_permissions");
        // containsAll rather than equality, so further permissions from the server still pass; the
        // message prints the stored list on failure.
        assertTrue(String.valueOf(stored), stored.containsAll(Arrays.asList("ag_digital", "ag_epaper")));
        // The cast unboxes the live data's value, so a value never set fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(LiveDataBuyProduct.Companion.getPERMISSIONS_FETCHED(),
                (int) AccessorLiveDataBuyProduct.INSTANCE.getData().getValue());

        // Removing one permission keeps the others (it used to empty the whole set).
        UserConfigurationManager.setUserPermissions(app, new TreeSet<>(Arrays.asList("ag_digital", "ag_epaper")));
        UserConfigurationManager.removeUserPermission(app, "ag_digital");
        assertEquals(Collections.singleton("ag_epaper"), UserConfigurationManager.getUserPermissions(app));
    }

    @Test
    public void fetchIssueStoresItsJsonImagesAndOfflineCacheRow() throws Exception {
        // The same URL is where the issue's JSON lives and the REQUEST_URL key its stored JSON is
        // looked up by below.
        String offlineUrl = Cms.BASE + "kiosk/ausgabe-1/ausgabe.json";
        HashMap<String, String> issue = new HashMap<>();
        issue.put("offline_url", offlineUrl);
        issue.put("URL", Cms.BASE + "kiosk/ausgabe-1/lesen.html");
        issue.put("base_url", "http://localhost:8089");
        issue.put("title", "Tagesausgabe");

        binder.fetchIssueFromRemote(issue);
        // The issue has two page images.
        Cms.await(() -> column(ImageEntry.CONTENT_URI, ImageEntry.IMAGE_LOCAL_PATH, null).size() == 2);

        // File.length is 0 for a missing file, so this checks both that each recorded image exists
        // and that it has content.
        for (String path : column(ImageEntry.CONTENT_URI, ImageEntry.IMAGE_LOCAL_PATH, null)) {
            assertTrue(path, new File(path).length() > 0);
        }
        List<String> json = column(ContentData.CONTENT_URI, ContentData.JSON_CONTENT, ContentData.REQUEST_URL + " = ?", offlineUrl);
        assertTrue(json.get(0).contains("seite-1.png"));
        // The offline cache row lives in the app's database, read through its DAO rather than
        // through the content provider.
        List<EntityOfflineCache> cached = DatabaseStandard.Companion.getInstance(app).databaseDao().getAllEntityOfflineCache();
        assertEquals(1, cached.size());
        assertEquals(offlineUrl, cached.get(0).getOfflineUrl());
        assertEquals("Tagesausgabe", cached.get(0).getTitle());
    }

    @Test
    public void collectGarbageDropsRowsOlderThanAWeek() throws Exception {
        long now = System.currentTimeMillis();
        // Eight days is 691,200,000 ms, past a week's 604,800,000, while now is inside it; the
        // long factor makes the final multiplication long.
        long old = now - 8 * 24 * 3600 * 1000L;
        // Real files, so the test can see that collection deletes the old row's file and keeps the
        // new one's.
        File oldImage = tmp.newFile();
        File newImage = tmp.newFile();
        for (long time : new long[]{old, now}) {
            ContentValues page = new ContentValues();
            // Each URL carries its timestamp so the two rows of a table never share a key.
            page.put(ContentData.REQUEST_URL, "http://h/page-" + time);
            page.put(ContentData.JSON_CONTENT, "{}");
            page.put(ContentData.TIMESTAMP, time);
            app.getContentResolver().insert(ContentData.CONTENT_URI, page);
            ContentValues image = new ContentValues();
            image.put(ImageEntry.IMAGE_URL, "http://h/image-" + time);
            image.put(ImageEntry.IMAGE_LOCAL_PATH, (time == old ? oldImage : newImage).getPath());
            image.put(ImageEntry.TIMESTAMP, time);
            app.getContentResolver().insert(ImageEntry.CONTENT_URI, image);
        }

        // No wait follows, so the test expects the collection to be done when this call returns.
        binder.collectGarbage();

        // The provider hands back the stored long as text, so the expected row is now written in
        // decimal.
        assertEquals(Collections.singletonList("" + now), column(ContentData.CONTENT_URI, ContentData.TIMESTAMP, null));
        assertEquals(Collections.singletonList("" + now), column(ImageEntry.CONTENT_URI, ImageEntry.TIMESTAMP, null));
        assertFalse(oldImage.exists());
        assertTrue(newImage.exists());
    }
}
