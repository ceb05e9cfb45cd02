/*
 * Room row in table svg_cache holding an SVG payload per URL; a null id lets Room generate the
 * key, and timestamp defaults to construction time.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "svg_cache")
data class EntitySvg (
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id")
    var id: Int?,
    @ColumnInfo(name = "svg_url")
    var svgUrl: String,
    @ColumnInfo(name = "svg_payload")
    var svgPayload: String,
    @ColumnInfo(name = "timestamp")
    var date: Date? = Date(),
)
