/*
 * Walks the app from its launch through the screens a first start shows, against a local CMS
 * server started on a copied content folder for each test. Its static helpers are shared with
 * NavigationTest: bindContentService routes bindService for ContentService to the service's own
 * binder, nextStarted waits for an activity's next start, start builds and sets up an activity,
 * and startToMain goes splash, data protection, splash again, then main screen. Each test checks
 * one path: drawer and start page, drawer items behind the paywall, the kill screen for a
 * blacklisted version, the automatic download, or a tapped push notification. tearDown stops the
 * server, lets pending work post its results, and drops the database singleton.
 */
package elnevo.interred.de.apppublishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import cms.CmsServer;
import com.google.firebase.messaging.RemoteMessage;
import elnevo.interred.de.apppublishing.adapter.MainNavigationAdapter;
import elnevo.interred.de.apppublishing.utils.FirebaseMessagingService;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;
import elnevo.interred.de.apppublishing.utils.customviews.BottomNavigationTabbar;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;

/** The start: splash, data protection, main screen with its drawer, start page and tab bar, the drawer's items, the kill screen, the automatic download and a push. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private CmsServer cms;

    @Before
    public void setUp() throws Exception {
        cms = Cms.start(tmp);
        // Registered before any activity starts, so the first activity that binds the service gets
        // a binder.
        bindContentService(app);
    }

    @After
    public void tearDown() {
        Cms.stop(cms);
        DatabaseStandard.Companion.destroyInstance();
    }

    /** The host's part: a bindService call for ContentService gets the service's binder. */
    static void bindContentService(Application app) {
        Intent service = new Intent(app, ContentService.class);
        // Builds and creates a ContentService with the same intent and registers its binder under
        // that intent, so a bindService call is answered with it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, ContentService.class),
                Robolectric.buildService(ContentService.class, service).create().get().onBind(service));
    }

    static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // takes it off the queue, so it has to be kept when the condition holds.
        Intent[] next = new Intent[1];
        Cms.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen a splash screen leads to; the splash then finishes, and the system destroys it. */
    private static Intent splashLeadsTo(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Intent next = nextStarted(splash.get());
        // By the time it has started the next screen, the splash has finished itself.
        assertTrue(splash.get().isFinishing());
        // Driven through pause, stop and destroy as the system would after finish, so its cleanup
        // has run before the next screen is built.
        splash.pause().stop().destroy();
        return next;
    }

    static MainContentActivity startToMain(Application app) {
        // A first start goes to data protection before anything else.
        Intent gdpr = splashLeadsTo(new Intent(app, SplashActivity.class));
        assertEquals(GDPRActivity.class.getName(), gdpr.getComponent().getClassName());
        GDPRActivity protection = start(GDPRActivity.class, gdpr);
        protection.findViewById(R.id.gdpr_accept_button).performClick();

        // Accepting starts the splash again, which this time leads to the main screen.
        Intent main = splashLeadsTo(nextStarted(protection));
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        return start(MainContentActivity.class, main);
    }

    @Test
    public void startShowsTheDrawerAndTheStartPage() {
        MainContentActivity main = startToMain(app);

        RecyclerView menu = main.findViewById(R.id.main_menu);
        Cms.await(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 10);
        // The first fragment is the start page.
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView rows = page.findViewById(R.id.list_content_recycler_view);
        Cms.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

        // The tab bar's first tab shows the image its icon_left names.
        MenuItem start = ((BottomNavigationTabbar) main.findViewById(R.id.bottom_navigation_tabbar)).getMenu().findItem(0);
        Cms.await(() -> start.getIcon() != null);
        Bitmap icon = ((BitmapDrawable) start.getIcon().getCurrent()).getBitmap();
        // assertSame checks it is the very bitmap cached under tab_start, and the width check that
        // it is 24 pixels wide.
        assertSame(ImageLoader.getCachedBitmap("tab_start"), icon);
        assertEquals(24, icon.getWidth());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndThePaywallHolds() {
        MainContentActivity main = startToMain(app);
        RecyclerView menu = main.findViewById(R.id.main_menu);
        Cms.await(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 10);
        MainNavigationAdapter drawer = (MainNavigationAdapter) menu.getAdapter();

        // A reader without e-paper rights, offered no region to pick, gets the subscription notice for the e-paper,
        // and the scanner item starts the AR screen.
        UserConfigurationManager.setPropertySerializable(app, "user_selected_permissions", new ArrayList<>(Arrays.asList("ag_digital")));
        // Each open returns the intent the drawer item starts, since these items open activities.
        assertEquals(SubscriptionExpirationActivity.class.getName(), open(main, drawer, menu, "E-Paper-Archiv").getComponent().getClassName());
        assertEquals(ARActivity.class.getName(), open(main, drawer, menu, "Bild-Scanner").getComponent().getClassName());
    }

    @Test
    public void theKillScreenShowsTheEntrysMessageAndLinkTitle() throws Exception {
        // The server blacklists this version (versionCode 1).
        Path config = tmp.getRoot().toPath().resolve("content/app/config.json");
        // The regex escapes the opening bracket and matches an empty blacklist array; the
        // replacement lists version 1 with its text and link title, which the kill screen must
        // then show.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replaceFirst("\"version_blacklist\": \\[]",
                "\"version_blacklist\": [{\"version\": [\"1\"], \"text\": \"Bitte aktualisieren\", \"link\": true, "
                        + "\"link_url_android\": \"{{host}}/web/impressum.html\", \"link_title\": \"Zur neuen Version\"}]").getBytes(StandardCharsets.UTF_8));
        Intent next = splashLeadsTo(new Intent(app, SplashActivity.class));
        assertEquals(KillScreenActivity.class.getName(), next.getComponent().getClassName());
        KillScreenActivity kill = start(KillScreenActivity.class, next);
        assertEquals("Bitte aktualisieren", ((TextView) kill.findViewById(R.id.kill_screen_text)).getText().toString());
        assertEquals("Zur neuen Version", ((Button) kill.findViewById(R.id.kill_screen_button)).getText().toString());
    }

    @Test
    public void theStartRunsTheAutomaticDownloadWhenTheSettingIsOn() {
        MainContentActivity main = startToMain(app);
        // A subscriber who logged in through the app, without in-app purchases, switches the automatic download on.
        UserConfigurationManager.setUserPermissions(app, new TreeSet<>());
        UserConfigurationManager.addLoginPermission(app, "ag_digital", "ag_epaper");
        UserConfigurationManager.setValidLogin(app, true);
        // commit writes the setting synchronously, so it is stored before the splash runs.
        app.getSharedPreferences(app.getString(R.string.shared_prefs_file_name), 0).edit().putBoolean("auto_download_active", true).commit();

        // A second start through the splash is what runs the automatic download.
        splashLeadsTo(new Intent(app, SplashActivity.class));
        // One stored PDF row marks the automatic download as done.
        Cms.await(() -> NavigationTest.rows(PdfContract.PdfEntry.CONTENT_URI) == 1);
        UserConfigurationManager.removeLoginPermission(app);

        // Once it has run, the main screen no longer binds the service when it comes back, and
        // unbinds only what it bound (Android throws on any other unbind).
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        host.callActivityOnPause(main);
        // Two pauses add exactly one unbinding: the first pause unbinds what the main screen
        // bound, and after resume nothing is bound again, so the second pause unbinds nothing.
        assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void tappingAPushNotificationLeadsIntoTheApp() throws Exception {
        // A message with only a title and a body, handed straight to the service as if it had
        // arrived.
        Robolectric.setupService(FirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Eilmeldung", "Das Hafenfest beginnt")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent of notification 0 does what a tap on it would.
        shadowOf(notifications).getNotification(0).contentIntent.send();

        // The tap starts BaseActivity, which forwards to the splash and finishes itself.
        BaseActivity tapped = start(BaseActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(SplashActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());
    }

    private static Intent open(MainContentActivity main, MainNavigationAdapter drawer, RecyclerView menu, String headline) {
        for (int i = 0; i < drawer.getItemCount(); i++) {
            if (drawer.getVisibleItemAtPosition(i) != null && headline.equals(drawer.getVisibleItemAtPosition(i).getHeadline())) {
                drawer.onItemClicked(menu, i, menu);
                // Unlike NavigationTest's open, it returns the started activity's intent, for
                // items that open activities rather than fragments.
                return nextStarted(main);
            }
        }
        throw new AssertionError("no drawer item " + headline);
    }
}
