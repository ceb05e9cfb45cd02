/*
 * Shows the settings list and fills it from remote JSON. onCreateView builds the list and its
 * adapter, then looks up the settings URL in the config content provider. A relative URL is joined
 * to a base URL, and the app-output query parameter is added when it is missing. The URL is then
 * handed to fetchJson, and handleFetchedJson passes the result to the adapter. The adapter is
 * lateinit and is only set when the recycler view is found, so the methods that use it rely on
 * onCreateView having run first.
 */
package elnevo.interred.de.apppublishing.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.adapter.SettingsAdapter
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract

/**
 * The settings fragment
 */
class SettingsFragment : BaseFragment() {

    /**
     * Passed to fetchJson and checked again in handleFetchedJson, so only the response to this
     * fragment's own request reaches the adapter.
     */
    private val DATA_LOADER_ID = 1111234

    /**
     * Holds the [SettingsAdapter]
     */
    private lateinit var settingsAdapter: SettingsAdapter

    /**
     * The title of this fragment.
     */
    private var title: String? = null

    override fun setArguments(args: Bundle?) {
        if (args != null) {
            // A bundle without "title" gives an empty string, and a null bundle leaves the title
            // unchanged.
            this.title = args.getString("title", "")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The adapter is redrawn before the base class handles the result, so settings changed by
        // the returned activity show up.
        settingsAdapter.notifyDataSetChanged()

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun updateData() {
        settingsAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_refactored_fragment, parent, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.settings_recycler_view)
        recyclerView?.let {
            settingsAdapter = SettingsAdapter()
            val llm = LinearLayoutManager(activity)
            recyclerView.layoutManager = llm
            recyclerView.adapter = settingsAdapter

            // The background is built in a pre-draw listener because the recycler view has a width
            // and height only after layout. Removing the listener first makes this run once.
            recyclerView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    recyclerView.viewTreeObserver.removeOnPreDrawListener(this)


                    val options = BitmapFactory.Options()
                    options.inScaled = false
                    val image = ImageLoader.loadImageResource(resources, R.drawable.settings_background)
                    // The image is stretched to the view's exact size, so its aspect ratio is not
                    // kept.
                    val scaledBitmap = Bitmap.createScaledBitmap(image, recyclerView.width, recyclerView.height, true)
                    recyclerView.background = BitmapDrawable(resources, scaledBitmap)

                    return true
                }
            })
        }

        //getting the settings url from the content provider
        val projection = arrayOf("VALUE")
        val selection = "KEY = ?"
        val selectionArgs = arrayOf("settings")

        var settingsUrl: String? = null
        // The config row whose KEY is "settings" holds the URL. If the cursor is empty or null,
        // settingsUrl stays null and settingsUri stays Uri.EMPTY.
        val cursor = activity?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null)
        cursor?.let {
            if (it.count > 0) {
                //reading out the settings url
                cursor.moveToFirst()
                settingsUrl = cursor.getString(cursor.getColumnIndex("VALUE"))
            }

            cursor.close()
        }

        //building full url
        var settingsUri = Uri.EMPTY
        settingsUrl?.let {
            // The prefix check matches both "http" and "https". Any other value counts as relative
            // and is joined to a base URL.
            if (!settingsUrl!!.startsWith("http")) {
                //getting and setting the base url
                var baseUrl = getString(R.string.base_url)
                val projection = arrayOf("VALUE")
                val selection = "KEY = ?"
                val selectionArgs = arrayOf("base")
                val cursor = activity?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null)
                cursor?.let {
                    if (cursor.count > 0) {
                        //reading out the base url
                        cursor.moveToFirst()
                        baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"))
                    }
                    cursor.close()
                }

                //building url
                settingsUri = NetworkUtils.buildNetworkUri(baseUrl, settingsUrl)
            } else {
                //not adding base url to given url
                settingsUri = Uri.parse(settingsUrl)
            }
        }

        // The parameter is appended only when it is absent, so an existing value is kept. For
        // example, "x?a=1" becomes "x?a=1&key=value", where key and value come from the two string
        // resources.
        val navigationPage = settingsUri.getQueryParameter(getString(R.string.server_app_output_param_key))
        if (navigationPage == null) {
            //add the parameter for showing the app mode
            settingsUri = settingsUri.buildUpon().appendQueryParameter(getString(R.string.server_app_output_param_key), getString(R.string.server_app_output_param_value)).build()
        }



        //starting fetching of json data
        fetchJson(settingsUri.toString(), DATA_LOADER_ID, 1, 1, false)

        return view
    }

    override fun handleFetchedJson(url: String?, id: Int, type: Int, data: Any?) {
        // Responses with another id, and data that is not a ResponseObject, are ignored.
        if (id == DATA_LOADER_ID) {
            //handling the fetched data
            if (data is ResponseObject) {
                settingsAdapter.setData(data)
            }
        }
    }

    companion object Factory {

        fun newInstance(title: String): SettingsFragment {
            val args = Bundle()
            args.putString("title", title)
            val fragment = SettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
