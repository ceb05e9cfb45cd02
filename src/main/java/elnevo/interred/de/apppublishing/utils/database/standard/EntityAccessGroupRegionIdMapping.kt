/*
 * Room entity for ACCESSGROUP_REGIONID_MAPPING, where each row pairs one access group id with one
 * region id.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ACCESSGROUP_REGIONID_MAPPING")
data class EntityAccessGroupRegionIdMapping(

    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    @ColumnInfo(name = "accessgroup_id")
    var accessGroupId: Int,
    @ColumnInfo(name = "region_id")
    var regionId: Int
)
