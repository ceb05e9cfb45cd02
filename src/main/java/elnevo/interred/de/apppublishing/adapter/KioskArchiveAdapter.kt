/*
 * Shows an archive of issues in a RecyclerView as a header row of segmented radio buttons followed
 * by rows of cover cells, with 2, 4 or 5 cells per row depending on the tablet and portrait flags.
 * The constructor sorts the issues by their meta type into three lists, and selectedButtonPosition
 * picks which list getItemCount, onBindViewHolder and the cell click listener all read; a button
 * click changes it and reloads the whole adapter. Binding fills each cell's cover, headline and
 * overline from the issue's children and asks the view model whether the issue is downloaded,
 * keeping the cell's check icon in iconImageViewsToCheck under a fresh id until
 * makeIconCheckVisibleFor is called with that id. Clicking a cell maps its row and column back to
 * a list index and opens a dialog whose buttons depend on the issue type and on whether the check
 * icon is showing.
 */
package elnevo.interred.de.apppublishing.adapter

import android.graphics.Bitmap
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.fragments.KioskCoverFlowItem
import elnevo.interred.de.apppublishing.fragments.SimpleCustomDialogFragment
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelCheckForDownloadedContent
import elnevo.interred.de.apppublishing.viewholder.KioskArchiveViewHolder

import info.hoang8f.android.segmented.SegmentedGroup

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Adapter position 0 is always the segmented button row and every later position is one row of
 * covers, so all index math below subtracts one from the adapter position before multiplying by
 * elementsPerRow. The data list is only read once, in init, to fill the three type lists; later
 * changes to it are not seen by the adapter.
 */
