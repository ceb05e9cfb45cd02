/*
 * Loader that downloads several JSON documents, one per request entry, and turns each key of each
 * document into a child DataObjectRefactored whose content URL is that key's value. Each entry is
 * a Triple of type, title and URL; entries whose title contains "_selected" are not fetched and
 * only supply the type for keys marked as selected. onStartLoading forces the load and starts a
 * performance trace. loadInBackground then wraps all children in one parent object inside a
 * ResponseObject.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.exceptions.ServerErrorException
import elnevo.interred.de.apppublishing.utils.NetworkUtils

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * requestMethod is passed unchanged to NetworkUtils for every fetch.
 */
class RemoteMediaJsonRequestTask(
    context: Context,
    private val requestData: ArrayList<Triple<Int, String, String>>,
    private val requestMethod: String
) : AsyncTaskLoader<ResponseObject>(context) {


    private lateinit var trace: Trace


    private val TAG = RemoteJsonRequestTask::class.java.simpleName


    override fun onStartLoading() {
        forceLoad()

        trace = FirebasePerformance.startTrace("JSON_DOWNLOAD")

        super.onStartLoading()
    }


    /**
     *
     * @return ResponseObject
     */
    override fun loadInBackground(): ResponseObject {
        val children = arrayListOf<DataObjectRefactored>()
        // Holds the "_selected" entries so they can be looked up by title when selected keys are
        // typed.
        val dummyRequestData = arrayListOf<Triple<Int, String, String>>()

        // substract dummy values
        val remainingData = ArrayList(requestData)
        val iterator = remainingData.iterator()
        // Entries whose title contains "_selected" are not fetched; they are removed from a
        // local copy of requestData and only supply alternate types below.
        while (iterator.hasNext()) {
            val value = iterator.next()
            if (value.second.contains("_selected")) {
                dummyRequestData.add(value)
                iterator.remove()
            }
        }



        // Failures are handled per entry: a network error, a server error or invalid JSON skips
        // only that entry, so children come only from documents that loaded.
        for (item in remainingData) {
            val type = item.first
            val title = item.second
            val url = item.third

            // load json from remote
            val json = try {
                NetworkUtils.loadJsonFromRemote(url, requestMethod, false)
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            } catch (ex: ServerErrorException) {
                ex.printStackTrace()
                null
            }

            if (json == null) {
                continue
            }

            // generate JSONObject from json string
            val jsonObject = try {
                JSONObject(json)
            } catch (ex: JSONException) {
                Log.e(TAG, "invalid JSON on remote: $url")
                null
            } ?: continue

            // iterate thru every key within jsonObject and add a DataObject
            for (key in jsonObject.keys()) {
                // A value that getString cannot read skips only that key; the other keys of the
                // document are still added.
                val value = try {
                    jsonObject.getString(key)
                } catch (ex: JSONException) {
                    Log.e(TAG, "invalid value in JSONObject: $url, key: $key")
                    null
                } ?: continue

                val obj = DataObjectRefactored().apply {
                    content = DataObjectContentRefactored().also {
                        it.url = value
                    }
                }

                // For entry (5, "news", url) and key "icon_selected", the type becomes that of the
                // entry titled "news_selected", or stays 5 if no such entry exists.
                obj.type = if (key.contains("_selected")) {
                    var newType = type
                    for (subItem in dummyRequestData) {
                        if (subItem.second == "${title}_selected") {
                            newType = subItem.first
                            break
                        }
                    }
                    newType
                } else {
                    type
                }

                // The text is built from the entry title, not the key, so every selected key of
                // "news" gets "news_selected" and every other key gets "news".
                obj.content?.text = "$title${if (key.contains("_selected")) "_selected" else ""}"

                children.add(obj)
            }

        }

        // add all data to result
        val result = ResponseObject().also {
            it.dataObject = DataObjectRefactored().also { data ->
                data.children = children
            }
        }

        return result
    }

}
