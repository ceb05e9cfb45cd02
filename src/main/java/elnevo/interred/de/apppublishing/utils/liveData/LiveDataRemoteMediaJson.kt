/*
 * Requests media JSON from a server in the background and exposes the response as read-only
 * LiveData. Each loadMediaJsonFromRemote call starts an AsyncRemoteMediaJsonRequestTask with this
 * object as its listener; the task's message callback sets the value, which only works because the
 * class subclasses LiveData.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.AsyncRemoteMediaJsonRequestTask

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.Triple

class LiveDataRemoteMediaJson: LiveData<ResponseObject>(), AsyncRemoteMediaJsonRequestTask.RemoteMediaListener{

    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val KEEP_ALIVE_TIME = 30
    private val mTaskQueue = LinkedBlockingQueue<Runnable>()
    private val mRemoteMediaJsonExecutor = ThreadPoolExecutor(NUMBER_OF_CORES.shr(1), NUMBER_OF_CORES, KEEP_ALIVE_TIME.toLong(), KEEP_ALIVE_TIME_UNIT, mTaskQueue)


    /**
     * Null responses are published too, so observers must handle a null value.
     */
    override fun message(data: ResponseObject?) {
        this.setValue(data)
    }

    fun loadMediaJsonFromRemote(requestMethod: String, requestData: ArrayList<Triple<Int, String, String>>){
        val mediaJsonTask = AsyncRemoteMediaJsonRequestTask(this,requestMethod, requestData)
        mediaJsonTask.executeOnExecutor(mRemoteMediaJsonExecutor, null)
    }

}
