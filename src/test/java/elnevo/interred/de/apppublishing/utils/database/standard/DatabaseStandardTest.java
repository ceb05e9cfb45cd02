/*
 * Round-trips one offline cache entry through the DAO of the DatabaseStandard singleton: insert,
 * read, update, then the download-time cutoff query and delete.
 */
package elnevo.interred.de.apppublishing.utils.database.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStandardTest {

    @After
    public void tearDown() {
        // Drops the singleton so the next test builds its database anew instead of reusing this
        // test's rows.
        DatabaseStandard.Companion.destroyInstance();
    }

    @Test
    public void storesAndReadsAnOfflineCacheEntry() {
        DaoDatabaseStandard dao = DatabaseStandard.Companion.getInstance(RuntimeEnvironment.getApplication()).databaseDao();
        // On an empty table this returns null; after the update below it returns the stored row.
        assertNull(dao.initialiseDatabase());

        Date released = new Date(1_600_000_000_000L);
        // The last argument, Date(1000L), is the download time that the cutoff checks below
        // compare against.
        dao.insertEntitiesOfflineCache(Collections.singletonList(new EntityOfflineCache(null, "http://h/issue.json",
                "http://h/issue.pdf", "http://h/cover.png", "Title", "Sub", released, "north", "/files/issue.pdf", new Date(1000L))));

        List<EntityOfflineCache> rows = dao.getAllEntityOfflineCache();
        assertEquals(1, rows.size());
        EntityOfflineCache row = rows.get(0);
        assertEquals("http://h/issue.pdf", row.getOfflineUrl());
        assertEquals(released, row.getReleaseDate());

        row.setTitle("Renamed");
        dao.updateOneEntityOfflineCache(row);
        assertEquals("Renamed", dao.initialiseDatabase().getTitle());

        // The cutoff is strict: a row downloaded at the cutoff stays.
        assertEquals(0, dao.getAllEntitiesOfflineCacheOlderThan(1000L).size());
        // With that time at 1000, a cutoff of 1001 lies after it, so the delete removes the one
        // row and returns a count of 1.
        assertEquals(1, dao.deleteAllEntitiesOfflineCacheOlderThan(1001L));
        assertEquals(0, dao.getAllEntityOfflineCache().size());
    }
}
