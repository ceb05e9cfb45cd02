/*
 * Drives the login, registration, article, e-paper note and AR scanner screens under Robolectric
 * against a CMS server started over each test's temporary folder. Before each test, setUp binds
 * ContentService, asks it for the remote config and waits for the CONFIG_DOWNLOAD_INTENT
 * broadcast, so the account screens find their URLs. Each test starts an activity through
 * StartTest, fills in views and taps or clicks. It then checks the intent that screen launched
 * next, or uses Cms.await to wait for results that arrive later. tearDown stops the server and
 * drops the database instance.
 */
package elnevo.interred.de.apppublishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cms.CmsServer;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;

/** Login, registration, an article and the AR scanner, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each test gets its own folder: the CMS server is started over it, and the e-paper test
     * writes a page into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private CmsServer cms;

    @Before
    public void setUp() throws Exception {
        // The server must run before the config request below, which fetches from it.
        cms = Cms.start(tmp);
        // The account screens read their URLs from the stored config.
        boolean[] loaded = new boolean[1];
        // The flag is a one-element array because the anonymous receiver can only capture an
        // effectively final local. The receiver is registered before the request so the broadcast
        // cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        }, new IntentFilter("CONFIG_DOWNLOAD_INTENT"));
        ((ContentServiceInterface) Robolectric.buildService(ContentService.class).create().get().onBind(null)).getConfigFromRemote();
        // No test body runs until the receiver has seen the broadcast.
        Cms.await(() -> loaded[0]);
    }

    @After
    public void tearDown() {
        Cms.stop(cms);
        // Dropping the database instance keeps the next test from reusing this one's.
        DatabaseStandard.Companion.destroyInstance();
    }

    /**
     * Sends a real down/up pair at (1,1), 10 ms apart, instead of performClick, so the view's own
     * touch handling decides whether a click happens.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Logs the subscriber in through the login screen, which stays open. */
    static RegisterLoginActivity logIn(Application app) {
        RegisterLoginActivity login = StartTest.start(RegisterLoginActivity.class, new Intent(app, RegisterLoginActivity.class));
        ((EditText) login.findViewById(R.id.login_form_username_email_input)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.login_form_password_input)).setText("lesen123");
        // Returns right after the tap, so callers check what the screen launched.
        tap(login.findViewById(R.id.login_form_login_button));
        return login;
    }

    @Test
    public void loginStoresThePermissionsAndLeadsToTheRegionPicker() {
        RegisterLoginActivity login = logIn(app);

        // nextStarted gives the intent the login screen launched; only its target class is
        // compared.
        assertEquals(RegionPickerActivity.class.getName(), StartTest.nextStarted(login).getComponent().getClassName());
        List<?> permissions = (List<?>) UserConfigurationManager.getPropertySerializable(app, "user_selected_permissions");
        // containsAll lets the stored list hold more permissions than these two, and the message
        // prints the list when the check fails.
        assertTrue(String.valueOf(permissions), permissions.containsAll(Arrays.asList("ag_digital", "ag_epaper")));
    }

    @Test
    public void theLostPasswordLinkOpensItsPage() throws Exception {
        RegisterLoginActivity login = StartTest.start(RegisterLoginActivity.class, new Intent(app, RegisterLoginActivity.class));
        login.findViewById(R.id.lost_password_link).performClick();

        // The launched intent is handed to a real ContentActivity, so the URL checked is the one
        // its WebView actually loaded. That URL must answer HTTP 200.
        ContentActivity page = StartTest.start(ContentActivity.class, StartTest.nextStarted(login));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view_fragment_web_view)).getLastLoadedUrl();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void registrationLeadsToTheDoneScreen() {
        // The activity_status extra opens the screen on its registration form rather than the
        // login form.
        RegisterLoginActivity register = StartTest.start(RegisterLoginActivity.class,
                new Intent(app, RegisterLoginActivity.class).putExtra("activity_status", "status_register"));
        ((EditText) register.findViewById(R.id.register_form_email_input)).setText("carla@example.org");
        ((CheckBox) register.findViewById(R.id.register_form_privacy_checkbox)).setChecked(true);
        // The privacy box is ticked before the click, together with the e-mail address.
        register.findViewById(R.id.register_form_register_button).performClick();

        assertEquals(RegisterDoneActivity.class.getName(), StartTest.nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void anArticleShowsItsRows() {
        ContentActivity article = StartTest.start(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra("URL", "artikel/hafenfest.json"));
        RecyclerView rows = article.findViewById(R.id.list_content_recycler_view);
        // The rows arrive later, so the test waits for an adapter holding more than one item.
        Cms.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
    }

    @Test
    public void anEPaperNoteWithAnUnknownDateIconStillDraws() throws Exception {
        Files.write(tmp.getRoot().toPath().resolve("content/seiten/notiz.json"), ("{\"data\":{\"slot\":{\"meta\":{\"layout\":\"list\"},"
                + "\"items\":[{\"slot\":{\"meta\":{\"layout\":\"slot\",\"type\":\"epaper_note\",\"url\":\"kiosk/liste.json\"},"
                + "\"items\":[{\"maintext\":{\"content\":{\"text\":\"18.12.\"}}},{\"link\":{\"content\":{\"url\":\"res://kein_bild\"}}}]}}]}}}").getBytes());
        ContentActivity page = StartTest.start(ContentActivity.class, new Intent(app, ContentActivity.class).putExtra("URL", "seiten/notiz.json"));
        // The date view only exists once the note slot has been bound.
        Cms.await(() -> page.findViewById(R.id.e_paper_notification_date_text_first_item) != null);

        // The icon's name is looked up once; the draws that follow are not cancelled.
        View date = page.findViewById(R.id.e_paper_notification_date_text_first_item);
        // The first pre-draw pass lets the view's listener do its lookup.
        date.getViewTreeObserver().dispatchOnPreDraw();
        // dispatchOnPreDraw returns true when a listener cancels the draw, so false here means the
        // later passes go through.
        assertFalse(date.getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void aScanTapSearchesAndSaysNothingWasFound() {
        ARActivity scanner = StartTest.start(ARActivity.class, new Intent(app, ARActivity.class));
        View tap = scanner.findViewById(R.id.tap_to_scan);
        View scanning = scanner.findViewById(R.id.layout_scanning);

        tap.performClick();
        // The scanning layout must show straight after the click, before any result.
        assertEquals(View.VISIBLE, scanning.getVisibility());
        // The not-found dialog appears later.
        Cms.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must restore the tap prompt and hide the scanning layout.
        Cms.await(() -> tap.getVisibility() == View.VISIBLE && scanning.getVisibility() == View.GONE);
    }
}
