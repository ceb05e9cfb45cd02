package elnevo.interred.de.apppublishing.tasks

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message

import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.JSONParser
import elnevo.interred.de.apppublishing.utils.NetworkUtils

import java.io.IOException

import org.json.JSONException

/**
 * Starts a new Background Task that loads given url as a Json response String and parses returned data into a [ResponseObject]
 *
 * This Task returns a [Bundle] with all necessary parameters set to it, to display the loaded data
 *
 * @param mUrl The URL to load Json from [String]
 * @param preferredRequestMethod Whether to use GET or POST to load data [String]
 * @param postParamPayload HashMap to use as POST payload to add to POST requests as values [HashMap]<[String],[String]>
 * @param handler The [Handler] to use to send [Message]s to to update UI
 * @constructor Create new instance of [AsyncJsonLoaderTask]
 */
class AsyncJsonLoaderTask(
        val mUrl: String,
        private val preferredRequestMethod: String,
        val postParamPayload: HashMap<String, String>,
        val params: HashMap<String, String>,
        val handler: Handler):AsyncTask<String, String, ResponseObject?>() {

    private var mJson = ""

    /**
     * Server errors and malformed JSON are swallowed, so the result is never null: failures give
     * an empty ResponseObject and mJson stays "" when loading failed.
     */
    override fun doInBackground(vararg p0: String): ResponseObject? {
        try {
            mJson = NetworkUtils.loadJsonFromRemote(mUrl, preferredRequestMethod, postParamPayload, false)
        } catch (e:ServerErrorException) {
        } catch (e:IOException) {
        }

        var out: ResponseObject? = ResponseObject()
        try {
            out = JSONParser.transformJsonToDataObject(mJson)
        } catch (e:JSONException) {
        }
        return out
    }

    override fun onPostExecute(result: ResponseObject?) {
        val msg = Message()
        // Because doInBackground never returns null, the 0x233 branch is not reached from this
        // task.
        msg.what = if (result != null) 0x43 else 0x233
        val bundle = Bundle()
        bundle.putString("json", mJson)
        bundle.putString("URL", mUrl)
        bundle.putSerializable("data", result)
        // The extra params map travels back unchanged so the receiver can use it for its popup.
        bundle.putSerializable("popup_data", params)
        msg.data = bundle
        handler.sendMessage(msg)
        super.onPostExecute(result)
    }
}
