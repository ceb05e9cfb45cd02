/*
 * Loads regions through one LiveDataRegionsLoad and delivers them as ArrayList<RegionData>. The
 * live data is not exposed. Instead, observe and removeObservers forward to it, so callers
 * register with their own LifecycleOwner. loadRegions then pushes new results to those observers.
 */
package elnevo.interred.de.apppublishing.utils.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.database.regions.DatabaseRegions
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataRegionsLoad

import java.util.ArrayList

class ViewModelRegionsLoad(private val mApplication: Application) : AndroidViewModel(mApplication)
{
    private val liveData: LiveDataRegionsLoad = LiveDataRegionsLoad()

    fun observe(lifecycleOwner: LifecycleOwner, observer: Observer<ArrayList<RegionData>>)
    {
        liveData.observe(lifecycleOwner, observer)
    }

    fun removeObservers(lifecycleOwner: LifecycleOwner)
    {
        liveData.removeObservers(lifecycleOwner)
    }

    fun loadRegions(url: String, requestMethod: String)
    {
        // The DatabaseRegions instance is looked up on every call and may be null. It is handed to
        // the live data as is, without a check here.
        val regionsService: DatabaseRegions? = DatabaseRegions.getInstance(mApplication.applicationContext)

        liveData.loadRegions(url, requestMethod, regionsService)
    }
}
