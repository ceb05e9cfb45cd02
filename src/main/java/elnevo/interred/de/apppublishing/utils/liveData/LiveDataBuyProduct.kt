/*
 * LiveData reporting purchase state as an Int code: buyProduct starts an AsyncTaskBuyProduct with
 * this object as callback, whose message result becomes 0 or 1, while setResult emits 2 or 3.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.os.Bundle
import androidx.lifecycle.LiveData
import elnevo.interred.de.apppublishing.tasks.AsyncTaskBuyProduct

class LiveDataBuyProduct : LiveData<Int>(), AsyncTaskBuyProduct.BuyProductInterface {

    companion object {
        var PERMISSIONS_FETCHED = 2
            private set
        var PERMISSIONS_FETCHED_ERROR = 3
            private set
        val PERMISSION_ADDED = 0
        var PERMISSION_ADDED_ERROR = 1
            private set
    }

    fun buyProduct(args: Bundle) {
        AsyncTaskBuyProduct(this,args).execute()
    }

    /**
     * Assigning value is only allowed on the main thread, so callers must be on it.
     */
    fun setResult(result : Boolean) {
        value = if(result) {
            PERMISSIONS_FETCHED
        } else {
            PERMISSIONS_FETCHED_ERROR
        }
    }

    override fun message(data: Boolean) {
        value = if(data) {
            PERMISSION_ADDED
        } else {
            PERMISSION_ADDED_ERROR
        }
    }
}
