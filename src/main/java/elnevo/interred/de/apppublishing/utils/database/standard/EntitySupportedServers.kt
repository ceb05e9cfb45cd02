/*
 * Defines a Room row in SUPPORTED_SERVERS with an optional salt; the unique index on server_adress
 * keeps each server address to one row.
 */
package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "SUPPORTED_SERVERS", indices = [Index(value = ["server_adress"], unique = true)])
data class EntitySupportedServers(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int?,
    @ColumnInfo(name = "server_adress") var serverAddress: String,
    var salt: String?

)
