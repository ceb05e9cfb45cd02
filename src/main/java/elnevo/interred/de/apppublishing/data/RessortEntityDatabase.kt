/*
 * Lazily builds one shared Room database stored as ressort.db and exposes its RessortEntity DAO to
 * callers that go through getInstance.
 */
package elnevo.interred.de.apppublishing.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [RessortEntity::class], version = 1, exportSchema = false)
abstract class RessortEntityDatabase:RoomDatabase()
{
    abstract fun ressortEntityDao():RessortEntityDao

    companion object
    {
        // Volatile, so a database built on one thread is seen by the others.
        @Volatile
        private var INSTANCE:RessortEntityDatabase? = null

        fun getInstance(context: Context):RessortEntityDatabase?
        {
            if(INSTANCE == null)
            {
                synchronized(RessortEntityDatabase::class)
                {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from building two databases.
                    if(INSTANCE == null) INSTANCE = Room.databaseBuilder(context, RessortEntityDatabase::class.java, "ressort.db").allowMainThreadQueries().build()
                }
            }

            return INSTANCE
        }

        // Drops the cached reference, so the next getInstance call builds a new database.
        fun destroyInstance()
        {
            INSTANCE = null
        }

    }
}
