package elnevo.interred.de.apppublishing.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RadioButton

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.utils.TrackingManager

import info.hoang8f.android.segmented.SegmentedGroup

class SegmentedGridLayoutFragment : BaseFragment() {

    /**
     * Holding the urls.
     */
    val urls: ArrayList<String> = ArrayList()

    /**
     * Holds the caption for the buttons.
     */
    private val caption: ArrayList<String> = ArrayList()

    /**
     * Holding the grid template.
     */
    private var template: String? = null

    /**
     * Holding the grid type: responsive grid, static grid (dynamic grid), etc.
     */
    private var gridType: String? = null

    /**
     * Holding the grid set, holding the style of the grid.
     */
    var set: String? = null

    /**
     * Holding a container layout.
     */
    var container: LinearLayout? = null

    /**
     * Holding the height for the grid.
     */
    private var heightToUseForCellMeasurement: Int? = null

    /**
     * Holding a boolean indicating whether a ressort filter is activate or not.
     */
    private var ressortFilterActivated = false

    /**
     * Holding the grid fragments for the given view.
     */
    private var arrayWithFragmentsInUse: Array<GridLayoutFragment?>? = null

    /**
     * Setting the arguments for this fragment.
     */
    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)

        //filling the url array with the values
        val object1 = bundle?.getSerializable("URL")
        // Only String entries are copied; any other element type in the list is skipped, and a
        // list under another type leaves urls unchanged.
        if (object1 is ArrayList<*>) {
            urls.clear()
            for (tempUrl in object1) {
                if (tempUrl is String?) {
                    // A null entry passes the String? check, and the cast to String then throws,
                    // so the list must not contain nulls.
                    urls.add(tempUrl as String)
                }
            }
        }

        //filling the caption array with the values
        val object2 = bundle?.getSerializable("caption")
        if (object2 is ArrayList<*>) {
            caption.clear()
            for (tempCaption in object2) {
                if (tempCaption is String?) {
                    caption.add(tempCaption as String)
                }
            }
        }

        //getting the grid type and setting the template
        gridType = bundle?.getString("SOURCE_TYPE", "")
        template = bundle?.getString("template", "")

        set = bundle?.getString("set", "")

        // A missing bundle gives false, so the filter is off unless the key was set.
        ressortFilterActivated = bundle?.getBoolean("ressort_filter", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.segmented_grid_fragment, parent, false)
        val segmentedGroup = view.findViewById<SegmentedGroup>(R.id.segmented_grid_button_group)

        segmentedGroup?.let {
            // Button i loads urls[i] and shows caption[i]; buttons beyond the caption list get a
            // null text, and beyond the url list do nothing on click.
            if (segmentedGroup.childCount > 0) {
                //amount of grids (urls has to be the same as the number of buttons (that amount has to be provided by the child count)
                for (i in 0..segmentedGroup.childCount - 1) {
                    //iterating over the children of the button group
                    val button = segmentedGroup.getChildAt(i) as? RadioButton
                    button?.let {
                        //checking if we use the first element in the row --> check it per default
                        if (i == 0) {
                            button.isChecked = true
                        }

                        //setting the caption
                        button.text = this.caption.getOrNull(i)

                        //setting the onCLickListener
                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // An empty button text is tracked as an empty label.
                                TrackingManager.getInstance().trackEventNew(context, "segmented_grid", "button_click",
                                        button.text?.toString() ?: "", 0)

                                loadData(i)
                            }
                        })
                    }
                }
            }

            //creating the array with the fragments
            arrayWithFragmentsInUse = arrayOfNulls(segmentedGroup.childCount)
        }

        //adding the pre draw listener
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            // Runs once before the first draw, so the view has its final height when the first
            // grid is built.
            override fun onPreDraw(): Boolean {
                //starting the loading of the sub fragments
                loadData(0)

                //removing the listener again
                view.viewTreeObserver.removeOnPreDrawListener(this)

                return true
            }
        })

        return view
    }

    /**
     * This method triggers the creation of the grid fragment.
     */
    private fun loadData(pos: Int) {
        // A position without a url is ignored, which also covers an empty url list.
        if (this.urls.size > pos) {
            //setting the url
            val urlToUse = urls[pos]

            //setting the height to use
            if (heightToUseForCellMeasurement == null) {
                // The height is captured on the first load only, so every grid is measured against
                // the same height even if the view changes later.
                heightToUseForCellMeasurement = view?.height
            }

            //checking if we already have fragment for this view, if not we create it and add it to the array with fragments in use.
            var mFragmentCreatedForButton: GridLayoutFragment? = null
            if (arrayWithFragmentsInUse != null) {
                // Without a segmented group the array stays null, so nothing is cached and each
                // load builds a new fragment.
                mFragmentCreatedForButton = arrayWithFragmentsInUse!![pos]
            }
            // Without a context, resources cannot be read, so no fragment is built and nothing is
            // shown.
            if (mFragmentCreatedForButton == null && context != null) {
                mFragmentCreatedForButton = GridLayoutFragment.newInstance(gridType
                        ?: "", template, set, false, urlToUse, heightToUseForCellMeasurement, true, ressortFilterActivated, resources.configuration.orientation)

                //adding the fragment to the array
                if (arrayWithFragmentsInUse != null) {
                    arrayWithFragmentsInUse!![pos] = mFragmentCreatedForButton
                }
            }

            //adding the fragment
            if (mFragmentCreatedForButton != null) {
                val fragmentManager = childFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // Replace keeps one grid in the container; the cached instance is shown again on a
                // repeat click.
                fragmentTransaction.replace(R.id.segment_grid_fragment_container, mFragmentCreatedForButton).commit()
            }
        }
    }

    /**
     * The bundle keys here must match those read in setArguments.
     */
    companion object Factory {
        fun newInstance(gridType: String, template: String?, set:String?, urls: ArrayList<String>,
                        caption: ArrayList<String>, ressortFilterActivated: Boolean): SegmentedGridLayoutFragment {
            val fragment = SegmentedGridLayoutFragment()

            val bundle = Bundle()
            bundle.putSerializable("URL", urls)
            bundle.putSerializable("caption", caption)
            bundle.putString("SOURCE_TYPE", gridType)
            bundle.putString("template", template)
            bundle.putString("set", set)
            bundle.putBoolean("ressort_filter", ressortFilterActivated)

            fragment.arguments = bundle
            return fragment
        }
    }
}
