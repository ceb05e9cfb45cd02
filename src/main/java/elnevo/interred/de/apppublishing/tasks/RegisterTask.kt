/*
 * Loader that posts a user registration form to a server URL and turns the JSON reply into a
 * RegisterResponse. onStartLoading copies the form values from the argument Bundle into the
 * mutable fields and then forces a load, so loadInBackground reads whatever those fields held at
 * that point. The background step adds the Android SDK level and an app name plus version code tag
 * to the form, sends it through NetworkUtils, and reads success and message from the reply.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.RegisterResponse
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class RegisterTask(c: Context, val args: Bundle?) :
    AsyncTaskLoader<RegisterResponse>(c) {

    /**
     * These defaults remain when no Bundle is given; with a Bundle, missing keys become empty
     * strings except the two opt-in flags, which fall back to "false".
     */
    var registerUrl = ""
    var salutation = ""
    var firstname = ""
    var lastname = ""
    var username = ""
    var productshortcut = ""
    var optinPrivacy = "false"
    var optinNewsletter = ""

    override fun onStartLoading() {
        if (args != null) {
            registerUrl = args.getString("URL", "")
            username = args.getString("username", "")
            salutation = args.getString("salutation", "")
            firstname = args.getString("firstname", "")
            lastname = args.getString("lastname", "")
            productshortcut = args.getString("productshortcut", "")
            optinPrivacy = args.getString("optin_privacy", "false")
            optinNewsletter = args.getString("optin_newsletter", "false")
        }
        // The fields must be filled before forceLoad, because the background load reads them and
        // not the Bundle.
        forceLoad()
        super.onStartLoading()
    }

    override fun loadInBackground(): RegisterResponse? {
        val map = HashMap<String, String>()
        var post: String? = ""
        var success = false
        var message = ""

        // add all fields which should be sent as a POST
        map["username"] = username
        map["salutation"] = salutation
        map["firstname"] = firstname
        map["lastname"] = lastname
        map["productshortcut"] = productshortcut
        map["optin_privacy"] = optinPrivacy
        map["optin_newsletter"] = optinNewsletter

        // system version
        val systemversion = "ANDROID_" + Build.VERSION.SDK_INT
        map["systemversion"] = systemversion

        // app version
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        val packageVersionCode: Int = packageManager.getPackageInfo(packageName, 0).versionCode
        // Joins the app_name string and the version code with an underscore, so version code 12
        // produces the app name followed by "_12".
        val appversion = context.resources.getString(R.string.app_name) + "_" + packageVersionCode
        map["appversion"] = appversion

        // Both caught failures leave post empty, which skips parsing and returns success false
        // with an empty message.
        try {
            post =
                NetworkUtils.loadJsonFromRemote(registerUrl, "POST", false, map)
        } catch (ex: ServerErrorException) {
            ex.getRequestCode()
            post = ""
        } catch (ex: IOException) {
            post = ""
        }

        if (post != "") {
            var jsonResult: JSONObject? = null
            try {
                // Unparseable JSON leaves jsonResult null, so success stays false and the message
                // falls back to the technical error text.
                jsonResult = JSONObject(post!!)
            } catch (ex: JSONException) {
            }
            if (jsonResult != null && jsonResult.has("success")) {
                // The stored region selection is cleared whenever the reply has a success key,
                // whether its value is true or false.
                UserConfigurationManager.setPropertySerializable(
                    context,
                    "user_selected_region",
                    null
                )
                success = jsonResult.getBoolean("success")
            }
            // A parsed reply without a message key also gets the technical error text.
            message =
                if (jsonResult != null && jsonResult.has("message")) {
                    jsonResult.getString("message")
                } else {
                    context.getString(R.string.technical_error)
                }
        }
        return RegisterResponse(success, message)
    }

}
