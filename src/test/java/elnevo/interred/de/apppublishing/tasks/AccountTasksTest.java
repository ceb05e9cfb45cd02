/*
 * Runs the app's login, registration and purchase code against a local server that setUp starts
 * for each test from a fresh temporary folder and tearDown stops. The loader-based tasks are
 * driven by load, which starts a loader directly and waits for its first non-null result, so no
 * LoaderManager or activity is involved. Login results are checked through
 * UserConfigurationManager, using the same Robolectric application the tasks write to. The
 * purchase test instead listens to the AccessorLiveDataBuyProduct singleton.
 */
package elnevo.interred.de.apppublishing.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cms.CmsServer;
import elnevo.interred.de.apppublishing.Cms;
import elnevo.interred.de.apppublishing.data.LoginResponse;
import elnevo.interred.de.apppublishing.data.RegisterResponse;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataBuyProduct;
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataBuyProduct;

/** Login, registration and purchase, as their loaders and tasks run against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One Robolectric application per test. The tasks store the logged-in user through it, and the
     * assertions read the user back from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private CmsServer cms;

    @Before
    public void setUp() throws Exception {
        cms = Cms.start(tmp);
    }

    @After
    public void tearDown() {
        if (cms != null) cms.stop();
    }

    /** Starts the loader as a LoaderManager does and waits for its result. */
    private static <T> T load(Loader<T> loader) {
        // Holds the loader's delivery for the wait below. Only a non-null value ends the wait.
        AtomicReference<T> result = new AtomicReference<>();
        loader.registerListener(0, (l, data) -> result.set(data));
        // Registering the listener alone delivers nothing; loading begins only here.
        loader.startLoading();
        Cms.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Builds the task arguments: "URL" is Cms.BASE plus the path, followed by alternating keys and
     * values. For example, args("auth/login", "username", "u", "password", "p") gives URL,
     * username and password. An odd number of pair strings throws at pairs[i + 1].
     */
    private static Bundle args(String path, String... pairs) {
        Bundle args = new Bundle();
        args.putString("URL", Cms.BASE + path);
        for (int i = 0; i < pairs.length; i += 2) args.putString(pairs[i], pairs[i + 1]);
        return args;
    }

    @Test
    public void endpointLoginStoresTheUserAndRefusesAWrongPassword() {
        LoginResponse refused = load(new EndpointLoginTask(app, args("auth/login", "username", "anna@example.org", "password", "falsch")));
        assertFalse(refused.getSuccess());
        // A refused login leaves the id property at its default, the empty string passed here.
        assertEquals("", UserConfigurationManager.getProperty(app, "plenigo_id", ""));

        LoginResponse accepted = load(new EndpointLoginTask(app, args("auth/login", "username", "anna@example.org", "password", "lesen123")));
        assertTrue(accepted.getSuccess());
        assertEquals("p-1001", UserConfigurationManager.getProperty(app, "plenigo_id", ""));
        assertEquals("anna@example.org", UserConfigurationManager.getProperty(app, "username_set", ""));
        // Permissions are stored as a serializable list, which must hold the group this user has.
        assertTrue(((List<?>) UserConfigurationManager.getPropertySerializable(app, "user_selected_permissions")).contains("ag_digital"));

        // With the server out of reach, the login fails with a message instead of crashing.
        cms.stop();
        // Cleared so tearDown does not stop the server a second time.
        cms = null;
        LoginResponse unreachable = load(new EndpointLoginTask(app, args("auth/login", "username", "anna@example.org", "password", "lesen123")));
        assertFalse(unreachable.getSuccess());
        // No server answers here, so the message comes from the app, not the server.
        assertEquals("Server nicht erreichbar.", unreachable.getMessage());
    }

    @Test
    public void registrationIsAccepted() {
        RegisterResponse response = load(new RegisterTask(app, args("auth/register",
                "username", "neu@example.org", "firstname", "Nora", "optin_privacy", "true")));
        // The server's message is the assertion text. A refusal (no "@", optin_privacy not "true",
        // or an address already registered) therefore shows its reason.
        assertTrue(response.getMessage(), response.getSuccess());
    }

    @Test
    public void productPurchaseAnswersUnpaid() {
        List<Integer> results = new ArrayList<>();
        Observer<Integer> observer = results::add;
        // The LiveData belongs to a singleton that outlives this test; observeForever needs no
        // lifecycle owner.
        AccessorLiveDataBuyProduct.INSTANCE.getData().observeForever(observer);
        // A LiveData that already holds a value hands it to a new observer at once. Clearing drops
        // that value so only the answer to this purchase counts.
        results.clear();

        // The server answers auth/buy with status 402 and success false for every product.
        AccessorLiveDataBuyProduct.INSTANCE.buyProduct(args("auth/buy", "productshortcut", "abo_monat", "plenigo_id", "p-1001"));
        Cms.await(() -> !results.isEmpty());

        // Removed before asserting, so the singleton keeps no observer from this test even when
        // the assertion fails.
        AccessorLiveDataBuyProduct.INSTANCE.getData().removeObserver(observer);
        assertEquals(LiveDataBuyProduct.Companion.getPERMISSION_ADDED_ERROR(), (int) results.get(0));
    }
}
