package net.zalsarix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import cms.CmsServer;
import elnevo.interred.de.apppublishing.Cms;
import net.zalsarix.billing.IabHelper;
import net.zalsarix.billing.Purchase;

/** The older app's main screen against the CMS stand-in: start, push, thumb page and gallery, back, live ticker, premium items, purchase and restore, offline package. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ActMainTest {
    /**
     * Handed to Cms.start; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CmsServer cms;
    private ActMain act;

    @Before
    public void setUp() throws Exception {
        cms = Cms.start(tmp);
        // Without this, purchases added for one test (as in the purchase test) would carry into
        // the next one.
        IabHelper.clearOwnedPurchasesForTest();
    }

    @After
    public void tearDown() {
        cms.stop();
    }

    private void start() {
        start(null);
    }

    /** Starts ActMain (with the given intent), waits for the start data, and lets the navbar page "finish loading". */
    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume.
        act = Robolectric.buildActivity(ActMain.class, intent).setup().get();
        // The navbar receives its HTML once the start data has arrived, so its presence marks the
        // end of startup loading.
        Cms.await(() -> html(act.actionBar) != null);
        // Robolectric's WebView never reports a page as finished, so this calls the client's
        // onPageFinished itself.
        shadowOf(act.actionBar).getWebViewClient().onPageFinished(act.actionBar, "http://app-host.example");
    }

    /** The go command of the thumb page. */
    private static final String THUMBS = "[{\"action\":\"go\",\"param\":{\"uri\":\"/mobile/bilder\",\"controller\":\"thumb\",\"stack\":\"push\"}}]";

    private static String link(String json) {
        return "neg://nap/" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /** Taps a nap link in the left menu. */
    private void tapMenu(String json) {
        runNap(act.leftMenu, json);
    }

    /** A nap link tapped in the given page. */
    private static void runNap(WebView v, String json) {
        // Goes through the page's own WebViewClient, the same path a tapped link takes in that
        // WebView.
        shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, link(json));
    }

    private static String lastUrl(WebView v) {
        // String.valueOf gives "null" for a WebView that has loaded no URL, so the startsWith and
        // contains checks in the waits do not throw.
        return String.valueOf(shadowOf(v).getLastLoadedUrl());
    }

    private static String html(WebView v) {
        // Null until the WebView has been given HTML through loadDataWithBaseURL.
        return shadowOf(v).getLastLoadDataWithBaseURL() == null ? null : shadowOf(v).getLastLoadDataWithBaseURL().data;
    }

    private <T> T current(Class<T> type) {
        // Fragment changes after a nap command may land later, so this waits until the current
        // fragment has the wanted type before casting.
        Cms.await(() -> type.isInstance(act.getFragmentByCurrent()));
        return type.cast(act.getFragmentByCurrent());
    }

    /** Binds the service to the fragments the way the system would. */
    private void bindable(Class<?> service, IBinder binder) {
        // Robolectric connects a bindService call only for intents registered here. Binding to
        // this service then hands the fragments the given binder.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(act, service), new ComponentName(act, service), binder);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void startShowsNavigationAndStartPageFromServer() {
        start();
        assertTrue(html(act.actionBar).contains("Lokalnachrichten"));
        assertTrue(html(act.leftMenu).contains("Meine Käufe"));
        assertEquals(View.GONE, act.splashLayout.getVisibility());
        FrgContent page = current(FrgContent.class);
        Cms.await(() -> html(page.webContent) != null);
        assertTrue(html(page.webContent).contains("Hafenfest am Wochenende"));
        assertTrue(html(page.webContent).contains("Version 1.0"));
    }

    @Test
    public void menuOpensThumbPageAndItsGallery() {
        start();
        tapMenu(THUMBS);
        FrgThumb page = current(FrgThumb.class);
        Cms.await(() -> html(page.webContent) != null);
        assertTrue(html(page.webContent).contains("Bilder der Woche"));
        // The thumb list and title are static fields of FrgThumb, filled when the page loads.
        assertEquals(4, FrgThumb.thumbList.size());
        assertEquals("Bilder der Woche", FrgThumb.sTitle);

        // a tap on the second thumb opens the gallery there
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        // Adapter positions start with the list's header views, so position getHeaderViewsCount is
        // the first row of thumbs. Child 1 of that row is its second thumb.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.getChildAt(1).performClick();
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        // The second thumb gives position 1, the index into the gallery's images.
        assertEquals(1, gallery.getIntExtra("position", -1));
        ActGallery images = Robolectric.buildActivity(ActGallery.class, gallery).setup().get();
        assertEquals("Bilder der Woche\nWochenmarkt", ((TextView) images.findViewById(R.id.caption)).getText().toString());
        assertEquals("/bilder/markt.png", images.getData(1).get("img_uri"));
        // Each image loads in the background, so this waits until the fragment for position 1
        // shows a drawable. The cast assumes every fragment of the gallery is an FrgImage.
        Cms.await(() -> images.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> ((FrgImage) f).iNum == 1 && ((FrgImage) f).ivImage.getDrawable() != null));
    }

    @Test
    public void backWithMoreMenuOpenOnlyClosesIt() {
        start();
        tapMenu(THUMBS);
        current(FrgThumb.class);
        runNap(act.actionBar, "[{\"action\":\"more\"}]");
        act.onBackPressed();
        assertEquals(ActMain.MenuState.CLOSED, act.moreMenuState);
        assertTrue(act.getFragmentByCurrent() instanceof FrgThumb);
    }

    @Test
    public void liveTickerFromTheMenuReceivesUpdates() {
        start();
        // Cuts out of the menu HTML the href of the anchor whose text starts with Liveticker. The
        // (?s) flag lets .* cross line breaks; without a match, the whole HTML stays.
        String link = html(act.leftMenu).replaceAll("(?s).*href=\"(neg://nap/[^\"]+)\">Liveticker.*", "$1");
        shadowOf(act.leftMenu).getWebViewClient().shouldOverrideUrlLoading(act.leftMenu, link);
        FrgLongpolling page = current(FrgLongpolling.class);
        // Ticker entries reach the page as a javascript: call to neg.ticker. The server returns
        // only the entries after the count given as seit.
        Cms.await(() -> lastUrl(page.webContent).startsWith("javascript:neg.ticker("));
        assertTrue(lastUrl(page.webContent).contains("Das Feuerwerk beginnt."));
    }

    @Test
    public void pushNamingAPageOpensIt() {
        Intent push = new Intent().putExtra("gonext", link(THUMBS));
        // onMessage turns the push into a notification, whose content intent then starts ActMain
        // as a tap would.
        Robolectric.setupService(GCMIntentService.class).onMessage(app(), push);
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        start(shadowOf(shown.contentIntent).getSavedIntent());
        FrgThumb thumbs = current(FrgThumb.class);
        Cms.await(() -> html(thumbs.webContent) != null);
        assertTrue(html(thumbs.webContent).contains("Bilder der Woche"));
    }

    @Test
    public void premiumPageDownloadsAndListsItems() throws Exception {
        start();
        SrvDownload downloads = Robolectric.setupService(SrvDownload.class);
        // The premium fragment binds to this service instance's binder, so its calls reach the
        // same object the test drives.
        bindable(SrvDownload.class, downloads.onBind(new Intent(act, SrvDownload.class)));
        tapMenu("[{\"action\":\"go\",\"param\":{\"uri\":\"/mobile/premium\",\"controller\":\"premium\",\"stack\":\"push\"}}]");
        FrgPremium page = current(FrgPremium.class);
        // The page HTML embeds the item list as "var list = {...};". Before any download, its all
        // count is 0.
        Cms.await(() -> html(page.webContent) != null && html(page.webContent).contains("var list = {"));
        String html = html(page.webContent);
        // 11 is the length of "var list = ", so the substring is the JSON object up to the closing
        // ";</script>".
        assertEquals(0, new JSONObject(html.substring(html.indexOf("var list = ") + 11, html.indexOf(";</script>"))).getInt("all"));

        // the page's download command: the service fetches the item, its cover and its file
        runNap(page.webContent, "[{\"action\":\"premiumthingdownload\",\"param\":{\"uri\":\"/mobile/premium/101\"}}]");
        // Skips started intents without an id extra, since only the download request carries one.
        // If none does, started ends up null and the next line fails.
        Intent started = shadowOf(app()).getNextStartedService();
        while (started != null && !started.hasExtra("id")) started = shadowOf(app()).getNextStartedService();
        assertEquals("101", started.getStringExtra("id"));
        // Robolectric does not run started services, so the test delivers the intent itself with
        // start id 1.
        downloads.onStartCommand(started, 0, 1);
        // Download progress reaches the page as javascript: URLs. The ready state means the item,
        // its cover and its file are saved.
        Cms.await(() -> lastUrl(page.webContent).contains("\"state\":\"ready\""));
        assertEquals(640, new File(act.getFilesDir(), "premium/101").length());

        runNap(page.webContent, "[{\"action\":\"premiumthinglist\",\"param\":{\"limit\":20}}]");
        Cms.await(() -> lastUrl(page.webContent).startsWith("javascript:neg.premiumthinglist("));
        String call = lastUrl(page.webContent);
        // The JSON argument lies between the first "(" and the last ")" of the call.
        JSONObject list = new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
        assertEquals(1, list.getInt("all"));
        JSONObject row = list.getJSONArray("rows").getJSONObject(0);
        assertEquals("ready", row.getString("state"));
        // The cover is stored locally under the item id joined to the image's file name.
        assertTrue(row.getString("img").endsWith("/premium/101_markt.png"));
        assertTrue(new File(act.getFilesDir(), "premium/101_markt.png").length() > 0);
    }

    @Test
    public void purchaseNeedsPaymentAndOwnedSubscriptionBlocksBuyingAgain() {
        start();
        HashMap<String, Object> buy = new HashMap<>();
        buy.put("action", "premiumbuy");
        HashMap<String, Object> param = new HashMap<>();
        param.put("product", "abo_monat");
        param.put("type", "timeaccess_autorenewable");
        buy.put("param", param);

        // Runs the buy command directly through the activity's nap handler, with null as the
        // second argument.
        act.nap.run(buy, null);
        Cms.await(() -> "The purchase was cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.storageGet("premiumuser_timeaccess"));

        // a subscription the store reports (put there by this test) gives access: no second purchase
        IabHelper.addOwnedPurchaseForTest(new Purchase("subs", "order-1", "abo_monat", ""));
        act.nap.run(buy, null);
        Cms.await(() -> "You already have access.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restoreBySubscriptionNumberIsRefused() {
        start();
        // The server refuses every restore by subscription number and returns a toast command with
        // its message, which the app shows.
        runNap(current(FrgContent.class).webContent, "[{\"action\":\"premiumrestoreserial\",\"param\":{\"serial\":\"4711\"}}]");
        Cms.await(() -> "Die Abonummer 4711 kann nicht bestätigt werden.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlinePackageDownloadsAndServesPagesOffline() {
        start();
        SrvOffline service = Robolectric.setupService(SrvOffline.class);
        bindable(SrvOffline.class, service.onBind(new Intent(act, SrvOffline.class)));
        tapMenu("[{\"action\":\"go\",\"param\":{\"uri\":\"/mobile/offline\",\"controller\":\"offline\",\"stack\":\"push\"}}]");
        FrgOffline page = current(FrgOffline.class);
        Cms.await(() -> html(page.webContent) != null);
        assertTrue(html(page.webContent).contains("neg.offlinestatus({\"exists\":0"));

        // the page's "load package" link
        String link = html(page.webContent).replaceAll("(?s).*href=\"(neg://nap/[^\"]+)\".*", "$1");
        shadowOf(page.webContent).getWebViewClient().shouldOverrideUrlLoading(page.webContent, link);
        // Skips started intents until it reaches the one with a uri extra, the package download.
        Intent started = shadowOf(app()).getNextStartedService();
        while (started != null && !started.hasExtra("uri")) started = shadowOf(app()).getNextStartedService();
        assertEquals("/mobile/offline/package", started.getStringExtra("uri"));
        service.onStartCommand(started, 0, 1);
        Cms.await(() -> String.valueOf(shadowOf(page.webContent).getLastLoadedUrl()).startsWith("javascript:neg.offlinestatus("));
        assertTrue(shadowOf(page.webContent).getLastLoadedUrl().contains("\"exists\":1"));

        // offline mode serves the package's start page
        HashMap<String, Object> on = new HashMap<>();
        on.put("restart", "1");
        // Turns offline mode on with restart set to "1". The waits below expect the navbar and
        // start page to be loaded again from the package.
        act.offlineOnAction(on);
        Cms.await(() -> html(act.actionBar).contains("Offline"));
        shadowOf(act.actionBar).getWebViewClient().onPageFinished(act.actionBar, "file://");
        FrgContent start = current(FrgContent.class);
        Cms.await(() -> html(start.webContent) != null);
        assertTrue(html(start.webContent).contains("Lokalnachrichten (offline)"));
        // Links in the offline start page point into the package under the app's files folder.
        assertTrue(html(start.webContent).contains("file://" + act.getFilesDir().getPath() + "/offline/f_hafen"));

        // the offline start page is the first page: back asks to close the app
        act.onBackPressed();
        // Back on the first page raises the close question as an alert dialog instead of leaving
        // the page.
        assertEquals(act.getString(R.string.close_question), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
