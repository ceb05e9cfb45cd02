/*
 * Key-value row in Room table URLS; the unique index on KEY makes inserting an existing key a
 * conflict, and a null id is generated.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["KEY"], unique = true)], tableName = "URLS")
data class EntityUrl (
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id")
    var id: Int?,
    @ColumnInfo(name = "KEY")
    var key: String,
    @ColumnInfo(name = "VALUE")
    var value: String
    )
