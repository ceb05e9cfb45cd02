/*
 * Room database that holds the region and permission tables in regions.db and hands out one lazily
 * built shared instance.
 */
package elnevo.interred.de.apppublishing.utils.database.regions

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [EntityRegionsComplex::class, EntityPermissionsForRegionsComplex::class],
    version = 1,
    exportSchema = false
)
abstract class DatabaseRegions : RoomDatabase() {

    abstract fun regionsDao(): DaoDatabaseRegions

    companion object {
        /**
         * Volatile lets threads that read outside the lock see the instance once it is written.
         */
        @Volatile
        private var INSTANCE: DatabaseRegions? = null

        fun getInstance(context: Context): DatabaseRegions? {
            // Double-checked locking: the outer check skips the lock after the build, and the
            // inner one stops two threads that both saw null from building twice.
            if (INSTANCE == null) {
                synchronized(DatabaseRegions::class) {
                    // allowMainThreadQueries lets the synchronous DAO calls run on the UI thread.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context,
                        DatabaseRegions::class.java, "regions.db")
                        .allowMainThreadQueries()
                        .build()
                }
            }

            return INSTANCE
        }

        /**
         * Only drops the reference, so the next getInstance builds a new database.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
