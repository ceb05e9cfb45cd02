/*
 * Renders SVG strings to Drawables off the main thread and publishes each result paired with its
 * integer list. The list travels with the SVG into the task and comes back with the Drawable,
 * letting observers match a result to the request that produced it.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.utils.AsyncRenderSvgStringToBitmapTask

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.Pair

class LiveDataRenderSvgToBitmap: LiveData<Pair<ArrayList<Int>, Drawable>>(), AsyncRenderSvgStringToBitmapTask.SvgMessageInterface{

    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val KEEP_ALIVE_TIME = 10
    private val mTaskQueue = LinkedBlockingQueue<Runnable>()
    private val mSvgRenderExecutor = ThreadPoolExecutor(NUMBER_OF_CORES.shr(1), NUMBER_OF_CORES, KEEP_ALIVE_TIME.toLong(), KEEP_ALIVE_TIME_UNIT, mTaskQueue)

    fun renderPicture(dataPair: Pair<ArrayList<Int>, String>){
        val taskRenderSvgPicture = AsyncRenderSvgStringToBitmapTask(this)
        taskRenderSvgPicture.executeOnExecutor(mSvgRenderExecutor, dataPair)
    }

    override fun message(data: Pair<ArrayList<Int>, Drawable>?) {
        // A null result leaves the last published drawable in place rather than clearing it.
        if(data != null) {
            this@LiveDataRenderSvgToBitmap.setValue(data)
        }
    }

}
