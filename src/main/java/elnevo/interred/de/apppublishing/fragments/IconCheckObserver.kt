/*
 * Passes each non-null Int this observer receives to the RecyclerView's adapter, via
 * makeIconCheckVisibleFor, when that adapter is a KioskArchiveAdapter.
 */
package elnevo.interred.de.apppublishing.fragments

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import elnevo.interred.de.apppublishing.adapter.KioskArchiveAdapter

class IconCheckObserver(private val recyclerView: RecyclerView) : Observer<Int> {
    override fun onChanged(value: Int?) {
        value?.let {
            val adapter = recyclerView.adapter
            // A null value, a missing adapter or any other adapter type is silently ignored.
            if (adapter is KioskArchiveAdapter) {
                adapter.makeIconCheckVisibleFor(it)
            }
        }
    }
}
