/*
 * Defines a Room row for table search with nullable source type, template and set strings; the set
 * property is stored in column my_set.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search")
data class EntitySearch(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int?,
    @ColumnInfo(name = "source_type") var sourceType: String?,
    var template: String?,
    @ColumnInfo(name = "my_set") var set: String?

)