class KioskArchiveAdapter(isTablet: Boolean,
                          isPortrait: Boolean,
                          data: ArrayList<DataObjectRefactored>,
                          private val liveUrl: String,
                          private val fragmentId: Int,
                          private val iconCheck: Bitmap?,
                          private val model: ViewModelCheckForDownloadedContent)
    : RecyclerView.Adapter<KioskArchiveViewHolder>()
{
    /**
     * Index of the segmented button last clicked; 0 selects buttonPositionOneList, 1 selects
     * buttonPositionTwoList and any other value selects buttonPositionThreeList. The same
     * three-way choice is repeated in getItemCount, onBindViewHolder and the click listener, so
     * all three must be kept in step.
     */
    private var selectedButtonPosition = 0

    /**
     * Holds the issues whose meta type is "regular", in the order they appear in the constructor
     * data.
     */
    private val buttonPositionOneList = ArrayList<DataObjectRefactored>()
    /**
     * Holds the issues whose meta type is "special".
     */
    private val buttonPositionTwoList = ArrayList<DataObjectRefactored>()
    /**
     * Holds the issues whose meta type is "flyer" or "supplement", mixed in their original order.
     */
    private val buttonPositionThreeList = ArrayList<DataObjectRefactored>()

    /**
     * Number of cover cells per row: 2 on phones whatever the orientation, 4 on tablets in
     * portrait and 5 on tablets in landscape. It is fixed at construction, so a change of
     * orientation needs a new adapter to get a new column count.
     */
    private val elementsPerRow = if (!isTablet) 2 else if (isPortrait) 4 else 5

    /**
     * This maps a generated view id to the check icon that waits for the download check result.
     * Entries are put into it during binding. A view's older entry is removed when it is bound
     * again, so each view maps to at most one id.
     */
    private val iconImageViewsToCheck = SparseArray<ImageView>()

    /**
     * Fills the three type lists before the RecyclerView first asks for getItemCount.
     */
    init
    {
        filterData(data)
    }

    /**
     * View type 0 is the button header at position 0 and view type 1 is a row of covers;
     * onCreateViewHolder and onBindViewHolder both rely on this split.
     */
    override fun getItemViewType(position: Int): Int
    {
        return if (position == 0) 0 else 1
    }

    /**
     * Inflates either the header or a cover row and wires its listeners once per holder, so the
     * listeners must look up the current row and list at click time instead of capturing them
     * here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KioskArchiveViewHolder
    {
        val layoutRes = if (viewType == 0) R.layout.kiosk_archive_segmented_button_layout else R.layout.kiosk_archive_epaper_layout
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

        val holder = KioskArchiveViewHolder(view)

        // Header row: each RadioButton child of the segmented group becomes a list selector whose
        // index is its child position; children that are not RadioButtons are skipped but still
        // use up an index.
        if (viewType == 0)
        {
            val segmentedGroup = holder.itemView.findViewById<SegmentedGroup>(R.id.kiosk_archive_segmented_button_group)
            if (segmentedGroup != null && segmentedGroup.childCount > 0)
            {
                for (index in 0 until segmentedGroup.childCount)
                {
                    val button = segmentedGroup.getChildAt(index) as? RadioButton

                    if (button != null)
                    {
                        // Only the first button starts checked, matching the initial
                        // selectedButtonPosition of 0.
                        if (index == 0)
                            button.isChecked = true

                        // A click records which list to show and reloads everything, because the
                        // number of rows in getItemCount changes with the selected list.
                        button.setOnClickListener {
                            TrackingManager.getInstance().trackEventNew(parent.context, "kiosk_archive", "button_click", button.text?.toString() ?: "",0)
                            selectedButtonPosition = index
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        else
        {
            (holder.itemView as? LinearLayout)?.run {
                // Creates all cells of the row up front; onBindViewHolder later fills only as many
                // as the data reaches and leaves the rest as they were.
                for (index in 0 until elementsPerRow)
                {
                    val elementView = LayoutInflater.from(parent.context).inflate(R.layout.kiosk_archive_epaper_element_layout, this, false)

                    //the column index is kept as tag and read back in the clickListener
                    elementView.tag = index

                    // The check icon bitmap is set once per cell here; whether it shows is
                    // controlled only through its visibility.
                    elementView.findViewById<ConstraintLayout>(R.id.kiosk_archive_image_container)?.findViewById<ImageView>(R.id.kiosk_archive_icon_check_imageview)?.run {
                        iconCheck?.let { setImageBitmap(it) }
                    }

                    // The listener reads the holder's layoutPosition at click time, so it stays
                    // correct after the holder is rebound to another row.
                    elementView.setOnClickListener {
                        TrackingManager.getInstance().trackEventNew(it.context, "kiosk_archive", "cover_click","",0)

                        // Subtracts the header row; a click that arrives while the holder has no
                        // position yields a negative value and is ignored by the check below.
                        val rowIndex = holder.layoutPosition - 1

                        if (rowIndex >= 0 && (it.tag as? Int) != null)
                        {
                            // Turns row and column into a list index, for example the third row of
                            // covers (layoutPosition 3, rowIndex 2) with four cells per row and a
                            // cell tagged 1 gives 2 * 4 + 1 = 9.
                            val listPosition = rowIndex * elementsPerRow + it.tag as Int

                            // Uses the list selected at click time, which is the same list the row
                            // was last bound from.
                            val currentList = when (selectedButtonPosition)
                            {
                                0 -> buttonPositionOneList
                                1 -> buttonPositionTwoList
                                else -> buttonPositionThreeList
                            }

                            // Cells beyond the end of the list in the last row are left unbound
                            // and do nothing when clicked.
                            if (listPosition < currentList.size)
                            {
                                currentList[listPosition].meta?.run {
                                    url.endsWith(".pdf")
                                    offline_url

                                    publication_date?.let {
                                        val sdfIn = SimpleDateFormat("yyyy-MM-d", Locale.GERMAN)
                                        val sdfOut = SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN)
                                        val date = try
                                        {
                                            sdfIn.parse(it)
                                        }
                                        catch (e: ParseException)
                                        {
                                            Log.e("KioskCoverflow", e.localizedMessage)
                                            null
                                        }

                                        date?.run {
                                            sdfOut.format(this)
                                        } ?: it
                                    }

                                    val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                    val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + "= ?"
                                    val schemeAndHost: String

                                    schemeAndHost = UserConfigurationManager.getPropertySerializable(holder.itemView.context, "user_selected_region")?.let {
                                        (it as RegionData).currSchemeAndHost
                                    } ?: ""

                                    val selectedFileUrl = if (schemeAndHost != "") NetworkUtils.buildNetworkUri(schemeAndHost, url ?: "").toString() else url ?: ""

                                    val selectionArgs = arrayOf(selectedFileUrl)

                                    val cursor = holder.itemView.context.contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)
                                    if (cursor != null)
                                    {
                                        if (cursor.count > 0)
                                        {
                                            cursor.moveToFirst()
                                            val offlinePath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                                        }

                                        cursor.close()
                                    }

                                    // The check icon of the clicked cell is visible only after
                                    // makeIconCheckVisibleFor has been called for the id stored
                                    // when the cell was bound, so it stands for a positive
                                    // download check.
                                    val isIconCheckVisible = it.findViewById<ImageView>(R.id.kiosk_archive_icon_check_imageview)?.visibility == View.VISIBLE

                                    // Content children of type 6 and 5 give the headline and
                                    // overline, the same types that onBindViewHolder writes into
                                    // the cell's headline and overline views.
                                    val headline = AppUtils.findContentObjectByType(currentList[listPosition], 6)?.text ?: ""
                                    val overline = AppUtils.findContentObjectByType(currentList[listPosition], 5)?.text ?: ""
                                    val leftButtonText: String
                                    val rightButtonText: String
                                    val centerButtonText: String
                                    val leftButton: Int
                                    val rightButton: Int
                                    val centerButton: Int

                                    // Picks the dialog buttons from two conditions: whether the
                                    // issue type is "regular" and whether the check icon is
                                    // showing. Three of the four cases use the same cancel text in
                                    // the center; the non-regular issue without a visible check
                                    // icon instead passes an empty center text with code -1 and
                                    // puts cancel on the right.
                                    if (type == "regular")
                                    {
                                        if (isIconCheckVisible)
                                        {
                                            leftButtonText = elementView.context.resources.getString(R.string.dialog_issue_read)
                                            rightButtonText = elementView.context.resources.getString(R.string.dialog_issue_delete)
                                            centerButtonText = elementView.context.resources.getString(R.string.dialog_issue_cancel)

                                            leftButton = 0
                                            rightButton = 4
                                            centerButton = 2
                                        }
                                        else
                                        {
                                            leftButtonText = elementView.context.resources.getString(R.string.dialog_issue_read)
                                            rightButtonText = elementView.context.resources.getString(R.string.dialog_issue_download_and_read)
                                            centerButtonText = elementView.context.resources.getString(R.string.dialog_issue_cancel)

                                            leftButton = 0
                                            rightButton = 1
                                            centerButton = 2
                                        }
                                    }
                                    else
                                    {
                                        // Non-regular issues use the read-only text for the left
                                        // button instead of the plain read text.
                                        if (isIconCheckVisible)
                                        {
                                            leftButtonText = elementView.context.resources.getString(R.string.dialog_issue_read_only)
                                            rightButtonText = elementView.context.resources.getString(R.string.dialog_issue_delete)
                                            centerButtonText = elementView.context.resources.getString(R.string.dialog_issue_cancel)

                                            leftButton = 0
                                            rightButton = 4
                                            centerButton = 2
                                        }
                                        else
                                        {
                                            leftButtonText = elementView.context.resources.getString(R.string.dialog_issue_read_only)
                                            rightButtonText = elementView.context.resources.getString(R.string.dialog_issue_cancel)
                                            centerButtonText = ""

                                            leftButton = 3
                                            rightButton = 2
                                            centerButton = -1
                                        }
                                    }

                                    // The clicked issue itself is handed to the dialog along with
                                    // the chosen texts and button codes.
                                    val dialog = SimpleCustomDialogFragment.newInstance(
                                        headline,
                                        overline,
                                        leftButton,
                                        leftButtonText,
                                        rightButton,
                                        rightButtonText,
                                        centerButton,
                                        centerButtonText,
                                        KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST,
                                        currentList[listPosition]
                                    )

                                    // The dialog reports back to the fragment with fragmentId,
                                    // using the same request code that is passed to
                                    // newInstance.
                                    dialog.setTargetFragment((holder.itemView.context as? FragmentActivity)?.supportFragmentManager?.findFragmentById(fragmentId), KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST)
                                    // When the context is not a FragmentActivity there is no
                                    // fragment manager, so the listener returns without showing
                                    // the dialog.
                                    dialog.show((holder.itemView.context as? FragmentActivity)?.supportFragmentManager ?: return@setOnClickListener, "DIALOG")
                                }
                            }
                        }
                    }

                    // The cells are added in column order, so getChildAt(index) in
                    // onBindViewHolder returns the cell tagged with the same index.
                    addView(elementView)
                }
            }
        }

        return holder
    }

    /**
     * Fills each cell of a cover row from consecutive entries of the selected list, starting at
     * (position - 1) * elementsPerRow.
     */
    override fun onBindViewHolder(holder: KioskArchiveViewHolder, position: Int)
    {
        // The header row has nothing to bind; its checked button is kept by the segmented group
        // itself.
        if (position == 0) return

        (holder.itemView as? LinearLayout)?.run {

            if (childCount > 0)
            {
                // For example with five cells per row, adapter position 2 starts at list index 5
                // and covers indices 5 to 9.
                var listPosition = (position - 1) * elementsPerRow

                // The list must match the one getItemCount used, otherwise positions and list
                // indices would not line up.
                val listToUse = when (selectedButtonPosition)
                {
                    0 -> buttonPositionOneList
                    1 -> buttonPositionTwoList
                    else -> buttonPositionThreeList
                }

                for (index in 0 until elementsPerRow)
                {
                    // Stops at the end of the list, so in a short last row the remaining cells are
                    // not touched by this bind.
                    if (listPosition >= listToUse.size)
                        break

                    if (childCount > index)
                    {
                        val elementView = getChildAt(index) as? LinearLayout

                        elementView?.run {
                            val dataObject = listToUse[listPosition]
                            // Children are the content parts of an issue; an issue without
                            // children leaves the cell unfilled.
                            val dataObjectChildrenLocal = dataObject.children

                            dataObjectChildrenLocal?.let {
                                // Works on a copy because entries are removed while scanning, and
                                // the issue's own children list must stay intact for later binds
                                // and for the click listener.
                                val objectList = ArrayList<DataObjectRefactored>().also { localList ->
                                    localList.addAll(it)
                                }

                                // Types are handled in this order: 11 is the cover image, 6 the
                                // headline and 5 the overline. For each type the whole remaining
                                // copy is scanned once.
                                val rows = arrayOf(11, 6, 5)
                                val alreadyFilled = ArrayList<Int>()

                                rows.forEach { type ->
                                    val iterator = objectList.iterator()
                                    while (iterator.hasNext())
                                    {
                                        val objectEntry = iterator.next()

                                        if (objectEntry.type == type)
                                        {
                                            // Only the first child of each type fills the view;
                                            // later children of the same type are still removed
                                            // below but change nothing.
                                            if (!alreadyFilled.contains(type))
                                            {
                                                alreadyFilled.add(type)

                                                when (objectEntry.type)
                                                {
                                                    // Overline: set only when the child has text, so an
                                                    // empty child leaves the view as onViewRecycled left
                                                    // it.
                                                    5 -> {
                                                        val field = findViewById<TextView>(R.id.kiosk_archive_overline)
                                                        objectEntry.content?.text?.let {
                                                            field.text = it
                                                            field.typeface = FontManager.getInstance(holder.itemView.context).kioskArchiveOverlineFont
                                                            field.textSize = 11F
                                                            field.setTextColor(ResourcesCompat.getColor(holder.itemView.resources, R.color.black, holder.itemView.context.theme))
                                                            // The two gravity flags use separate bits, so adding
                                                            // them gives the same value as combining them with
                                                            // or, which centers the text both ways.
                                                            field.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL
                                                            field.visibility = View.VISIBLE
                                                        }
                                                    }
                                                    6 -> {
                                                        findViewById<TextView>(R.id.kiosk_archive_headline)?.run {
                                                            objectEntry.content?.text?.let {
                                                                text = it
                                                                typeface = FontManager.getInstance(holder.itemView.context).kioskArchiveHeadlineFont
                                                                textSize = 12F
                                                                setTextColor(ResourcesCompat.getColor(holder.itemView.resources, R.color.black, holder.itemView.context.theme))
                                                                gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL
                                                                visibility = View.VISIBLE
                                                            }
                                                        }
                                                    }
                                                    // Cover image: a child without a URL leaves the
                                                    // image and the check icon of this cell untouched.
                                                    11 -> {
                                                        var url = objectEntry.content?.url

                                                        url?.let {
                                                            // URLs that do not start with "http" (which covers
                                                            // "https" too) are treated as relative and prefixed
                                                            // with liveUrl.
                                                            if (!it.startsWith("http"))
                                                                url = liveUrl + it

                                                            val imageContainer = findViewById<ConstraintLayout>(R.id.kiosk_archive_image_container)
                                                            val holderImageView = imageContainer?.getChildAt(0) as? ImageView

                                                            holderImageView?.run {
                                                                // The image view gets a new generated id on each
                                                                // bind.
                                                                id = ViewIdGenerator.generateViewId()

                                                                // Width divided by height from the child's meta
                                                                // strings; it stays null when either string is not a
                                                                // number.
                                                                var imageRatioWidthToHeight: Double? = null
                                                                objectEntry.meta?.run {
                                                                    val heightCoverflow = height.toDoubleOrNull()
                                                                    val widthCoverflow = width.toDoubleOrNull()

                                                                    imageRatioWidthToHeight = if (heightCoverflow != null && widthCoverflow != null) widthCoverflow / heightCoverflow else null
                                                                }

                                                                // The tag holds the ratio this image view was last
                                                                // sized for. When the new cover has the same ratio,
                                                                // the earlier layout sizes still fit, so the bitmap
                                                                // is loaded at once with the view's current size;
                                                                // otherwise sizing waits for the next pre-draw pass.
                                                                if (imageRatioWidthToHeight != null && imageRatioWidthToHeight == holderImageView.tag)
                                                                {
                                                                    holderImageView.visibility = View.VISIBLE
                                                                    holder.loadBitmap(url, holderImageView, "${holderImageView.width}x${holderImageView.height}", true)
                                                                }
                                                                else
                                                                {
                                                                    // The listener runs before the next draw, when the
                                                                    // parent container has been measured, then removes
                                                                    // itself so it runs only once per bind.
                                                                    holderImageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener
                                                                    {
                                                                        override fun onPreDraw(): Boolean
                                                                        {
                                                                            // The parent's size is the default for the load size
                                                                            // and is used unchanged when no ratio is known.
                                                                            var widthForLoadingLayout = (holderImageView.parent as? View)?.width
                                                                            var heightForLoadingLayout = (holderImageView.parent as? View)?.height

                                                                            imageRatioWidthToHeight?.let {
                                                                                // First tries to fill the parent's full height: for
                                                                                // example a 300 x 400 parent and a ratio of 0.7 give
                                                                                // a width of 280, which fits, so the view becomes
                                                                                // 280 x 400.
                                                                                val width = (heightForLoadingLayout!! * it).toInt()
                                                                                val parentWidth = (holderImageView.parent as? View)?.width

                                                                                if (parentWidth != null)
                                                                                {
                                                                                    // If the width from the full height is too wide,
                                                                                    // width is capped at the parent's width and height
                                                                                    // follows from the ratio: a 300 x 400 parent and a
                                                                                    // ratio of 1.0 give 400 > 300, so the view becomes
                                                                                    // 300 x 300.
                                                                                    if (width <= parentWidth)
                                                                                    {
                                                                                        widthForLoadingLayout = width

                                                                                        holderImageView.layoutParams.width = width
                                                                                        holderImageView.layoutParams.height = heightForLoadingLayout!!
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        widthForLoadingLayout = parentWidth

                                                                                        holderImageView.layoutParams.width = parentWidth

                                                                                        heightForLoadingLayout = (parentWidth / it).toInt()
                                                                                        holderImageView.layoutParams.height = heightForLoadingLayout!!
                                                                                    }
                                                                                }

                                                                                // Remembering the ratio lets the next bind with the
                                                                                // same ratio skip this pre-draw pass.
                                                                                holderImageView.tag = it
                                                                            }

                                                                            holderImageView.setBackgroundResource(R.drawable.imageborder)

                                                                            // Removing the listener inside onPreDraw keeps it
                                                                            // from firing again on later frames of the same
                                                                            // view.
                                                                            holderImageView.viewTreeObserver.removeOnPreDrawListener(this)
                                                                            holderImageView.visibility = View.VISIBLE
                                                                            // The size string passed to loadBitmap is the size
                                                                            // just computed, written as width x height, for
                                                                            // example "280x400".
                                                                            holder.loadBitmap(url, holderImageView, "${widthForLoadingLayout}x${heightForLoadingLayout}", true)

                                                                            // Returning true lets the current draw go ahead.
                                                                            return true
                                                                        }
                                                                    })
                                                                }

                                                                // The download check is started only for cells whose
                                                                // cover child has a URL, and it uses the issue's own
                                                                // meta, not the cover child's.
                                                                imageContainer?.findViewById<ImageView>(R.id.kiosk_archive_icon_check_imageview)?.let { iconCheckView ->
                                                                    dataObject.meta?.run {
                                                                        (offline_url ?: this.url).let {
                                                                            val offlineUrl = it

                                                                            offlineUrl?.let {
                                                                                // Relative URLs get the same liveUrl prefix as cover
                                                                                // images.
                                                                                val finalUrl = if (!offlineUrl.startsWith("http")) liveUrl + offlineUrl else offlineUrl

                                                                                // A fresh id per bind lets a result that arrives
                                                                                // after the view was rebound be told apart from the
                                                                                // current one.
                                                                                val iconViewId = ViewIdGenerator.generateViewId()
                                                                                // Drops the entry this view had from an earlier
                                                                                // bind, so the old id no longer finds the view and
                                                                                // only the newest check can show its icon.
                                                                                val previousIndex = iconImageViewsToCheck.indexOfValue(iconCheckView)
                                                                                if (previousIndex >= 0)
                                                                                    iconImageViewsToCheck.removeAt(previousIndex)
                                                                                iconImageViewsToCheck.put(iconViewId, iconCheckView)
                                                                                // Starts the check under the new id;
                                                                                // makeIconCheckVisibleFor must be called with this
                                                                                // same id for the icon to appear.
                                                                                model.checkForDownloadedContent(iconViewId, finalUrl)
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Every child of the current type is removed, so the
                                            // passes for the next types scan a shorter list.
                                            iterator.remove()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Advances one list entry per cell, in step with the cell index.
                    listPosition++
                }
            }
        }
    }

    /**
     * Resets every cell of a cover row to its empty state before the holder is reused, so leftover
     * images and texts do not show on another row.
     */
    override fun onViewRecycled(holder: KioskArchiveViewHolder)
    {
        (holder.itemView as? LinearLayout)?.run {
            // Cover rows have at least two cells, so this test passes for them; the header view is
            // not a LinearLayout of cells and is skipped by the cast or the inner lookups.
            if (childCount > 1)
            {
                for (index in 0 until childCount)
                {
                    (getChildAt(index) as? LinearLayout)?.run {
                        findViewById<ConstraintLayout>(R.id.kiosk_archive_image_container)?.run {
                            // The cover image is taken as the first child of the container, the
                            // same view onBindViewHolder loads into.
                            val imageView = getChildAt(0) as? ImageView
                            imageView?.setImageBitmap(null)
                            imageView?.visibility = View.INVISIBLE

                            findViewById<ImageView>(R.id.kiosk_archive_icon_check_imageview)?.visibility = View.GONE
                        }

                        findViewById<ImageView>(R.id.kiosk_archive_icon_check_imageview)?.visibility = View.INVISIBLE
                        // Headline and overline are hidden and emptied, so they show again only
                        // when a bind finds a child with text for them.
                        findViewById<TextView>(R.id.kiosk_archive_headline)?.run {
                            text = ""
                            visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.kiosk_archive_overline)?.run {
                            text = ""
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Row count is the number of rows needed for the selected list plus the header row.
     */
    override fun getItemCount(): Int
    {
        val buttonPositionList = when (selectedButtonPosition)
        {
            0 -> buttonPositionOneList
            1 -> buttonPositionTwoList
            else -> buttonPositionThreeList
        }

        // Rounds up so a partly filled last row still counts: for example 9 issues with 4 cells
        // per row give ceil(2.25) = 3 rows, plus the header row, 4 in total; an empty list gives
        // just the header row.
        return Math.ceil(buttonPositionList.size.toDouble() / elementsPerRow.toDouble()).toInt() + 1 //first element is the buttonrow
    }

    /**
     * Sorts the issues into the three lists by meta type; the lists are cleared first so a second
     * call does not add duplicates.
     */
    private fun filterData(data: ArrayList<DataObjectRefactored>)
    {
        buttonPositionOneList.clear()
        buttonPositionTwoList.clear()
        buttonPositionThreeList.clear()

        // Issues without meta or with any other type are left out of all three lists and cannot be
        // shown.
        data.forEach {
            it.meta?.run {
                // The lists hold the same objects as the data list, in the same relative order.
                when (type)
                {
                    "regular" -> buttonPositionOneList.add(it)
                    "special" -> buttonPositionTwoList.add(it)
                    "flyer",
                    "supplement" -> buttonPositionThreeList.add(it)
                }
            }
        }
    }

    /**
     * Shows the check icon stored under the given id; an id that was never stored or was replaced
     * by a later bind finds nothing and nothing changes.
     */
    fun makeIconCheckVisibleFor(imageViewId: Int)
    {
        iconImageViewsToCheck.get(imageViewId)?.visibility = View.VISIBLE
    }
}
