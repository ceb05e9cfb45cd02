package elnevo.interred.de.apppublishing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import cms.CmsServer;

/**
 * The tests' host part: the CMS stand-in on the port of the app's base_url, and a bounded wait
 * that runs the main looper, where the app's tasks post their results.
 */
public final class Cms {
    /**
     * Must match the app's base_url and the port passed to CmsServer.start below; tests compare
     * URLs against this string, trailing slash included.
     */
    public static final String BASE = "http://localhost:8089/";

    private Cms() {
    }

    /** Starts the stand-in on a copy of the sample content, as registration writes users.json. */
    public static CmsServer start(TemporaryFolder tmp) throws IOException {
        Path from = Paths.get("stubs/cms/content");
        Path to = tmp.newFolder("content").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk lists a directory before its contents, so each folder is copied
                // before its files. The root maps to "to", which already exists, so the exists
                // check skips it.
                Path target = to.resolve(from.relativize(p).toString());
                if (!Files.exists(target)) Files.copy(p, target);
            }
        }
        return CmsServer.start(8089, to.toFile());
    }

    /**
     * Stops the stand-in, then lets the app's background work fail and post its results, so that
     * nothing of this test reaches the main looper of the next one.
     */
    public static void stop(CmsServer cms) {
        cms.stop();
        // Ten rounds of idle plus a 30 ms sleep, about 300 ms in all, give background work time to
        // fail on the closed port and post its results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        // nanoTime is used because it only moves forward, so clock changes cannot stretch or cut
        // the wait.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idle, so results already posted count. await(() -> true) therefore
            // runs the looper exactly once.
            if (done.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that holds on the last
            // round still passes.
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
