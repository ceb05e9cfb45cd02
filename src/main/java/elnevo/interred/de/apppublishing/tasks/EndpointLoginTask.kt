/*
 * Logs a user in against a remote endpoint and stores the outcome. The URL, username and password
 * are taken from the args Bundle at construction. loadInBackground POSTs the trimmed credentials
 * with system and app version strings and fills a LoginResponse from the JSON reply, gathering the
 * granted permissions. On success with a non-empty plenigo id, it saves the user's data and
 * permissions through UserConfigurationManager. Success, failure and missing rights are each
 * tracked through TrackingManager.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.LoginResponse
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class EndpointLoginTask(val c: Context, val args: Bundle?) : AsyncTaskLoader<LoginResponse>(c) {

    var loginUrl: String = ""
    var username: String = ""
    var password: String = ""

    init {
        if (args != null) {
            // A missing key falls back to an empty string; with null args all three fields stay
            // empty.
            this.loginUrl = args.getString("URL", "")
            this.username = args.getString("username", "")
            this.password = args.getString("password", "")
        }

    }

    override fun onStartLoading() {
        // forceLoad keeps no cached result, so each start of the loader sends a fresh login
        // request.
        forceLoad()
        super.onStartLoading()
    }

    override fun loadInBackground(): LoginResponse? {


        val postValues = HashMap<String, String>()
        val responseObject = LoginResponse()

        postValues["username"] = username.trim()
        postValues["password"] = password.trim()
        // For example, SDK level 30 is sent as "ANDROID_30".
        postValues["systemversion"] = "ANDROID_" + Build.VERSION.SDK_INT
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val version = pInfo.versionCode
        // The app name resource is joined to versionCode, so a name "App" with version 12 is sent
        // as "App_12".
        postValues["appversion"] = context.resources.getString(R.string.app_name) + "_" + version
        var response: String? = null

        var firstName: String? = null
        var lastName: String? = null

        var objectResponse: JSONObject? = null
        val permissions = ArrayList<String>()
        try {
            Log.d("JODEVA", "Going to call login in Endpoint Task")
            response = NetworkUtils.loadJsonFromRemote(loginUrl, "POST", false, postValues)
            if (response != null) {
                objectResponse = JSONObject(response)
                // Each field is set only when its key is present; an absent key leaves the
                // LoginResponse value unchanged.
                if (objectResponse.has("success")) {
                    responseObject.success = objectResponse.getBoolean("success")
                }
                if (objectResponse.has("message")) {
                    responseObject.message = objectResponse.getString("message")
                }
                if (objectResponse.has("plenigoid")) {
                    responseObject.plenigoId = objectResponse.getString("plenigoid")
                }
                if (objectResponse.has("firstname")) {
                    firstName = objectResponse.getString("firstname")
                }
                if (objectResponse.has("lastname")) {
                    lastName = objectResponse.getString("lastname")
                }
                if (objectResponse.has("permissions")) {
                    val permissionsJSON = objectResponse.getJSONArray("permissions")
                    val permissionJSONLength = permissionsJSON.length()
                    for (i in 0 until permissionJSONLength) {
                        permissions.add(permissionsJSON.getString(i))
                    }

                    // An empty permissions array sets needsToBeOfferedAbo only when
                    // "user_is_on_blacklist" exists and reads as false; a missing or unreadable
                    // flag leaves it unchanged.
                    if (permissionsJSON.length() == 0) {
                        // check if the user is blacklisted
                        if (objectResponse.has("user_is_on_blacklist")) {
                            var isOnBlackList: Boolean? = null
                            try {
                                isOnBlackList = objectResponse.getBoolean("user_is_on_blacklist")
                            } catch (e: JSONException) {
                            }

                            if (isOnBlackList != null && !isOnBlackList) {
                                responseObject.needsToBeOfferedAbo = true

                            }
                        }
                    }
                }

                if (objectResponse.has("remaining_subscription_days")) {
                    var remainingSubscriptionDays: String? = null
                    try {
                        remainingSubscriptionDays = objectResponse.getString("remaining_subscription_days")
                    } catch (e: JSONException) {
                    }

                    if (remainingSubscriptionDays != null) {
                        // The subscription days ride along in the permission list as a string, for
                        // example "remaining_subscription_days=14".
                        permissions.add("remaining_subscription_days=" + remainingSubscriptionDays)
                    }
                }
            }

        } catch (e2: JSONException) {
            // All three failure kinds set the same message and success false; values parsed before
            // a JSONException stay in responseObject.
            e2.printStackTrace()
            responseObject.message = "Server nicht erreichbar."
            responseObject.success = false
        } catch (e: ServerErrorException) {
            responseObject.message = "Server nicht erreichbar."
            responseObject.success = false
        } catch (e: IOException) {
            e.printStackTrace()
            responseObject.message = "Server nicht erreichbar."
            responseObject.success = false
        }

        // A login is stored only when success is true and a plenigo id came back.
        if (responseObject.success && responseObject.plenigoId != "") {
            TrackingManager.getInstance().trackEventNew(context, "premium", "login_user_successfull", "", 0)
            UserConfigurationManager.setProperty(context, "username_set", username)
            UserConfigurationManager.setProperty(context, "plenigo_id", responseObject.plenigoId)
            UserConfigurationManager.setProperty(context, "first_name", firstName)
            UserConfigurationManager.setProperty(context, "last_name", lastName)
            // The granted groups unlock the drawer's items; the subscription days are no group.
            UserConfigurationManager.addLoginPermission(context, *permissions.filterNot { it.contains("remaining_subscription_days") }.toTypedArray())
            UserConfigurationManager.setValidLogin(context, true)
            // The list still holds the subscription-days entry here, so a reply with only
            // "remaining_subscription_days" is stored and is not tracked as no rights.
            if (permissions.size > 0) {
                UserConfigurationManager.setPropertySerializable(context, "user_selected_permissions", permissions)
            } else {
                TrackingManager.getInstance().trackEventNew(context, "premium", "login_user_no_rights", "", 0)
            }
        } else if (!responseObject.success) {
            TrackingManager.getInstance().trackEventNew(context, "premium", "login_user_failed", "", 0)
        } else {
            // This branch means success with an empty plenigo id: nothing is stored, and a
            // no-rights event is tracked only when no permissions arrived.
            if (permissions.isEmpty()) {
                TrackingManager.getInstance().trackEventNew(context, "premium", "login_user_no_rights", "", 0)
            }

        }

        return responseObject
    }
}
