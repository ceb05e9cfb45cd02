/*
 * Defines a Room key-value row in REGION_IDS; the unique index on column KEY allows at most one
 * row per key, beside the generated _id.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "REGION_IDS", indices = [Index(value = ["KEY"], unique = true)])
data class EntityRegionId(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int?,
    @ColumnInfo(name = "KEY") var key: String,
    @ColumnInfo(name = "VALUE") var value: String
)
