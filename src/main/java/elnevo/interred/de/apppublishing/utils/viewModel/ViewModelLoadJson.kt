/*
 * Passes JSON load requests to one LiveDataLoadJson. There are three entry points: local, remote,
 * and remote and local together. Each result arrives as a Bundle on data. The returnType and id
 * arguments are passed through unchanged. The constants give the codes for return type and load
 * mode.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import elnevo.interred.de.apppublishing.utils.liveData.LiveDataLoadJson

class ViewModelLoadJson(application: Application) : AndroidViewModel(application)
{
    private val liveData: LiveDataLoadJson = LiveDataLoadJson(application.applicationContext)

    companion object
    {
        // Codes for the returnType argument of the load methods: either a plain String or a
        // ResponseObject.
        const val RETURN_TYPE_STRING: Int = 0
        const val RETURN_TYPE_RESPONSE_OBJECT: Int = 1


        // Codes for the three load modes. Each matches one of the three load methods below, which
        // set their mode by which method is called.
        const val LOAD_TYPE_LOCAL: Int = 0
        const val LOAD_TYPE_REMOTE: Int = 1
        const val LOAD_TYPE_REMOTE_AND_LOCAL: Int = 2
    }

    val data: LiveData<Bundle> get() = liveData

    fun loadJsonFromRemote(url: String, returnType: Int, doChecksumCheck: Boolean, id: Int)
    {
        liveData.loadJsonFromRemote(url, returnType, doChecksumCheck, id)
    }

    fun loadJsonLocally(url: String, returnType: Int, id: Int)
    {
        liveData.loadJsonLocally(url, returnType, id)
    }

    /**
     * Takes the same arguments as the remote load, including the checksum flag. How the two
     * sources are combined is decided by LiveDataLoadJson.
     */
    fun loadJsonFromRemoteAndLocally(url: String, returnType: Int, doChecksumCheck: Boolean, id: Int)
    {
        liveData.loadJsonFromRemoteAndLocally(url, returnType, doChecksumCheck, id)
    }
}
