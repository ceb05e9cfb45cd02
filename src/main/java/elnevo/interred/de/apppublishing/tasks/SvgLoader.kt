/*
 * Loader that fetches SVG markup for a list of URLs passed in the Bundle under "data" and returns
 * URL and markup pairs. Each fetched SVG is also written to a content provider cache through
 * SvgContract. Items that are not strings are ignored, and a missing or wrongly typed list gives
 * an empty result.
 */
package elnevo.interred.de.apppublishing.tasks

import android.content.ContentValues
import android.content.Context
import android.os.Bundle

import androidx.loader.content.AsyncTaskLoader

import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.contracts.SvgContract

import java.io.IOException

class SvgLoader(private val mContext: Context, args: Bundle?) :
    AsyncTaskLoader<ArrayList<Pair<String, String>>>(mContext) {

    private val urlList: ArrayList<*>

    init {
        // The list is read once, at construction, so later restarts of this loader reuse the same
        // URLs.
        urlList = if (args != null) {
            args.getSerializable("data") as? ArrayList<*> ?: ArrayList<Any>()
        } else {
            ArrayList<Any>()
        }
    }

    override fun onStartLoading() {
        forceLoad()
        super.onStartLoading()
    }

    override fun loadInBackground(): ArrayList<Pair<String, String>>? {
        val result = ArrayList<Pair<String, String>>()
        // load all svgFiles from mediaObjects
        for (url in urlList) {
            if (url is String) {
                var svg: String
                try {
                    // An IOException skips only that URL; the remaining URLs are still loaded.
                    svg = NetworkUtils.loadSvgStringFromRemote(url)
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    continue
                }

                // Empty markup is neither returned nor cached.
                if (svg != "") {
                    // add to result list
                    result.add(Pair(url, svg))
                    // now insert/update into database cache
                    val values = ContentValues()
                    values.put(SvgContract.SvgEntry.SVG_URL, url)
                    values.put(SvgContract.SvgEntry.SVG_PAYLOAD, svg)
                    // One insert per SVG, run on the loader's background thread right after its
                    // download.
                    mContext.contentResolver.insert(SvgContract.SvgEntry.CONTENT_URI, values)
                }
            }
        }
        return result
    }

}
