/*
 * Room entity that caches one JSON body per request URL in content_table.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The unique index on request_url keeps one row per URL. The date defaults to the time the object
 * is created and is stored in the timestamp column, which Room can only do through a Date type
 * converter.
 */
@Entity(
    tableName = "content_table",
    indices = [Index(value = ["request_url"], unique = true)]
)
data class EntityContent(

    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    @ColumnInfo(name = "request_url")
    var requestUrl: String,
    var json: String,
    @ColumnInfo(name = "timestamp")
    var date: Date? = Date()

)
