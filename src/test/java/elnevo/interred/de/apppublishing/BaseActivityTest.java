/*
 * Robolectric test that starts a CMS test server in a temporary folder before each test and stops
 * it afterwards. The test fetches a page through fetchJson, stops the server, fetches the same URL
 * again, and expects the same JSON both times.
 */
package elnevo.interred.de.apppublishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cms.CmsServer;
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelLoadJson;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CmsServer cms;

    /** A screen that keeps what fetchJson hands it: URL, load id, download type, JSON. */
    public static class PageActivity extends BaseActivity {
        /**
         * One entry per callback, with the arguments in their order.
         */
        final List<List<Object>> fetched = new ArrayList<>();

        @Override
        protected void handleFetchedJson(String url, int loadId, int downloadType, Object json) {
            fetched.add(Arrays.asList(url, loadId, downloadType, json));
        }
    }

    @Before
    public void setUp() throws Exception {
        cms = Cms.start(tmp);
    }

    @After
    public void tearDown() {
        // The test stops the server itself and sets cms to null, so it is not stopped twice.
        if (cms != null) cms.stop();
    }

    @Test
    public void fetchJsonDeliversAPageFromTheServerThenFromTheCache() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        String url = Cms.BASE + "seiten/start.json";

        activity.fetchJson(url, 7, 1, ViewModelLoadJson.RETURN_TYPE_STRING, true);
        Cms.await(() -> activity.fetched.size() == 1);
        // The JSON is taken from the entry itself, so the assertion checks URL, load id and
        // download type, and the next line checks the content.
        Object json = activity.fetched.get(0).get(3);
        assertEquals(Arrays.asList(url, 7, 1, json), activity.fetched.get(0));
        assertTrue(String.valueOf(json), String.valueOf(json).contains("\"checksum\""));

        cms.stop();
        cms = null;
        // The server is gone, so this answer, with its own load id and type, must still carry the
        // first JSON.
        activity.fetchJson(url, 8, 0, ViewModelLoadJson.RETURN_TYPE_STRING, true);
        Cms.await(() -> activity.fetched.size() == 2);
        assertEquals(Arrays.asList(url, 8, 0, json), activity.fetched.get(1));
    }
}
