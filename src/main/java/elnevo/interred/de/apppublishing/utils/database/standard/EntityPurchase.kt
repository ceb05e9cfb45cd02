package elnevo.interred.de.apppublishing.utils.database.standard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index is on column id, which holds purchaseId, so each purchase string fits at most
 * one row.
 */
@Entity(tableName = "PURCHASES", indices = [Index(value = ["id"], unique = true)])
data class EntityPurchase(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int?,
    @ColumnInfo(name = "id") var purchaseId: String,
    var name: String,
    var duration: Int?,
    var description: String?,
    var visible: Int?,
    var deactivated: Int?

)
