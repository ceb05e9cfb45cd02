/*
 * Passes one batched media JSON request to a LiveDataRemoteMediaJson and exposes the
 * ResponseObject result on data.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataRemoteMediaJson

import java.util.ArrayList

import kotlin.Triple

class ViewModelRemoteMediaJson(application: Application) : AndroidViewModel(application)
{
    private val liveData: LiveDataRemoteMediaJson = LiveDataRemoteMediaJson()

    val data: LiveData<ResponseObject> get() = liveData

    /**
     * Each Triple in downloadData holds an Int and two Strings. The whole list goes to the live
     * data in one call, with a single requestMethod for all entries.
     */
    fun loadRemoteMediaJson(requestMethod: String, downloadData: ArrayList<Triple<Int,String, String>>)
    {
        liveData.loadMediaJsonFromRemote(requestMethod, downloadData)
    }
}
