/*
 * Room row that links one region to one permission key in permissions_for_region.
 */
package elnevo.interred.de.apppublishing.utils.database.regions

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * The composite key lets a permission appear once per region but repeat across regions. The
 * foreign key requires region_key to name a region row and deletes these rows along with it.
 */
@Entity(
    tableName = "permissions_for_region",
    foreignKeys = [
        ForeignKey(
            entity = EntityRegionsComplex::class,
            parentColumns = ["region_key"],
            childColumns = ["region_key"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    primaryKeys = ["region_key", "permission_key"]
)
data class EntityPermissionsForRegionsComplex(
    @ColumnInfo(name = "region_key")
    var regionKey: String,
    @ColumnInfo(name = "permission_key")
    var permissionKey: String
)
