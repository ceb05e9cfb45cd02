/*
 * Fetches the region list in the background and publishes it to observers. loadRegions hands this
 * object to AsyncRegionsLoadTask as its result callback, and message turns the delivered list into
 * the LiveData value; each call starts a separate task on a pool owned by the instance.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import androidx.lifecycle.MutableLiveData

import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AsyncRegionsLoadTask
import elnevo.interred.de.apppublishing.utils.database.regions.DatabaseRegions

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LiveDataRegionsLoad: MutableLiveData<ArrayList<RegionData>>(), AsyncRegionsLoadTask.ResultInterface{

    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val KEEP_ALIVE_TIME = 30
    private val mTaskQueue = LinkedBlockingQueue<Runnable>()
    private val mRegionsLoadExecutor = ThreadPoolExecutor(NUMBER_OF_CORES.shr(1), NUMBER_OF_CORES, KEEP_ALIVE_TIME.toLong(), KEEP_ALIVE_TIME_UNIT, mTaskQueue)

    fun loadRegions(url:String, requestMethod:String, databaseRegions:DatabaseRegions?){
        val taskLoadingRegions = AsyncRegionsLoadTask(url, requestMethod, databaseRegions, this)
        taskLoadingRegions.executeOnExecutor(mRegionsLoadExecutor)
    }

    /**
     * Uses setValue, so the task must call this on the main thread; a later result replaces the
     * earlier list.
     */
    override fun message(result: ArrayList<RegionData>) {
        this.setValue(result)
    }

}
