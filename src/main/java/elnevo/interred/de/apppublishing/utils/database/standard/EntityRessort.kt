/*
 * Defines a Room key-value row in RESSORTS, stored like REGION_IDS: generated _id, and a unique
 * index on KEY so each key appears once.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "RESSORTS", indices = [Index(value = ["KEY"], unique = true)])
data class EntityRessort(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int?,
    @ColumnInfo(name = "KEY") var key: String,
    @ColumnInfo(name = "VALUE") var value: String

)
