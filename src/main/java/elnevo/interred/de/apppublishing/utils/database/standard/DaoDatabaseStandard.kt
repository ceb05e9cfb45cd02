/*
 * Room generates the implementation of this data-access interface. Its queries read the image,
 * content and document caches, insert or replace PDF and cache rows, update one cache row, and
 * list or delete cache rows downloaded before a given time.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DaoDatabaseStandard {

    @Query("SELECT * FROM image_cache")
    fun getAllEntitiesImage(): List<EntityImage>

    @Query("SELECT * FROM content_table")
    fun getAllEntitiesContent(): List<EntityContent>

    @Query("SELECT * FROM document_cache")
    fun getAllEntityOfflineCache(): List<EntityOfflineCache>

    /**
     * Reads at most one document_cache row.
     */
    @Query("SELECT * FROM document_cache LIMIT 1")
    fun initialiseDatabase(): EntityOfflineCache

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntityPdf(entitiesList: List<EntityPdf>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntitiesOfflineCache(entitiesList: List<EntityOfflineCache>)

    @Update
    fun updateOneEntityOfflineCache(entity: EntityOfflineCache)

    /**
     * Both this query and the delete below use a strict comparison, so a row whose download_date
     * equals dateLong is neither listed nor removed. The delete returns how many rows it removed.
     */
    @Query("SELECT * FROM document_cache WHERE download_date < :dateLong")
    fun getAllEntitiesOfflineCacheOlderThan(dateLong: Long): List<EntityOfflineCache>

    @Query("DELETE FROM document_cache WHERE download_date < :dateLong")
    fun deleteAllEntitiesOfflineCacheOlderThan(dateLong: Long): Int

}
