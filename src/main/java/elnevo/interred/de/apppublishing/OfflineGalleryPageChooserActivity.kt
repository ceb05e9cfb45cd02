/*
 * Shows an issue's pages in a scaling cover-flow carousel and returns the chosen page index to the
 * caller. On create it takes a URL from saved state or the launching intent and requests JSON via
 * fetchJson, and handleFetchedJson fills a full page list plus a ressort list. Two radio buttons
 * switch the adapter between these lists, recorded in currentStatus, which survives recreation in
 * the saved-state bundle along with the URL. A click maps the tapped item to its index in the page
 * list, returns it under "recycler_position" with RESULT_OK, and finishes.
 */
package elnevo.interred.de.apppublishing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.adapter.OfflineGalleryPageChooserAdapter
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ItemClickSupport
import elnevo.interred.de.apppublishing.utils.TrackingManager

import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class OfflineGalleryPageChooserActivity : BaseActivity(), ItemClickSupport.OnItemClickListener {

    private var mDiscreteScrollView: DiscreteScrollView? = null
    /**
     * Starts empty; it only gets items once handleFetchedJson runs.
     */
    private var adapter = OfflineGalleryPageChooserAdapter(arrayListOf())
    private var urlToData = ""

    companion object {
        const val JSON_PARSER = 811

        const val STATUS_SHOW_PAGES = 0
        const val STATUS_SHOW_RESSORTS = 1
    }

    private val DATA_TO_SHOW_LOADER_ID = 124682

    private var pagesData = arrayListOf<DataObjectRefactored>()
    /**
     * Holds a subset of the very objects in pagesData, so onItemClicked can find each one again
     * with indexOf.
     */
    private var ressortsData = arrayListOf<DataObjectRefactored>()
    /**
     * Mirrors the checked radio button and is saved under "view_id".
     */
    private var currentStatus = STATUS_SHOW_PAGES

    override fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?) {
        val resultIntent = Intent()
        val b = Bundle()

        // In ressort mode the position indexes ressortsData, so it is translated to a page index.
        // For example, if the ressorts start at pages 0, 4 and 9, tapping the second ressort gives
        // 4.
        var positionToGo = if (currentStatus == STATUS_SHOW_PAGES) {
            position
        } else {
            val data = ressortsData[position]
            pagesData.indexOf(data)
        }

        TrackingManager.getInstance().trackEventNew(applicationContext, "epaper_table_of_contents", "cover_click", "", 0)
        // The caller reads this key from the result extras.
        b.putInt("recycler_position", positionToGo)
        resultIntent.putExtras(b)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.offline_gallery_activity_page_chooser)

        mDiscreteScrollView = findViewById(R.id.cover_flow_discrete_scroll_view)
        mDiscreteScrollView?.setOffscreenItems(2)
        mDiscreteScrollView?.setSlideOnFling(true)
        mDiscreteScrollView?.setOverScrollEnabled(false)
        mDiscreteScrollView?.setClampTransformProgressAfter(2)
        mDiscreteScrollView?.adapter = adapter
        // Keeps the centred item at full size and shrinks the others down to 70%, anchored at the
        // bottom centre.
        mDiscreteScrollView?.setItemTransformer(ScaleTransformer.Builder()
            .setMaxScale(1.0f)
            .setMinScale(0.7f)
            .setPivotX(Pivot.X.CENTER)
            .setPivotY(Pivot.Y.BOTTOM)
            .build())

        val myToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled((true))
        supportActionBar?.setTitle("")

        // The buttons are checked before their listeners are attached, so restoring the state
        // fires neither tracking nor setData.
        currentStatus = savedInstanceState?.getInt("view_id", STATUS_SHOW_PAGES) ?: STATUS_SHOW_PAGES
        var firstOptionButton = findViewById<RadioButton>(R.id.radio_button_first_item)
        var secondOptionButton = findViewById<RadioButton>(R.id.radio_button_second_item)

        firstOptionButton.isChecked = currentStatus == STATUS_SHOW_PAGES
        secondOptionButton.isChecked = currentStatus == STATUS_SHOW_RESSORTS

        firstOptionButton.setOnCheckedChangeListener  { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                TrackingManager.getInstance().trackEventNew(applicationContext, "epaper_table_of_contents", "button_clicked", buttonView.text?.toString() ?: "", 0)
                // Passing true selects the page list, matching the flag that handleFetchedJson
                // passes to the three-argument setData.
                adapter.setData(true)
                currentStatus = STATUS_SHOW_PAGES

            }
        }

        secondOptionButton.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                TrackingManager.getInstance().trackEventNew(applicationContext, "epaper_table_of_contents", "button_clicked", buttonView.text?.toString() ?: "", 0)
                adapter.setData(false)
                currentStatus = STATUS_SHOW_RESSORTS
            }
        }


        // Routes item clicks to onItemClicked. It is detached again in onDestroy.
        val mItemClickSupport = ItemClickSupport.addTo(mDiscreteScrollView)
        mItemClickSupport.setOnItemClickListener(this)


        // Saved state takes precedence, so a recreated activity re-fetches the same URL even
        // without its intent extras.
        if (savedInstanceState != null) {
            urlToData = savedInstanceState.getString("URL", "")
        } else {
            val intent = intent
            if (intent != null) {
                val b = intent.extras
                if (b != null) {
                    urlToData = b.getString("URL", "") ?: ""
                }
            }
        }

        // With no URL nothing is fetched and the carousel stays empty.
        if (urlToData != "") {
            fetchJson(urlToData, DATA_TO_SHOW_LOADER_ID, 0, 1, true)
        }

        super.onCreate(savedInstanceState)
    }


    override fun handleFetchedJson(url: String?, id: Int, loadType: Int, result: Any?) {
        //data arrived
        if (result is ResponseObject) {

            pagesData.clear()
            // Pages are the children of the root object's first child. A null anywhere on that
            // path yields an empty list.
            pagesData.addAll(result.dataObject?.children?.get(0)?.children ?: arrayListOf())

            // Keeps the first page for each distinct non-empty ressort text. For texts A, A, B, A,
            // only pages 0 and 2 are kept. Pages without that content object are skipped.
            val alreadyAddedRessorts = arrayListOf<String>()
            ressortsData.clear()
            for (item in pagesData) {
                val ressortTemp = AppUtils.findContentObjectByType(item, 6)
                if (!ressortTemp?.text.isNullOrEmpty()) {
                    if (!alreadyAddedRessorts.contains(ressortTemp?.text)) {
                        ressortsData.add(item)

                        alreadyAddedRessorts.add(ressortTemp?.text ?: "")
                    }
                }
            }

            // Every load shows the list matching currentStatus, so a restored ressort selection
            // stays in step with the checked radio button.
            adapter.setData(pagesData, ressortsData, currentStatus == STATUS_SHOW_PAGES)

        }
    }

    override fun onDestroy() {
        ItemClickSupport.removeFrom(mDiscreteScrollView)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys are read back in onCreate.
        outState?.apply {
            putInt("view_id", currentStatus)
            putString("URL", urlToData)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            // The up arrow finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            if (item.itemId == android.R.id.home) {
                TrackingManager.getInstance().trackEventNew(this, "navbar", "click_left_item", "navbar_back", 0)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
    /**
     * Back also closes without a result, just like the up arrow.
     */
    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
}
