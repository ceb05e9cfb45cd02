/*
 * Room table newsticker_urls storing string key/value pairs, with one row per key.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "newsticker_urls",
        indices = [(Index(value = arrayOf("key"), unique = true))])
/**
 * A null id lets Room generate _id, and key and value use their property names as column names.
 */
data class EntityNewsTickerTargetUrls (@PrimaryKey(autoGenerate = true) @ColumnInfo(name ="_id") var id : Int?,
                                     var key : String,
                                     var value : String)
