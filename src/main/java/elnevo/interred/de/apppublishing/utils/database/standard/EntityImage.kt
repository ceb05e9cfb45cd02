/*
 * Room table image_cache linking a remote image URL to its local file path and a timestamp.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The timestamp defaults to the time the object is built, and image_url has no unique index.
 */
@Entity(tableName = "image_cache")
data class EntityImage(@PrimaryKey(autoGenerate = true) @ColumnInfo(name ="_id") var id : Int?,
                       @ColumnInfo(name = "image_url") var imageUrl : String,
                       @ColumnInfo(name = "image_local_path") var imageLocalPath : String,
                       @ColumnInfo(name = "timestamp") var date : Date? = Date()
)
