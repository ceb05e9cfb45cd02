/*
 * Room entity for gdpr_info rows, holding nullable headline, main, box and button texts.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on date allows only one row per date string.
 */
@Entity(tableName = "gdpr_info",
indices = [Index(value = ["date"], unique = true)])
data class EntityGDPR (
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    var headline: String?,
    var maintext: String?,
    var boxtext: String?,
    var buttontext: String?,
    var date: String
)
