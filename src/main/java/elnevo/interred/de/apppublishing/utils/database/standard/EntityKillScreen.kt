/*
 * Room table kill_screen holding a version string, link URL, title and text, plus two flags, all
 * nullable.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * link_active and deactivate_app are stored as Int, not Boolean, and version takes its property
 * name as its column name.
 */
@Entity(tableName = "kill_screen")
data class EntityKillScreen(@PrimaryKey(autoGenerate = true) @ColumnInfo(name ="_id") var id : Int?,
                            var version : String?,
                            @ColumnInfo(name = "link_url") var linkUrl : String?,
                            @ColumnInfo(name = "link_title") var linkTitle : String?,
                            @ColumnInfo(name = "link_text") var linkText : String?,
                            @ColumnInfo(name = "link_active") var linkActive : Int?,
                            @ColumnInfo(name = "deactivate_app") var deactivateApp : Int?
)
