package elnevo.interred.de.apppublishing.utils

import android.os.AsyncTask
import android.util.Log

import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.tasks.RemoteJsonRequestTask

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Loads the JSON for each non-"_selected" request entry and turns every key/value in it into a
 * child object, wrapped in one ResponseObject.
 */
class AsyncRemoteMediaJsonRequestTask(
    private val listener: RemoteMediaListener,
    private val requestMethod: String,
    private val requestData: ArrayList<Triple<Int, String, String>>  // Triple<contentType, headline, url>
) : AsyncTask<Unit, Any?, ResponseObject>() {

    /**
     * The tag is taken from RemoteJsonRequestTask, so log lines appear under that class name.
     */
    private val TAG = RemoteJsonRequestTask::class.java.simpleName

    /**
     * Started in onPreExecute but never stopped in this class.
     */
    private var trace: Trace? = null

    override fun onPreExecute() {
        trace = FirebasePerformance.startTrace("JSON_DOWNLOAD")
    }

    override fun doInBackground(vararg params: Unit?): ResponseObject {

        // the DataObjectRefactored-list returned as children of the response
        val incomingData = ArrayList<DataObjectRefactored>()

        // create a list of entries containing the label "_selected" and remove
        // them from the original requestData-list

        val itemsWithValueSelected: ArrayList<Triple<Int, String, String>> = ArrayList()
        // Removes "_selected" entries from the list the caller passed in, so that list is changed
        // after execution.
        val iterator = requestData.iterator()

        // Example: [(1,"News",u1), (2,"News_selected",u2)] leaves only (1,"News",u1) to request;
        // (2,...) is kept for type overrides.
        while (iterator.hasNext()){
            val item = iterator.next()
            if (item.second.contains("_selected")){
                itemsWithValueSelected.add(item)
                iterator.remove()
            }
        }

        // iterate over all entries in remaining requestData-list and make a request for each
        requestData.forEach {
            val cType = it.first
            val headline = it.second
            val firstResponseUrl = it.third

            // get the JSON-response for this entry
            val firstResponseJson: String? = try {
                // A failed request skips this entry; the other entries are still loaded.
                NetworkUtils.loadJsonFromRemote(firstResponseUrl, requestMethod, false)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: ServerErrorException) {
                e.printStackTrace()
                null
            }

            // if the response is valid, parse it into a JSON-OBJECT, else leave
            if (firstResponseJson != null) {

                val secondResponseJsonObject: JSONObject? = try {
                    JSONObject(firstResponseJson)
                } catch (e: JSONException) {
                    Log.e(TAG, "invalid JSON on remote: $firstResponseUrl")
                    null
                }

                // if the json-object is valid, iterate over its keys and
                // create a DataObjectRefactored for every value
                secondResponseJsonObject?.let {

                    for (k in secondResponseJsonObject.keys()) {

                        // get the value for this key
                        val secondResponseValue: String? = try {
                            // getString also turns numbers and booleans into strings; only a null
                            // value lands in the catch.
                            secondResponseJsonObject.getString(k)
                        } catch (e: JSONException) {
                            Log.e(
                                TAG,
                                "invalid value in JSONObject: $firstResponseUrl, key: $k"
                            )
                            null
                        }

                        secondResponseValue?.let {
                            val newChild = DataObjectRefactored()
                            newChild.content = DataObjectContentRefactored()
                            newChild.content?.url = secondResponseValue
                            var type = cType

                            // override selected type based on list of selected tab
                            if (k.contains("_selected")){
                                for (elem in itemsWithValueSelected){
                                    if (elem.second == headline + "_selected"){
                                        type = elem.first
                                        break
                                    }
                                }
                            }

                            newChild.type = type
                            // The "_selected" suffix is added back to the text so receivers can
                            // tell selected children from plain ones.
                            newChild.content?.text = "$headline${if (k.contains("_selected")) "_selected" else ""}"
                            incomingData.add(newChild)
                        }
                    }
                }
            }
        }

        // wrap the collected children in a dummy ResponseObject

        val dummyJSONResponse = ResponseObject()
        dummyJSONResponse.dataObject = DataObjectRefactored()
        // The result always has a data object; when every request fails its children list is
        // simply empty.
        dummyJSONResponse.dataObject!!.children = incomingData

        return dummyJSONResponse
    }

    override fun onPostExecute(result: ResponseObject?) {
        listener.message(result)
    }

    interface RemoteMediaListener {
        fun message(data: ResponseObject?)
    }
}
