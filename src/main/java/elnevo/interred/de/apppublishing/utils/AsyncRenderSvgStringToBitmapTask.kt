/*
 * Parses an SVG string off the main thread, renders it to a PictureDrawable and gives the listener
 * that drawable paired with the caller's index list. The listener runs on the UI thread. The index
 * list passes through unchanged so the listener can place the result. A parse error or missing
 * input gives the listener null.
 */
package elnevo.interred.de.apppublishing.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.os.AsyncTask

import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

class AsyncRenderSvgStringToBitmapTask constructor(private val svgMessageListener: SvgMessageInterface) :
    AsyncTask<Pair<ArrayList<Int>, String>, Void, Pair<ArrayList<Int>, Drawable>?>() {

    override fun doInBackground(vararg data: Pair<ArrayList<Int>, String>?): Pair<ArrayList<Int>, Drawable>? {

        if (data.isEmpty()) return null
        // Only the first pair is used, and any later pairs given to execute are ignored.
        val pair = data[0] ?: return null
        val indexList = pair.first
        val svgString = pair.second

        val svg = try {
            SVG.getFromString(svgString)
        } catch (e: SVGParseException) {
            e.printStackTrace()
            null
        }

        return if (svg != null) {
            val picture = svg.renderToPicture()
            val pictureDrawable = PictureDrawable(picture)
            Pair(indexList, pictureDrawable)
        } else
            null
    }

    override fun onPostExecute(result: Pair<ArrayList<Int>, Drawable>?) {
        svgMessageListener.message(result)
    }

    interface SvgMessageInterface {

        fun message(data: Pair<ArrayList<Int>, Drawable>?)
    }
}
