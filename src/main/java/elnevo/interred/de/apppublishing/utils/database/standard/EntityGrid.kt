/*
 * Room table GRID storing string key/value pairs, with one row per key.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "GRID",
        indices = arrayOf(Index(value = ["KEY"], unique = true)))
/**
 * A null id lets Room assign the next _id on insert.
 */
data class EntityGrid(
        @PrimaryKey(autoGenerate = true)@ColumnInfo(name = "_id") var id : Int?,
        @ColumnInfo(name = "KEY")var key : String,
        @ColumnInfo(name = "VALUE")var value : String){
}
