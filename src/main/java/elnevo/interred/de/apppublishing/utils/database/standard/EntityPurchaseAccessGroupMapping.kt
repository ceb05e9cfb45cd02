/*
 * Defines a Room row in PURCHASE_ACCESSGROUP_MAPPING pairing an access group id with a region id;
 * no index is declared, so identical pairs can repeat.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "PURCHASE_ACCESSGROUP_MAPPING")
data class EntityPurchaseAccessGroupMapping(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int?,
    @ColumnInfo(name = "accessgroup_id") var accessGroupId: Int,
    @ColumnInfo(name = "region_id") var regionId: Int
)
