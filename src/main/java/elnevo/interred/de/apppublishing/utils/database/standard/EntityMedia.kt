/*
 * Room table media_icons recording each named media file's checksum, type and local path.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on name allows only one row per name.
 */
@Entity(tableName = "media_icons",
        indices = arrayOf(Index(value = arrayOf("name"), unique = true))
)
/**
 * localPath is stored in the column path and may be null, while the other columns use their
 * property names.
 */
data class EntityMedia(@PrimaryKey(autoGenerate = true) @ColumnInfo(name ="_id") var id : Int?,
                       var name : String,
                       var checksum : String,
                       var type : String,
                       @ColumnInfo(name = "path") var localPath : String?)
