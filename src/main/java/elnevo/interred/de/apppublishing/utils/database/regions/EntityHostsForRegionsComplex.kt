package elnevo.interred.de.apppublishing.utils.database.regions

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hosts_for_region")
data class EntityHostsForRegionsComplex(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int?,
    @ColumnInfo(name = "KEY")
    var key: String,
    @ColumnInfo(name = "VALUE")
    var value: String
)
