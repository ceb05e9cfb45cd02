/*
 * Process-wide singleton holding one LiveDataBuyProduct, so purchase requests and results from
 * anywhere reach the same observers.
 */
package elnevo.interred.de.apppublishing.utils.liveData

import android.os.Bundle

object AccessorLiveDataBuyProduct {

    val data : LiveDataBuyProduct = LiveDataBuyProduct()

    fun buyProduct(args : Bundle) {
        data.buyProduct(args)
    }

    fun setResult(result : Boolean) {
        data.setResult(result)
    }
}
