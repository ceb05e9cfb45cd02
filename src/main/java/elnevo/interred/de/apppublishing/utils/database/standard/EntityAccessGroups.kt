package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on the id column rejects a second row with the same accessGroupId string. The
 * visible and deactivated flags are stored as integers.
 */
@Entity(tableName = "ACCESS_GROUPS",
    indices = [Index(value = ["id"], unique = true)])
data class EntityAccessGroups(

    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    @ColumnInfo(name = "id")
    var accessGroupId: String,
    var name: String,
    var description: String?,
    var visible: Int,
    var deactivated: Int

)
