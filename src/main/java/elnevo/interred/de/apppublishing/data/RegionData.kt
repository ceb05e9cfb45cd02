/*
 * Bundles one region's display labels, permissions and endpoint URLs into a single Serializable
 * value.
 */
package elnevo.interred.de.apppublishing.data

import java.io.Serializable

/**
 * As a data class, equality and hashCode compare all sixteen fields, including the mutable
 * permissions list and hosts map.
 */
data class RegionData(
    val regionKey: String,
    val regionLabel: String,
    val regionImage: String,
    val regionSubLabel: String,
    val permissions: ArrayList<String>,
    val url : String,
    val hosts : HashMap<String,String>,
    val currSchemeAndHost : String,
    val kioskUrl: String,
    val searchUrl: String,
    val baseUrl: String,
    val authLoginUrl: String,
    val authPermissionUrl: String,
    val authRegisterUrl: String,
    val authProductBuyUrl: String,
    val aboOrderUrl: String
) : Serializable
