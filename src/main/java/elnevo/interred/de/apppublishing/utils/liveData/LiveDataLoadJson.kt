/*
 * Loads JSON in the background and publishes each result Bundle to observers. Callers start a
 * local load, a remote load, or both; each task gets a fresh MyLoadHandler that weakly holds this
 * LiveData and passes the message's Bundle to setTheValue. All tasks share one thread pool owned
 * by the instance, and the remote load is skipped when the device is offline, so no value comes
 * from it then.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.lifecycle.MutableLiveData

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.tasks.AsyncLoadJsonFromRemoteTask
import elnevo.interred.de.apppublishing.tasks.AsyncLoadJsonLocallyTask
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LiveDataLoadJson:MutableLiveData<Bundle>{
    private val mApplicationContext:Context?

    constructor(mApplicationContext: Context?):super() {
        this.mApplicationContext = mApplicationContext
    }

    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val KEEP_ALIVE_TIME = 30
    private val mLocalTaskQueue = LinkedBlockingQueue<Runnable>()
    /**
     * Core size is half the cores and max is all of them, so 8 cores give 4 and 8; with the
     * unbounded queue, tasks beyond 4 busy threads wait instead of growing the pool.
     */
    private val mJsonLocalLoadExecutor = ThreadPoolExecutor(NUMBER_OF_CORES.shr(1), NUMBER_OF_CORES, KEEP_ALIVE_TIME.toLong(), KEEP_ALIVE_TIME_UNIT, mLocalTaskQueue)

    /** Delivers the task results on the main thread, holding the LiveData only weakly. */
    class MyLoadHandler(Parent: LiveDataLoadJson):Handler(){
        val parent:WeakReference<LiveDataLoadJson> = WeakReference(Parent)

        // A message without data, or one arriving after the LiveData was collected, is dropped.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val data = msg?.data
            if(data!=null){
                if(parent.get()!= null)
                    parent.get()!!.setTheValue(data = data)
            }
        }
    }

    fun loadJsonFromRemote(remoteUrl:String, returnType:Int, doChecksumCheck:Boolean, id:Int) {
        if (AppUtils.isNetworkOnline(mApplicationContext)) {
            val loadJsonFromRemoteTask = AsyncLoadJsonFromRemoteTask(MyLoadHandler(this),remoteUrl,mApplicationContext?.contentResolver, returnType, doChecksumCheck, mApplicationContext?.getString(
                R.string.server_preferred_request_method) ?: "", UserConfigurationManager.getTarget(mApplicationContext), id )
            loadJsonFromRemoteTask.executeOnExecutor(mJsonLocalLoadExecutor)
        }
    }

    fun loadJsonLocally(remoteUrl: String, returnType: Int, id: Int){
        val loadJsonFromLocalTask = AsyncLoadJsonLocallyTask(MyLoadHandler(this), remoteUrl,mApplicationContext?.contentResolver, returnType, id)
        loadJsonFromLocalTask.executeOnExecutor(mJsonLocalLoadExecutor)
    }

    /**
     * Local is queued before remote, but with several pool threads they can finish in either
     * order.
     */
    fun loadJsonFromRemoteAndLocally(remoteUrl:String, returnType:Int, doChecksumCheck:Boolean, id:Int) {
        loadJsonLocally(remoteUrl, returnType, id)
        loadJsonFromRemote(remoteUrl, returnType, doChecksumCheck, id)
    }

    /**
     * MyLoadHandler binds to the looper of the thread calling a load method, so loading from the
     * main thread keeps this setValue on the main thread, as LiveData requires.
     */
    fun setTheValue(data: Bundle) {
        this.setValue(data)
    }

}
