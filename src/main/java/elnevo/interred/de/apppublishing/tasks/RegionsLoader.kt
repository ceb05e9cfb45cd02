/*
 * Fetches the region list from the URL in the args bundle on a loader background thread, turns
 * each region into a RegionData for the caller, and replaces the stored regions in the local
 * regions database. The response is a JSON object whose "regions" array holds objects keyed by
 * region id, and each keyed value carries labels, URLs, a host map and a permission list. Region
 * rows and permission rows are collected during the parse and written only after it, with the
 * previous regions deleted first. The returned list is empty when the download fails, when the
 * body is not JSON, or when "regions" is absent.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.Context
import android.os.Bundle

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.database.regions.DatabaseRegions
import elnevo.interred.de.apppublishing.utils.database.regions.EntityPermissionsForRegionsComplex
import elnevo.interred.de.apppublishing.utils.database.regions.EntityRegionsComplex

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class RegionsLoader(c: Context, val args: Bundle?) : AsyncTaskLoader<ArrayList<RegionData>?>(c) {
    /**
     * Set from the "URL" entry each time loading starts; it stays empty when there are no args.
     */
    private var theUrl = ""
    override fun onStartLoading() {
        super.onStartLoading()
        if (args != null) {
            theUrl = args.getString("URL", "")
        }
        // forceLoad runs loadInBackground on every start, so each restart fetches the regions and
        // rewrites them again.
        forceLoad()
    }

    override fun loadInBackground(): ArrayList<RegionData>? {
        val regionDataList = ArrayList<RegionData>()
        var responseJson = ""
        try {
            // Failures are logged and leave responseJson empty, so an empty list comes back and
            // the database is left as it was.
            responseJson = NetworkUtils.loadJsonFromRemote(
                theUrl,
                context.getString(R.string.server_preferred_request_method),
                false
            )
        } catch (e: ServerErrorException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (responseJson != "") {
            // A non-JSON body is logged and yields an empty list without touching the database.
            val responseObject = try {
                JSONObject(responseJson)
            } catch (e: JSONException) {
                e.printStackTrace()
                return regionDataList
            }
            // Without a "regions" key, nothing is written and the empty list is returned.
            if (responseObject.has("regions")) {
                //we are going to save all regions to database
                val insertList = ArrayList<EntityRegionsComplex>()
                val insertPermList = ArrayList<EntityPermissionsForRegionsComplex>()

                val regionsArrays = responseObject.getJSONArray("regions")
                val inLength = regionsArrays.length()
                // Example: {"regions":[{"r1":{"label":"A","permissions":["p","q"]}}]} yields one
                // RegionData with id "r1", one region row, and the permission rows ("r1","p") and
                // ("r1","q").
                for (i in 0 until inLength) {
                    // Array elements that are not JSON objects are skipped.
                    val inRegion: JSONObject =
                        try {
                            regionsArrays.getJSONObject(i)
                        } catch (e: JSONException) {
                            null
                        } ?: continue

                    // Each key in an element is a region id, so one element can define several
                    // regions; values that are not objects are skipped.
                    val keys = inRegion.keys()
                    while (keys.hasNext()) {
                        val cKey = keys.next()
                        val tempObject = inRegion.optJSONObject(cKey) ?: continue
                        // Missing string fields become empty strings; optString with no fallback,
                        // as used for aboOrderUrl, also returns an empty string.
                        val region = tempObject.optString("label", "")
                        val sublabel = tempObject.optString("sublabel", "")
                        val permissionsJ = tempObject.optJSONArray("permissions")
                        val permissions = ArrayList<String>()
                        if (permissionsJ != null && permissionsJ.length() > 0) {
                            val jSize = permissionsJ.length()
                            for (j in 0 until jSize) {
                                val cPerm = permissionsJ.optString(j)
                                if (cPerm != null) {
                                    permissions.add(cPerm)
                                    insertPermList.add(
                                        EntityPermissionsForRegionsComplex(cKey, cPerm)
                                    )
                                }
                            }
                        }
                        val url = tempObject.optString("url", "")
                        val kioskUrl = tempObject.optString("kioskUrl", "")
                        val baseUrl = tempObject.optString("baseUrl", "")

                        // Host entries are copied as string pairs, and a missing "hosts" object
                        // gives an empty map.
                        val hostsInJ = tempObject.optJSONObject("hosts")
                        val hosts = HashMap<String, String>()
                        if (hostsInJ != null) {
                            val hKeys = hostsInJ.keys()
                            while (hKeys.hasNext()) {
                                val hKey = hKeys.next()
                                val hUrl = hostsInJ.optString(hKey)
                                if (hUrl !== null) {
                                    hosts[hKey] = hUrl
                                }
                            }
                        }

                        val currSchemeAndHost = tempObject.optString("currSchemeAndHost", "")
                        val searchUrl = tempObject.optString("searchUrl", "")
                        val authLoginUrl = tempObject.optString("authLoginUrl", "")
                        val authPermissionUrl = tempObject.optString("authPermissionUrl", "")
                        val authRegisterUrl = tempObject.optString("authRegisterUrl", "")
                        val image = tempObject.optString("image", "")
                        val authProductBuyUrl = tempObject.optString("authProductBuyUrl", "")
                        val aboOrderUrl = tempObject.optString("aboOrderUrl")
                        // RegionData keeps the permissions and hosts, while the region entity
                        // stores only the flat fields. Permissions go to their own table keyed by
                        // region id, and hosts are not stored in the database.
                        val newRegion =
                            RegionData(
                                cKey,
                                region,
                                image,
                                sublabel,
                                permissions,
                                url,
                                hosts,
                                currSchemeAndHost,
                                kioskUrl,
                                searchUrl,
                                baseUrl,
                                authLoginUrl,
                                authPermissionUrl,
                                authRegisterUrl,
                                authProductBuyUrl,
                                aboOrderUrl
                            )
                        insertList.add(
                            EntityRegionsComplex(
                                cKey,
                                region,
                                sublabel,
                                url,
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
                        regionDataList.add(newRegion)
                    }
                }
                // Old regions are deleted whenever "regions" is present, so an empty array clears
                // the table. Permissions are inserted only together with at least one region.
                DatabaseRegions.getInstance(context)?.regionsDao()?.deleteAllEntityRegions()
                if (insertList.isNotEmpty()) {
                    DatabaseRegions.getInstance(context)?.regionsDao()
                        ?.insertEntitiesRegions(insertList);

                    if (insertPermList.isNotEmpty()) {
                        DatabaseRegions.getInstance(context)?.regionsDao()
                            ?.insertEntitiesPermissions(insertPermList)
                    }
                }
                // Releases the shared database instance once all writes are done.
                DatabaseRegions.destroyInstance()
            }
        }
        return regionDataList
    }
}
