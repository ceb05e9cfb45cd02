/*
 * Reads JSON cached in a content provider for one remote URL on a background thread and posts it
 * to a Handler. doInBackground queries for rows whose request URL equals remoteUrl and takes the
 * first match. When returnType is 1, it turns that JSON into a data object. onPostExecute then
 * puts the result, the URL, the load id and download_type 0 into one Message bundle.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.ContentResolver
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message

import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.JSONParser
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract

import java.io.Serializable

class AsyncLoadJsonLocallyTask(private val handler: Handler, private val remoteUrl: String, private val contentResolver: ContentResolver?, private val returnType: Int, private val id: Int) : AsyncTask<String, Void, Any?>() {

    override fun doInBackground(vararg strings: String): Any? {
        var ret: Any? = null
        // With no resolver the result stays null, so the message carries no "json" entry.
        if (contentResolver != null) {
            ret = null
            val cursor = contentResolver.query(ContentContract.ContentData.CONTENT_URI, arrayOf(ContentContract.ContentData.JSON_CONTENT), ContentContract.ContentData.REQUEST_URL + " = ?", arrayOf(remoteUrl), null)
            // Only the first matching row is read; an empty or null cursor leaves ret null and
            // skips parsing.
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex(ContentContract.ContentData.JSON_CONTENT))
            }
            cursor?.close()
            if (ret != null) {
                // return type 1 requests a parsed data object instead of the raw JSON
                if (returnType == 1) {
                    ret = JSONParser.transformJsonToDataObject(ret!!.toString())
                }
            }
        }
        return ret
    }

    override fun onPostExecute(uncastedRet: Any?) {
        val responseMessage = Message()
        val messageBundle = Bundle()
        // A String goes under "json" as a string and a ResponseObject as a Serializable under the
        // same key; any other result, including null, adds no "json" entry.
        if (uncastedRet is String) messageBundle.putString("json", uncastedRet)
        else if (uncastedRet is ResponseObject) messageBundle.putSerializable("json", uncastedRet as Serializable?)
        messageBundle.putInt("download_type", 0)
        messageBundle.putString("URL", remoteUrl)
        messageBundle.putInt("load_id", id)
        responseMessage.data = messageBundle
        handler.sendMessage(responseMessage)
    }

}
