/*
 * Makes a PDF available at a local path and publishes a Bundle holding its URL and local path. If
 * the file already exists the Bundle is set at once; otherwise an AsyncSinglePdfLoader gets the
 * Bundle and a LoadHandler, which republishes the Bundle carried by the task's message.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.lifecycle.MutableLiveData

import elnevo.interred.de.apppublishing.tasks.AsyncSinglePdfLoader

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PdfLiveData: MutableLiveData<Bundle>() {

    private val numberOfCores = Runtime.getRuntime().availableProcessors()
    private val keepAliveTimeUnit = TimeUnit.SECONDS
    private val keepAliveTime = 30
    private val mLocalTaskQueue = LinkedBlockingQueue<Runnable>()
    /**
     * allowCoreThreadTimeOut lets even core threads end after 30 idle seconds, so the pool holds
     * no threads between downloads.
     */
    private val mJsonLocalLoadExecutor = ThreadPoolExecutor(numberOfCores.shr(1), numberOfCores, keepAliveTime.toLong(), keepAliveTimeUnit, mLocalTaskQueue).apply { allowCoreThreadTimeOut(true) }

    fun loadPdfFromRemote(url: String, localPath: String){
        val file = File(localPath)
        val bundle = Bundle()
        bundle.putString("URL", url)
        bundle.putString("localpath", localPath)
        // Setting the value directly requires the caller to be on the main thread.
        if(file.exists()){
            setValue(bundle)
        }
        else{
            val loadTask = AsyncSinglePdfLoader(LoadHandler(this))
            loadTask.executeOnExecutor(mJsonLocalLoadExecutor, bundle)
        }

    }

    class LoadHandler(Parent:PdfLiveData): Handler(){
        private val parent:WeakReference<PdfLiveData> = WeakReference(Parent)

        override fun handleMessage(msg: Message?) {
            if(msg != null){
                // Only this message code is forwarded; any other message, or one without data,
                // publishes nothing.
                if(msg.what == 0x43){//67
                    val bundle = msg.data
                    if(bundle != null){
                        parent.get()?.setValue(bundle)
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

}
