/*
 * Room data-access interface for the region table and its permissions table. Every call runs
 * synchronously: bulk insert that replaces a row on key conflict, read all or one, and delete all.
 */
package elnevo.interred.de.apppublishing.utils.database.regions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DaoDatabaseRegions {

    //EntityRegionsComplex
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntitiesRegions(entitiesList: MutableList<EntityRegionsComplex>)

    @Query("SELECT * FROM region")
    fun getAllEntityRegions(): List<EntityRegionsComplex>

    @Query("SELECT * FROM region WHERE region_key=:region_key")
    fun getOneEntityRegion(region_key: String): EntityRegionsComplex

    /**
     * Permission rows declare a CASCADE foreign key on region_key, so where foreign keys are
     * enforced this delete reaches them too.
     */
    @Query("DELETE FROM region")
    fun deleteAllEntityRegions()

    //EntityPermissionsForRegionsComplex
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEntitiesPermissions(entitiesList: List<EntityPermissionsForRegionsComplex>)

    /**
     * The query has no ORDER BY, so rows come back in no defined order.
     */
    @Query("SELECT * FROM permissions_for_region")
    fun getAllEntityPermissions(): MutableList<EntityPermissionsForRegionsComplex?>

    @Query("DELETE FROM permissions_for_region")
    fun deleteAllEntityPermissions(): Unit
}
