/*
 * POSTs a purchase request for a product shortcut and a plenigo id to the URL in the args Bundle
 * and passes the server's "success" flag to the listener. The result is false when an argument is
 * missing, the request fails, the body does not parse or the reply has no "success" key. The
 * listener therefore gets true only when the server reports it.
 */
package elnevo.interred.de.apppublishing.tasks

import android.os.AsyncTask
import android.os.Bundle

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.NetworkUtils

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class AsyncTaskBuyProduct(private val listener: BuyProductInterface, private val args: Bundle) : AsyncTask<Void, Void, Boolean>() {

    /**
     * Callback that onPostExecute invokes with the purchase result.
     */
    interface BuyProductInterface {
        fun message(data: Boolean)
    }

    override fun doInBackground(vararg voids: Void): Boolean {
        // Each missing argument returns false before any network call is made.
        val productShortcut = this.args.getString("productshortcut", null) ?: return false
        val url = this.args.getString("URL", null) ?: return false
        val plenigoId = this.args.getString("plenigo_id", null) ?: return false
        val postValues = HashMap<String, String>()
        postValues["productshortcut"] = productShortcut
        // The Bundle key "plenigo_id" is sent under the form name "plenigoid".
        postValues["plenigoid"] = plenigoId
        var jsonString: String? = null
        try {
            jsonString = NetworkUtils.loadJsonFromRemote(url, "POST", false, postValues)
        } catch (e: ServerErrorException) {
        } catch (e: IOException) {
        }

        // A null or unparsable body leaves response null, so the method falls through to false.
        var response: JSONObject? = null
        try {
            if (jsonString != null) response = JSONObject(jsonString)
        } catch (e: JSONException) {
        }

        if (response != null) {
            if (response.has("success")) {
                return response.getBoolean("success")
            }
        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        listener.message(result)
    }
}
