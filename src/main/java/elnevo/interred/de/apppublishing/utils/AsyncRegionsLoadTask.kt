/*
 * Fetches a region list as JSON on a background thread, turns it into RegionData objects for a
 * listener and mirrors the regions and their permissions into the regions database. The response
 * is read as a "regions" array whose elements are objects keyed by region key. Each key maps to an
 * object holding labels, URLs, a permissions array and a hosts object. Each such region yields one
 * RegionData and one EntityRegionsComplex row, plus one EntityPermissionsForRegionsComplex row per
 * permission, linked to the region by its key. The stored regions are then replaced as a whole,
 * and DatabaseRegions.destroyInstance() is called. onPostExecute hands the list, possibly empty,
 * to the listener on the main thread.
 */
package elnevo.interred.de.apppublishing.utils

import android.os.AsyncTask

import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.database.regions.DatabaseRegions
import elnevo.interred.de.apppublishing.utils.database.regions.EntityPermissionsForRegionsComplex
import elnevo.interred.de.apppublishing.utils.database.regions.EntityRegionsComplex

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class AsyncRegionsLoadTask(
    private val theUrl: String,
    private val requestMethod: String,
    private val databaseRegions: DatabaseRegions?,
    private val listener: ResultInterface
) : AsyncTask<Unit, Unit, ArrayList<RegionData>>() {

    override fun doInBackground(vararg params: Unit?): ArrayList<RegionData> {

        val ret: ArrayList<RegionData> = ArrayList()

        // Stays empty when the request throws, so a network or server error delivers an empty list
        // and leaves the database untouched.
        var result = ""

        try {
            result = NetworkUtils.loadJsonFromRemote(theUrl, requestMethod, false)
        } catch (e: ServerErrorException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (result != "") {
            // A non-empty response that is not valid JSON is treated like one without regions.
            val jsonObject: JSONObject? = try {
                JSONObject(result)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }

            // Without a "regions" key the stored regions are neither cleared nor replaced, and the
            // list stays empty.
            if (jsonObject != null && jsonObject.has("regions")) {

                val persistentRegionsList: ArrayList<EntityRegionsComplex> = ArrayList()
                val persistentPermissionsList: ArrayList<EntityPermissionsForRegionsComplex> =
                    ArrayList()

                val jsonArray = jsonObject.getJSONArray("regions")
                val arraySize = jsonArray.length()

                for (i in 0 until arraySize) {

                    // An array element that is not an object is skipped instead of ending the
                    // loop.
                    val jObject: JSONObject? = try {
                        jsonArray.getJSONObject(i)
                    } catch (e: JSONException) {
                        null
                    }

                    jObject?.let {

                        // One array element may carry several regions, each under its own key; for
                        // example {"north": {...}, "south": {...}} gives two regions.
                        for (regionKey in jObject.keys()) {

                            // A key whose value is not a JSON object is skipped.
                            val regionObject = jObject.optJSONObject(regionKey)

                            regionObject?.let {

                                // optString returns the given fallback for a missing key, so
                                // absent text fields become empty strings instead of throwing.
                                val title = regionObject.optString("label", "")
                                val sublabel = regionObject.optString("sublabel", "")

                                // get the permissions array and add them all to ArrayList as String
                                val permissionList: ArrayList<String> = ArrayList()

                                val permArray = regionObject.optJSONArray("permissions")

                                if (permArray != null && permArray.length() > 0) {

                                    val permArrayLen = permArray.length()

                                    for (p in 0 until permArrayLen) {

                                        // optString without a fallback yields an empty string for
                                        // a missing or null entry, so the let block runs for every
                                        // index; for example ["a", "b"] adds two permissions to
                                        // the region and two permission rows for its key.
                                        val permStringItem = permArray.optString(p)

                                        permStringItem?.let {
                                            permissionList.add(it)
                                            // add entries to permissions table for foreign key-relation here
                                            persistentPermissionsList.add(
                                                EntityPermissionsForRegionsComplex(
                                                    regionKey,
                                                    permStringItem
                                                )
                                            )
                                        }
                                    }
                                }

                                val regionUrl = regionObject.optString("url", "")
                                val kioskUrl = regionObject.optString("kioskUrl", "")
                                val baseUrl = regionObject.optString("baseUrl", "")

                                // build a map containing all available hosts for this region
                                val hostsMap = HashMap<String, String>()
                                val hostsObject = regionObject.optJSONObject("hosts")

                                hostsObject?.let {

                                    for (hostKey in hostsObject.keys()) {

                                        // Each host value is read as a string, so a nested value
                                        // is stored in its string form under the host key.
                                        val mappedObject = hostsObject.optString(hostKey)

                                        mappedObject?.let {
                                            hostsMap[hostKey] = it
                                        }
                                    }

                                }

                                val currSchemeAndHost =
                                    regionObject.optString("currSchemeAndHost", "")
                                val searchUrl = regionObject.optString("searchUrl", "")
                                val authLoginUrl = regionObject.optString("authLoginUrl", "")
                                val authPermissionUrl =
                                    regionObject.optString("authPermissionUrl", "")
                                val authRegisterUrl = regionObject.optString("authRegisterUrl", "")
                                val image = regionObject.optString("image", "")
                                val authProductBuyUrl =
                                    regionObject.optString("authProductBuyUrl", "")
                                // Without an explicit fallback, org.json's optString still gives
                                // an empty string for a missing key.
                                val aboOrderUrl = regionObject.optString("aboOrderUrl")

                                // hosts and currSchemeAndHost go only into RegionData and are not
                                // passed to the stored row below.
                                val regionData = RegionData(
                                    regionKey = regionKey,
                                    regionLabel = title,
                                    regionImage = image,
                                    regionSubLabel = sublabel,
                                    permissions = permissionList,
                                    url = regionUrl,
                                    hosts = hostsMap,
                                    currSchemeAndHost = currSchemeAndHost,
                                    kioskUrl = kioskUrl,
                                    searchUrl = searchUrl,
                                    baseUrl = baseUrl,
                                    authLoginUrl = authLoginUrl,
                                    authPermissionUrl = authPermissionUrl,
                                    authRegisterUrl = authRegisterUrl,
                                    authProductBuyUrl = authProductBuyUrl,
                                    aboOrderUrl = aboOrderUrl
                                )

                                ret.add(regionData)

                                persistentRegionsList.add(
                                    EntityRegionsComplex(
                                        regionKey,
                                        title,
                                        sublabel,
                                        regionUrl,
                                        aboOrderUrl,
                                        baseUrl,
                                        kioskUrl,
                                        searchUrl,
                                        authLoginUrl,
                                        authPermissionUrl,
                                        authRegisterUrl,
                                        authProductBuyUrl,
                                        image
                                    )
                                )
                            }
                        }
                    }
                }

                // Old region rows are deleted even when parsing produced no regions, so an empty
                // "regions" array leaves the region table empty.
                databaseRegions?.regionsDao()?.deleteAllEntityRegions()

                if (persistentRegionsList.isNotEmpty()) {

                    // Region rows are written before the permission rows that refer to them by
                    // region key.
                    databaseRegions?.regionsDao()?.insertEntitiesRegions(persistentRegionsList)

                    if (persistentPermissionsList.isNotEmpty()) {
                        databaseRegions?.regionsDao()
                            ?.insertEntitiesPermissions(persistentPermissionsList)
                    }
                }


                // Called only on the path that writes to the database, after all writes.
                DatabaseRegions.destroyInstance()
            }
        }

        // Regions come back in response order: array elements in sequence and, within one element,
        // the order its keys() iteration yields.
        return ret
    }

    override fun onPostExecute(result: ArrayList<RegionData>) {
        listener.message(result)
    }

    interface ResultInterface {
        fun message(result: ArrayList<RegionData>)
    }
}
