/*
 * Room row for the region table: one region keyed by region_key, with its display labels and its
 * service URLs.
 */
package elnevo.interred.de.apppublishing.utils.database.regions

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "region")
data class EntityRegionsComplex(
    @PrimaryKey
    @ColumnInfo(name = "region_key")
    var regionKey: String,
    var label: String?,
    var sublabel: String?,
    var url: String?,
    @ColumnInfo(name = "abo_order_url")
    var aboOrderUrl: String?,
    @ColumnInfo(name = "base_url")
    var baseUrl: String?,
    @ColumnInfo(name = "kiosk_url")
    var kioskUrl: String?,
    @ColumnInfo(name = "search_url")
    var searchUrl: String?,
    @ColumnInfo(name = "auth_login_url")
    var authLoginUrl: String?,
    @ColumnInfo(name = "auth_permission_url")
    var authPermissionUrl: String?,
    @ColumnInfo(name = "auth_register_url")
    var authRegisterUrl: String?,
    @ColumnInfo(name = "auth_product_buy_url")
    var authProductBuyUrl: String?,
    @ColumnInfo(name = "image_url")
    var imageUrl: String?
)
