/*
 * Passes SVG text to one LiveDataRenderSvgToBitmap for rendering. The result is exposed on data as
 * a Pair of an image view id list and a Drawable.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application
import android.graphics.drawable.Drawable

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.utils.liveData.LiveDataRenderSvgToBitmap

import java.util.ArrayList

import kotlin.Pair

class ViewModelRenderSvgToBitmap(application: Application) : AndroidViewModel(application)
{
    private val liveData = LiveDataRenderSvgToBitmap()

    val data: LiveData<Pair<ArrayList<Int>, Drawable>> get() = liveData

    fun renderSvgToDrawable(imageViewIdList: ArrayList<Int>, svgString: String)
    {
        // Several image views can share one render: all their ids travel with the SVG text in a
        // single Pair, matching the id list carried in data.
        liveData.renderPicture(Pair(imageViewIdList, svgString))
    }
}
