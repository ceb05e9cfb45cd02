/*
 * Room entity storing string key/value pairs in ADDITIONAL_DATASOURCES.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on KEY allows at most one row per key, so inserting a duplicate key causes a
 * conflict.
 */
@Entity(tableName = "ADDITIONAL_DATASOURCES", indices = [Index(value = ["KEY"], unique = true)])
data class EntityAdditionalDataSources(

    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    @ColumnInfo(name = "KEY")
    var key: String,
    @ColumnInfo(name = "VALUE")
    var value: String

)
