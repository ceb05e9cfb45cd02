/*
 * Room queries over the RessortEntity table, run blocking on the calling thread.
 */
package elnevo.interred.de.apppublishing.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface RessortEntityDao
{
    @Query("DELETE from RessortEntity")
    fun deleteAllEntities()

    @Query("SELECT * FROM RessortEntity")
    fun getAllRessortEntities():List<RessortEntity>

    // An incoming row whose ressortId already exists replaces the stored row instead of failing.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRessortEntities(entitiesList: List<RessortEntity>)

    // Matches the stored row by ressortId; if no row matches, nothing changes.
    @Update
    fun updateOneEntity(entity:RessortEntity)

}
