/*
 * Shows a single region entry, a label and a sublabel taken from a RegionData passed in the
 * arguments. newInstance puts the data in the bundle as a Serializable, setArguments reads it back
 * into data, and onCreateView writes its fields into the inflated item layout.
 */
package elnevo.interred.de.apppublishing.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.RegionData

class RegionPickerFragment : BaseFragment() {
    /**
     * Assigned only when the arguments hold a RegionData; onCreateView reads it, so the fragment
     * must be created with such arguments or Kotlin throws UninitializedPropertyAccessException
     * there.
     */
    private lateinit var data : RegionData
    companion object Factory {
        fun newInstance(data:RegionData) :RegionPickerFragment {
            val bundle = Bundle().apply {
                putSerializable("data",data)
            }
            return RegionPickerFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun setArguments(args: Bundle?) {
        val localData = args?.getSerializable("data")
        // A bundle without the key, or with another type under it, leaves data unassigned instead
        // of failing here.
        if (localData != null && localData is RegionData) {
            data = localData
        }
        super.setArguments(args)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
      val rootView =   inflater.inflate(R.layout.region_picker_single_item,parent,false)
        rootView?.findViewById<ImageView>(R.id.region_item_image)?.apply {

        }
        rootView?.findViewById<TextView>(R.id.region_item_label)?.apply {
            text = data.regionLabel

        }
        rootView?.findViewById<TextView>(R.id.region_item_sublabel)?.apply {
            text = data.regionSubLabel

        }
        return rootView
    }

}
