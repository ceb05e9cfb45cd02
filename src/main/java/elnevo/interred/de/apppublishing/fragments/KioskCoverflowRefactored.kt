/*
 * Shows the issues of a kiosk feed as a scaling coverflow carousel and turns the user's choice on
 * each cover into reading, downloading or deleting that issue. onCreateView checks the stored
 * permissions, binds ContentService, requests the toolbar icons and starts fetchJson.
 * handleFetchedJson passes the resulting ResponseObject to updateData, which sorts the feed by
 * meta type, picks the regular issues of one day and fills both the adapter and dataToShow.
 * Tapping a cover opens SimpleCustomDialogFragment, and onActivityResult later receives a list
 * position plus a view id from it. The calendar item opens a date picker whose result reruns
 * updateData on the kept shownData, so dataToShow must not change while a dialog is open.
 */
package elnevo.interred.de.apppublishing.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import elnevo.interred.de.apppublishing.ContentService
import elnevo.interred.de.apppublishing.ContentServiceInterface
import elnevo.interred.de.apppublishing.MainContentActivity
import elnevo.interred.de.apppublishing.MainContentActivityTablet
import elnevo.interred.de.apppublishing.OfflineReaderActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.SubscriptionExpirationActivity
import elnevo.interred.de.apppublishing.WebViewPdfReader
import elnevo.interred.de.apppublishing.adapter.CoverflowRecyclerAdapter
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.tasks.AsyncIssueExtensionPdfDownloader
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.ItemClickSupport
import elnevo.interred.de.apppublishing.utils.LeanMeanStateMachine
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract

import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Fragment that also receives taps on carousel items through the ItemClickSupport listener that
 * updateData attaches.
 */
class KioskCoverflowRefactored : BaseFragment(), ItemClickSupport.OnItemClickListener {

    /**
     * Set only by connection once ContentService is bound and cleared on disconnect, so every call
     * through it uses ?. and is skipped while the service is not connected.
     */
    private var binder: ContentServiceInterface? = null
    /**
     * Root object of the last response given to updateData; the calendar result and the calendar's
     * excluded-day scan both reuse it instead of fetching again.
     */
    private var shownData: DataObjectRefactored? = null
    /**
     * Cached by addIconToTabbar so onCreateOptionsMenu can apply the icon again whenever the menu
     * is rebuilt.
     */
    private var reloadIcon: Bitmap? = null
    private var calendarIcon: Bitmap? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Last carousel position seen by the item-changed listener, kept only to tell forward moves
     * from backward moves for tracking.
     */
    private var currentPage: Int = 0
    private var discreteScrollView: DiscreteScrollView? = null
    private var mAdapter: CoverflowRecyclerAdapter? = null

    var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Holds the same list that updateData hands to the adapter, so click positions and the
     * dialog's data_pos index straight into it.
     */
    private val dataToShow = ArrayList<DataObjectRefactored>()
    /**
     * Filled from the "URL" argument in setArguments and replaced in onCreateView by the selected
     * region's kiosk URL when a region is stored; reload fetches it again.
     */
    private var urlToData = ""
    /**
     * Day that updateData finally settled on after stepping back, handed to the date picker as its
     * starting date.
     */
    private var selectedDateInCalendar: Date = Date()
    /**
     * Right padding of the toolbar logo container before this fragment changed it; read only once,
     * guarded by originalPaddingSaved.
     */
    private var originalPaddingRight: Int = 0
    private var originalPaddingSaved = false

    /**
     * Tracks the binding made in onCreateView and undone in onDestroyView; the cast expects
     * ContentService to return a ContentServiceInterface binder.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            binder = service as ContentServiceInterface
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            binder = null
        }
    }

    /**
     * The adapter is given the same list as dataToShow, so the clicked position maps to the item
     * the user sees.
     */
    override fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?) {
        val clickedData = dataToShow[position]
        showCustomDialog(clickedData)
    }

    /**
     * Regular issues count as downloaded when the content table holds a row for their absolute
     * offline URL; every other type counts as downloaded when the offline document cache holds a
     * row for its absolute online URL. Relative meta URLs are made absolute with the stored
     * region's scheme and host before querying.
     */
    private fun isItemDownloaded(data: DataObjectRefactored): Boolean {
        val regionData = UserConfigurationManager.getPropertySerializable(context, "user_selected_region") as RegionData
        val cursor: Cursor? = if (data.meta?.type == "regular") {
            val offlineUrl = NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, data.meta?.offline_url ?: "")
            context?.contentResolver?.query(
                ContentContract.ContentData.CONTENT_URI,
                arrayOf(ContentContract.ContentData.JSON_CONTENT),
                ContentContract.ContentData.REQUEST_URL + " = ?",
                arrayOf(offlineUrl.toString()),
                null
            )
        } else {
            val onlineUrl = NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, data.meta?.url ?: "")
            context?.contentResolver?.query(
                ConfigContract.OfflineDocumentCache.CONTENT_URI,
                arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH),
                ConfigContract.OfflineDocumentCache.ONLINE_URL + " = ?",
                arrayOf(onlineUrl.toString()),
                null
            )
        }
        // A null cursor, as when the fragment has no context, is treated as not downloaded.
        val isDownloaded = cursor != null && cursor.count > 0
        cursor?.close()
        return isDownloaded
    }

    /**
     * Picks the dialog's labels and button view ids from the issue's meta type and download state.
     * The ids are the values onActivityResult switches on under "view_id": 0 and 1 open readers, 2
     * only tracks a cancel, 3 downloads or reads, 4 deletes. For example, a downloaded regular
     * issue gets left 4, middle 2 and right 3.
     */
    private fun showCustomDialog(data: DataObjectRefactored) {
        TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "cover_clicked", "", 0)
        
        val isDownloaded = isItemDownloaded(data)
        // Title comes from the content object of type 6 and subtitle from type 5, each falling
        // back to an empty string.
        val title = AppUtils.findContentObjectByType(data, 6)?.text ?: ""
        val subtitle = AppUtils.findContentObjectByType(data, 5)?.text ?: ""

        val rightViewText: String
        val rightButtonText: String
        val leftButtonText: String
        val middleButtonText: String
        val buttonType: Int
        val rightViewId: Int
        val leftViewId: Int
        val middleViewId: Int

        // A view id of -1 with empty text marks a button slot that is not used.
        if (data.meta?.type == "regular") {
            rightViewText = getString(R.string.dialog_issue_read)
            rightButtonText = getString(R.string.dialog_download_issue_read_pdf)
            buttonType = 0
            rightViewId = 3
            if (isDownloaded) {
                leftButtonText = getString(R.string.dialog_issue_delete)
                middleButtonText = getString(R.string.dialog_issue_cancel)
                leftViewId = 4
                middleViewId = 2
            } else {
                leftButtonText = getString(R.string.dialog_issue_cancel)
                middleButtonText = ""
                leftViewId = 2
                middleViewId = -1
            }
        } else if (data.meta?.type == "preview") {
            rightViewText = getString(R.string.dialog_issue_read_only)
            rightButtonText = getString(R.string.dialog_issue_cancel)
            leftButtonText = ""
            buttonType = 0
            rightViewId = 2
            leftViewId = -1
            middleButtonText = ""
            middleViewId = -1
        } else {
            if (isDownloaded) {
                rightViewText = getString(R.string.dialog_issue_read_only)
                rightButtonText = getString(R.string.dialog_issue_delete)
                leftButtonText = getString(R.string.dialog_issue_cancel)
                middleButtonText = ""
                buttonType = 0
                rightViewId = 4
                leftViewId = 2
                middleViewId = -1
            } else {
                // not downloaded yet: the first button starts the download
                rightViewText = getString(R.string.dialog_issue_read_only)
                rightButtonText = getString(R.string.dialog_issue_cancel)
                leftButtonText = ""
                buttonType = 3
                rightViewId = 2
                leftViewId = -1
                middleButtonText = ""
                middleViewId = -1
            }
        }

        // The last argument is the item's index in dataToShow, which comes back as "data_pos";
        // indexOf uses equals, so of equal items the first index is sent.
        val dialog = SimpleCustomDialogFragment.newInstance(
            title,
            subtitle,
            buttonType,
            rightViewText,
            rightViewId,
            rightButtonText,
            leftViewId,
            leftButtonText,
            middleViewId,
            middleButtonText,
            KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST,
            dataToShow.indexOf(data)
        )
        // The request code must match the branch in onActivityResult.
        dialog.setTargetFragment(this, KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST)
        // The tag "DIALOG" is shared by every item dialog, and the fragment manager comes from
        // requireFragmentManager, which throws if the fragment is not attached.
        dialog.show(requireFragmentManager(), "DIALOG")
    }

    /**
     * Puts a loaded icon on the matching toolbar item of the hosting activity, if the menu already
     * exists, and always caches it for later menu rebuilds. It takes the toolbar's last child as
     * the menu view and only touches it when that view is an ActionMenuView with more than one
     * child. Any name other than "icon_reload", such as "menu_icon_calendar", is treated as the
     * calendar icon.
     */
    private fun addIconToTabbar(icon: Bitmap, iconName: String) {
        var toolbar: Toolbar? = null
        if (context is MainContentActivity) {
            toolbar = (context as? MainContentActivity)?.findViewById(R.id.toolbar)
        } else if (context is MainContentActivityTablet) {
            toolbar = (context as? MainContentActivityTablet)?.findViewById(R.id.toolbar)
        }
        
        if (toolbar != null) {
            val menuView = toolbar.getChildAt(toolbar.childCount - 1)
            if (menuView is ActionMenuView && menuView.childCount > 1) {
                val mMenu = menuView.menu
                if (iconName == "icon_reload") {
                    val reloadItem = mMenu.findItem(R.id.kiosk_cover_flow_item_reload)
                    reloadItem?.setIcon(BitmapDrawable(resources, icon))
                } else {
                    val calendarItem = mMenu.findItem(R.id.kiosk_coverflow_calendar)
                    calendarItem?.setIcon(BitmapDrawable(resources, icon))
                }
            }
        }
        
        if (iconName == "icon_reload") {
            reloadIcon = icon
        } else {
            calendarIcon = icon
        }
        
        // Makes sure onCreateOptionsMenu runs, so the cached icon is applied even when the menu
        // was not yet built when this icon arrived.
        setHasOptionsMenu(true)
    }

    /**
     * Walks exactly two levels below the root: each child of the root, then each of that child's
     * children, bucketing them by meta type. Special, preview and flyer/supplement buckets skip
     * duplicates by equals, while regular keeps every entry because it is filtered by date
     * afterwards. The final list is previews, then the regular issues of the chosen day, then
     * specials, then flyers and supplements.
     */
    fun updateData(data: ResponseObject, mTheDate: GregorianCalendar?) {
        // A passed calendar is shifted in place by the step-back loop below; with null the current
        // date is used.
        val targetDate = mTheDate ?: GregorianCalendar.getInstance() as GregorianCalendar
        val dataSpecial = ArrayList<DataObjectRefactored>()
        val dataPreview = ArrayList<DataObjectRefactored>()
        val dataRegular = ArrayList<DataObjectRefactored>()
        val dataSupplement = ArrayList<DataObjectRefactored>()

        // A response without a root object leaves shownData, dataToShow and the adapter as they
        // were.
        shownData = data.dataObject ?: return
        
        val childList = data.dataObject?.children ?: return
        for (dataObject in childList) {
            val objectList = dataObject.children ?: continue
            for (dataObject1 in objectList) {
                // Entries without a meta type are skipped, and types other than the five listed
                // fall through the when and are dropped.
                val type = dataObject1.meta?.type ?: continue
                when (type) {
                    "special" -> if (!dataSpecial.contains(dataObject1)) dataSpecial.add(dataObject1)
                    "preview" -> if (!dataPreview.contains(dataObject1)) dataPreview.add(dataObject1)
                    "regular" -> dataRegular.add(dataObject1)
                    "flyer", "supplement" -> if (!dataSupplement.contains(dataObject1)) dataSupplement.add(dataObject1)
                }
            }
        }

        var monthStr: String
        // Calendar.MONTH is zero-based, hence the +1; month 3 and day 5 become "03" and "05" so
        // the query matches the yyyy-MM-dd prefix of publication dates.
        var month = targetDate.get(Calendar.MONTH) + 1
        monthStr = if (month < 10) "0$month" else "$month"
        var day = targetDate.get(Calendar.DAY_OF_MONTH)
        var dayStr = if (day < 10) "0$day" else "$day"
        
        var dateQuery = "${targetDate.get(Calendar.YEAR)}-$monthStr-$dayStr"

        var sizeCheck = getDataByDate(dateQuery, dataRegular).size
        // Counts the queries made so far; together with the break below it allows the first query
        // plus at most nine steps back.
        var loopCounts = 1

        // no regular issue on that day: step back in time, at most 9 times
        while (sizeCheck == 0) {
            // Each pass steps back one day from the already shifted date, so nine passes reach
            // nine days before the start.
            val time = targetDate.timeInMillis - 24 * 60 * 60 * 1000
            targetDate.time = Date(time)

            month = targetDate.get(Calendar.MONTH) + 1
            monthStr = if (month < 10) "0$month" else "$month"
            day = targetDate.get(Calendar.DAY_OF_MONTH)
            dayStr = if (day < 10) "0$day" else "$day"

            dateQuery = "${targetDate.get(Calendar.YEAR)}-$monthStr-$dayStr"

            sizeCheck = getDataByDate(dateQuery, dataRegular).size
            ++loopCounts
            // When no regular issue is found in the whole window, the loop ends on the ninth day
            // back and the carousel shows no regular issue, only the other buckets.
            if (loopCounts >= 10) break
        }

        // Stores the date the loop ended on, which is the stepped-back day even when no issue
        // matched there.
        targetDate.time?.let { selectedDateInCalendar = it }

        val finalData = ArrayList<DataObjectRefactored>().apply {
            addAll(dataPreview)
            addAll(getDataByDate(dateQuery, dataRegular))
            addAll(dataSpecial)
            addAll(dataSupplement)
        }

        // A new adapter is built on every update, so the carousel resets its scroll position each
        // time data is set.
        mAdapter = CoverflowRecyclerAdapter().apply {
            setData(finalData)
        }

        dataToShow.clear()
        dataToShow.addAll(finalData)

        discreteScrollView?.adapter = mAdapter
        // Keeps two items rendered on each side of the centre item, and clamps the transform
        // progress at two item widths.
        discreteScrollView?.setOffscreenItems(2)
        discreteScrollView?.setSlideOnFling(true)
        discreteScrollView?.setOverScrollEnabled(false)
        discreteScrollView?.setClampTransformProgressAfter(2)

        // Previews are placed before regular issues, so position 1 lands on the first regular
        // issue when there is exactly one preview. The check uses the unfiltered dataRegular, not
        // the date-filtered list.
        if (dataPreview.isNotEmpty() && dataRegular.isNotEmpty()) {
            discreteScrollView?.scrollToPosition(1)
        }

        // The click listener is attached on every update and detached once in onDestroyView.
        ItemClickSupport.addTo(discreteScrollView).setOnItemClickListener(this)

        // Side items shrink down to 70 percent of full size, scaling around their bottom centre so
        // covers stay aligned at the bottom.
        val transformer = ScaleTransformer.Builder()
            .setMaxScale(1.0f)
            .setMinScale(0.7f)
            .setPivotX(Pivot.X.CENTER)
            .setPivotY(Pivot.Y.BOTTOM)
            .build()

        discreteScrollView?.setItemTransformer(transformer)
        // Ends the refresh indicator started in onCreateView or by the reload item.
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Depth-first search: matches among an entry's children are added before the entry itself is
     * checked, so nested issues come ahead of their parent. Only the part of publication_date
     * before the first "T" is compared, and a date without "T" never matches. An entry with an
     * empty children list is only checked itself.
     */
    private fun getDataByDate(dateString: String, data: ArrayList<DataObjectRefactored>): ArrayList<DataObjectRefactored> {
        val returningList = ArrayList<DataObjectRefactored>()
        for (dataObject in data) {
            if (dataObject.children?.isNotEmpty() == true) {
                returningList.addAll(getDataByDate(dateString, dataObject.children!!))
            }
            if (dataObject.meta != null && dataObject.meta?.publication_date != null) {
                val dateOfDataString = dataObject.meta?.publication_date ?: continue
                if (dateOfDataString.contains("T")) {
                    val actDateString = dateOfDataString.split("T")[0]
                    if (dateString == actDateString) {
                        returningList.add(dataObject)
                    }
                }
            }
        }
        return returningList
    }

    /**
     * Inflates the date-picker and reload items, applies any cached icons, then shifts the toolbar
     * logo left so it is not covered by the menu. If either item is missing after inflating, the
     * method returns before the icons and padding are applied.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu ?: return
        inflater ?: return
        
        inflater.inflate(R.menu.kiosk_coverflow_date_picker_menu, menu)
        val pickerItem = menu.findItem(R.id.kiosk_coverflow_calendar) ?: return
        val reloadItem = menu.findItem(R.id.kiosk_cover_flow_item_reload) ?: return
        
        calendarIcon?.let { pickerItem.setIcon(BitmapDrawable(resources, it)) }
        reloadIcon?.let { reloadItem.setIcon(BitmapDrawable(resources, it)) }
        
        var toolbar: Toolbar? = null
        if (context is MainContentActivity) {
            toolbar = (context as? MainContentActivity)?.findViewById(R.id.toolbar)
        } else if (context is MainContentActivityTablet) {
            toolbar = (context as? MainContentActivityTablet)?.findViewById(R.id.toolbar)
        }
        
        if (toolbar != null) {
            val logoContainer: LinearLayout? = toolbar.findViewById(R.id.logo_container)
            // Saving the padding once means later menu rebuilds subtract from the original value
            // instead of from an already reduced one.
            if (!originalPaddingSaved) {
                originalPaddingRight = logoContainer?.paddingRight ?: 0
                originalPaddingSaved = true
            }
            
            // Applies a provisional offset of 168 from the original right padding until the menu
            // view has been measured.
            logoContainer?.setPadding(
                logoContainer.paddingLeft,
                logoContainer.paddingTop,
                originalPaddingRight - 168,
                logoContainer.paddingBottom
            )
            
            val mMenu = toolbar.getChildAt(toolbar.childCount - 1)
            val observer = mMenu.viewTreeObserver
            // Registered on every menu creation; originalPaddingRight is read only once, so the
            // offset does not add up when the menu is rebuilt.
            observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                // Runs once before the next draw, when the menu's measured width is known, and
                // replaces the provisional offset with that width; with a width of 168 the padding
                // already matches. It removes itself so later draws do not reset the padding, and
                // returns true so the draw goes ahead.
                override fun onPreDraw(): Boolean {
                    val width = mMenu.width
                    if (width != 168) {
                        logoContainer?.setPadding(
                            logoContainer.paddingLeft,
                            logoContainer.paddingTop,
                            originalPaddingRight - width,
                            logoContainer.paddingBottom
                        )
                    }
                    mMenu.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })
        }
    }

    /**
     * Looks up media entries of type "icon" with the given name and, for each row that has a path,
     * applies the bitmap to the toolbar. A bitmap already in ImageLoader's cache is applied at
     * once; otherwise it is loaded from the local path and applied later by
     * LocalLoadBitmapHandler.
     */
    private fun loadBadgeJsonForIconInToolbar(iconName: String) {
        val projection = arrayOf("_id", "name", "type", "path")
        val selection = "type = ? AND name = ?"
        val selectionArgs = arrayOf("icon", iconName)
        
        val cursor: Cursor? = context?.contentResolver?.query(ConfigContract.MediaEntry.CONTENT_URI, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.count > 0) {
            var baseUrl: String? = null
            val urlProjection = arrayOf("VALUE")
            val urlSelection = "KEY = ? OR KEY = ?"
            val urlSelectionArgs = arrayOf("base", "media")
            
            // Builds baseUrl from the "base" and "media" URL entries; a value beginning with
            // "http" is moved to the front, others are appended, so rows A (not http) then B
            // (http) give "BA".
            val urlCursor: Cursor? = context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, urlProjection, urlSelection, urlSelectionArgs, null)
            if (urlCursor != null) {
                // The do-while reads the first row before checking isAfterLast, so the URL table
                // is expected to hold at least one matching row.
                urlCursor.moveToFirst()
                val sb = StringBuilder()
                do {
                    val value = urlCursor.getString(urlCursor.getColumnIndex("VALUE"))
                    if (value.startsWith("http")) {
                        sb.insert(0, value)
                    } else {
                        sb.append(value)
                    }
                    urlCursor.moveToNext()
                } while (!urlCursor.isAfterLast)
                urlCursor.close()
                baseUrl = sb.toString()
            }

            // baseUrl only decides whether the icon rows are processed; it is not combined with
            // the stored paths.
            if (baseUrl != null) {
                cursor.moveToFirst()
                do {
                    val cursorId = cursor.getInt(cursor.getColumnIndex("_id"))
                    val cursorType = cursor.getString(cursor.getColumnIndex("type"))
                    val cursorName = cursor.getString(cursor.getColumnIndex("name"))
                    val path = cursor.getString(cursor.getColumnIndex("path"))
                    
                    if (path != null) {
                        val icon = ImageLoader.getCachedBitmap(path)
                        if (icon == null) {
                            // The path serves both as the file to read and as the cache key the
                            // handler later looks up.
                            ImageLoader.loadBitmapFromLocalPath(path, path, 0, LocalLoadBitmapHandler(this, iconName))
                        } else {
                            addIconToTabbar(icon, iconName)
                        }
                    }
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }
        }
        // The icon cursor is closed on every path, including when it was empty or no URL cursor
        // was returned.
        cursor?.close()
    }

    /**
     * Undoes what the view lifecycle set up: the click support attached in updateData and the
     * service binding made in onCreateView.
     */
    override fun onDestroyView() {
        discreteScrollView?.let { ItemClickSupport.removeFrom(it) }
        activity?.unbindService(connection)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item ?: return false
        when (item.itemId) {
            // Reload fetches urlToData again under the same loader id, so the result goes through
            // handleFetchedJson and updateData like the first load.
            R.id.kiosk_cover_flow_item_reload -> {
                TrackingManager.getInstance().trackEventNew(context, "navbar", "click_right_item", "reload", 0)
                fetchJson(urlToData, DATA_TO_SHOW_LOADER_ID, 1, 1, true)
                swipeRefreshLayout?.isRefreshing = true
                return true
            }
            // Opens the date picker with the current selected day and the publication days of the
            // regular issues collected below under "excluded_days".
            R.id.kiosk_coverflow_calendar -> {
                TrackingManager.getInstance().trackEventNew(context, "navbar", "click_right_item", "calendar", 0)
                val args = Bundle()
                args.putSerializable("bundle_date", selectedDateInCalendar)
                
                val excludedDays = ArrayList<String>()
                // Only the first child's direct children are scanned, not the nested levels that
                // updateData walks.
                shownData?.children?.firstOrNull()?.children?.let { objectCollection ->
                    for (dataObject in objectCollection) {
                        if (dataObject.meta?.type == "regular") {
                            dataObject.meta?.publication_date?.let { date ->
                                if (date.contains("T")) {
                                    // Keeps only the day part before "T"; dates without "T" are
                                    // left out of the list.
                                    val dateString = date.split("T")[0]
                                    excludedDays.add(dateString)
                                }
                            }
                        }
                    }
                }
                
                args.putSerializable("excluded_days", excludedDays)
                val dialog = CustomDialogFragment.newInstance(args)
                // The request code routes the picker's result to the CALENDAR_REQUEST_CODE branch
                // of onActivityResult.
                dialog.setTargetFragment(this, CALENDAR_REQUEST_CODE)
                dialog.show(requireFragmentManager(), "date_picker")
                return true
            }
        }
        return false
    }

    /**
     * Copies the "URL" argument into urlToData whenever arguments are set, as newInstance does; a
     * missing key gives an empty string.
     */
    override fun setArguments(bundle: Bundle?) {
        bundle?.let { urlToData = it.getString("URL", "") }
        super.setArguments(bundle)
    }

    /**
     * Builds the carousel screen and decides whether the user may see it. When no stored
     * permission is granted by the selected region, it starts SubscriptionExpirationActivity and
     * moves the host away, yet still binds the service, builds the view and starts loading.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.kiosk_cover_flow_refactored, parent, false)
        var intent: Intent? = null
        val permissions = ArrayList<String>()
        var timeRemaining = 0
        var isPermitted = false

        swipeRefreshLayout = view.findViewById(R.id.kiosk_cover_flow_swipe_refresh)
        swipeRefreshLayout?.isEnabled = false
        
        // Collects the stored permission strings without duplicates; non-string entries and a
        // missing property are ignored.
        val permittedData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_permissions") as? ArrayList<*>
        permittedData?.let { list ->
            for (item in list) {
                if (item is String && !permissions.contains(item)) {
                    permissions.add(item)
                }
            }
        }

        // A "remaining_subscription_days=N" entry only sets timeRemaining and is never matched
        // against the region. Every other entry grants access as soon as the stored region's
        // permissions contain it, and the loop stops at the first match.
        for (permission in permissions) {
            if (permission.contains("remaining_subscription_days")) {
                val valueString = permission.split("=").toTypedArray()
                val potentialTimeRemaining = valueString[1].toInt()
                // The entry is skipped when N is positive and neither 1 nor 3; for example N=3 or
                // N=0 is stored, while N=7 is ignored and timeRemaining stays at its previous
                // value.
                if (potentialTimeRemaining != 1 && potentialTimeRemaining != 3 && potentialTimeRemaining > 0) continue
                timeRemaining = potentialTimeRemaining
                continue
            }
            val regionData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as? RegionData
            if (regionData != null && regionData.permissions.contains(permission)) {
                isPermitted = true
                break
            }
        }

        // The expiration screen receives the remaining days under "data" and is told not to start
        // a following activity.
        if (!isPermitted) {
            val expiredBundle = Bundle().apply {
                putBoolean("should_start_next_activity", false)
                putInt("data", timeRemaining)
            }
            intent = Intent(context, SubscriptionExpirationActivity::class.java).apply { putExtras(expiredBundle) }
        }

        // Bound with BIND_AUTO_CREATE so the service is created on demand; binder becomes usable
        // only once connection is called back.
        activity?.let { it.bindService(Intent(it, ContentService::class.java), connection, Context.BIND_AUTO_CREATE) }

        // intent is only set when access was denied, so this block runs only in that case; the
        // host then switches to the news ticker or, for other activities, finishes.
        if (intent != null) {
            startActivity(intent)
            (context as? Activity)?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            
            if (!isPermitted) {
                val activity = activity
                if (activity is MainContentActivity) {
                    activity.changeToNewsTicker()
                } else if (activity is MainContentActivityTablet) {
                    activity.changeToNewsTicker()
                } else {
                    activity?.finish()
                }
            }
        }

        discreteScrollView = view.findViewById(R.id.picker)
        // Compares each new centre position with the previous one to track a move to the next or
        // previous page, then remembers it.
        discreteScrollView?.addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?> {
            override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                when {
                    pos > currentPage -> {
                        TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "go_to_next_page", "", 0)
                    }
                    pos < currentPage -> {
                        TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "go_to_previous_page", "", 0)
                    }
                }
                currentPage = pos
            }
        })

        // The region's kiosk URL, made absolute with its scheme and host, replaces any URL given
        // through arguments.
        val regionData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData?
        regionData?.let { urlToData = NetworkUtils.buildNetworkUri(it.currSchemeAndHost, it.kioskUrl).toString() }

        // Both icons are requested before the feed is fetched; icons that must be loaded from disk
        // arrive later through LocalLoadBitmapHandler.
        loadBadgeJsonForIconInToolbar("menu_icon_calendar")
        loadBadgeJsonForIconInToolbar("icon_reload")
        // The indicator stays on until handleFetchedJson receives a result or updateData finishes.
        fetchJson(urlToData, DATA_TO_SHOW_LOADER_ID, 2, 1, true)
        swipeRefreshLayout?.isRefreshing = true
        
        return view
    }

    /**
     * Receives the result of an asynchronous icon load. Holding the fragment through a
     * WeakReference lets a pending load finish without keeping the fragment alive, and messages
     * arriving after it is gone are dropped.
     */
    private class LocalLoadBitmapHandler(fragment: KioskCoverflowRefactored, val iconName: String) : Handler() {
        private val parent = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {
            val myFragment = parent.get() ?: return
            val what = msg?.what
            // For message codes 200 and 400 the bitmap is looked up in the cache under the
            // message's "URL" value and applied only when found.
            if (what == 200 || what == 400) {
                val data = msg?.data
                val img = ImageLoader.getCachedBitmap(data?.getString("URL"))
                if (img != null) {
                    myFragment.addIconToTabbar(img, iconName)
                }
            }
        }
    }

    /**
     * Only results for DATA_TO_SHOW_LOADER_ID are handled. A ResponseObject clears the
     * "PADDING_COVER_FLOW" state and rebuilds the carousel for today's date; any other result only
     * stops the refresh indicator.
     */
    override fun handleFetchedJson(url: String?, id: Int, loadType: Int, result: Any?) {
        if (id == DATA_TO_SHOW_LOADER_ID) {
            if (result is ResponseObject) {
                LeanMeanStateMachine.getInstance().clearState("PADDING_COVER_FLOW")
                updateData(result, null)
            } else {
                swipeRefreshLayout?.isRefreshing = false
            }
        }
    }

    /**
     * Makes the adapter rebind its items whenever the fragment returns to the foreground.
     */
    override fun onResume() {
        mAdapter?.notifyDataSetChanged()
        super.onResume()
    }

    /**
     * Handles both dialogs this fragment targets: the date picker, which reruns updateData on the
     * kept data, and the item dialog, whose "view_id" selects the action for the item at
     * "data_pos". Other request codes are only passed on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CALENDAR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val calendar = GregorianCalendar.getInstance() as GregorianCalendar
                // When data exists but lacks a key, getIntExtra's -1 default is used; today's
                // value is used only when data itself is null.
                val year = data?.getIntExtra("year", -1) ?: calendar.get(Calendar.YEAR)
                val month = data?.getIntExtra("month", -1) ?: calendar.get(Calendar.MONTH)
                val day = data?.getIntExtra("day", -1) ?: calendar.get(Calendar.DAY_OF_MONTH)

                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                
                // Wraps the kept shownData so updateData can rebuild the carousel for the chosen
                // day without a new fetch.
                val tmpObject = ResponseObject()
                tmpObject.dataObject = shownData
                
                updateData(tmpObject, calendar)
            }
        } else if (requestCode == KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST) {
            val extras = data?.extras
            // -1 when the result has no extras or no "data_pos", in which case nothing is done.
            val listPosition = extras?.getInt("data_pos", -1) ?: -1
            if (listPosition > -1) {
                // The position is taken from the list as it was when the dialog opened, so
                // dataToShow must not have been replaced in between.
                val currObject = dataToShow[listPosition]
                val regionData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData
                
                val schemeAndHost = regionData.currSchemeAndHost
                if (data != null && extras != null) {
                    when (extras.getInt("view_id", -1)) {
                        // Read: regular and preview issues open in WebViewPdfReader with both the
                        // online and offline absolute URLs and the item itself. Other types open a
                        // previously downloaded PDF from the offline document cache in an external
                        // viewer.
                        0 -> {
                            if (currObject.meta?.type == "regular" || currObject.meta?.type == "preview") {
                                val onlineUrl = currObject.meta?.url ?: ""
                                val finalUrlToRead = currObject.meta?.offline_url ?: ""
                                val offlineUrlToRead = NetworkUtils.buildNetworkUri(schemeAndHost, finalUrlToRead)
                                val onlineUrlToRead = NetworkUtils.buildNetworkUri(schemeAndHost, onlineUrl)
                                TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "read", onlineUrlToRead.toString(), 0)
                                val webviewIntent = Intent(activity as Context, WebViewPdfReader::class.java)
                                val payload = Bundle().apply {
                                    putString("URL", onlineUrlToRead.toString())
                                    putString("offline_url", offlineUrlToRead.toString())
                                    putString("type", currObject.meta?.type)
                                }
                                if (dataToShow.size > listPosition) {
                                    webviewIntent.putExtra("data", dataToShow[listPosition] as Serializable)
                                }
                                webviewIntent.putExtras(payload)
                                startActivity(webviewIntent)
                            } else {
                                // Finds the cached file whose OFFLINE_URL column equals the
                                // absolute meta.url; if no row exists, localPath stays empty and
                                // nothing opens.
                                val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                val toRead = NetworkUtils.buildNetworkUri(schemeAndHost, currObject.meta?.url).toString()
                                TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "read", toRead, 0)
                                val selectionArgs = arrayOf(toRead)
                                val cursor: Cursor? = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)
                                var localPath = ""
                                if (cursor != null) {
                                    if (cursor.count > 0) {
                                        cursor.moveToFirst()
                                        localPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                                    }
                                    cursor.close()
                                }

                                if (localPath != "") {
                                    // The file is exposed through the app's FileProvider
                                    // authority, and read access is granted to every activity that
                                    // can handle the view intent, since the content URI points at
                                    // app-private storage.
                                    val authority = (activity as Context).packageName + ".myfileprovider"
                                    val sharedFile = File(localPath)
                                    val uri = FileProvider.getUriForFile(activity as Context, authority, sharedFile)
                                    val pm = (activity as Context).packageManager
                                    val intentShare = Intent(Intent.ACTION_VIEW).apply {
                                        setDataAndType(uri, "application/pdf")
                                        flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                                    }
                                    val resInfoList = pm.queryIntentActivities(intentShare, PackageManager.MATCH_DEFAULT_ONLY)
                                    for (resolveInfo in resInfoList) {
                                        val packageName = resolveInfo.activityInfo.packageName
                                        (activity as Context).grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }
                                    // Without any PDF viewer installed, startActivity throws and a
                                    // toast tells the user instead.
                                    try {
                                        startActivity(intentShare)
                                    } catch (e: ActivityNotFoundException) {
                                        Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                        // Works only while online: opens WebViewPdfReader marked with
                        // "download_running" and then asks ContentService to fetch the issue,
                        // passing its metadata as a string map. When offline, only an alert is
                        // shown.
                        1 -> {
                            if (AppUtils.isNetworkOnline(activity as Context)) {
                                val url = currObject.meta?.url ?: ""
                                val onlineUrl = NetworkUtils.buildNetworkUri(schemeAndHost, url)
                                val webviewIntent = Intent(activity as Context, WebViewPdfReader::class.java)
                                val bundle = Bundle().apply {
                                    putBoolean("download_running", true)
                                    putString("URL", onlineUrl.toString())
                                }

                                val liveOfflineUrl = currObject.meta?.offline_url
                                // An absolute offline_url is used as it is; otherwise offline_pdf
                                // is used and made absolute unless it is empty or already
                                // absolute, so a relative offline_url is not used here.
                                val offlineUrlParsed: String = if (liveOfflineUrl != null && liveOfflineUrl.startsWith("http")) {
                                    currObject.meta?.offline_url ?: ""
                                } else {
                                    val absoluteOfflineUrl = currObject.meta?.offline_pdf ?: ""
                                    if (absoluteOfflineUrl.startsWith("http") || absoluteOfflineUrl == "") {
                                        absoluteOfflineUrl
                                    } else {
                                        NetworkUtils.buildNetworkUri(schemeAndHost, absoluteOfflineUrl).toString()
                                    }
                                }
                                bundle.putString("offline_url", offlineUrlParsed)
                                webviewIntent.putExtras(bundle)
                                startActivity(webviewIntent)
                                
                                var finalPictureUrl = ""
                                var finalTitle: String? = null
                                var finalSubtitle: String? = null

                                // Picture URL, subtitle and title come from the children of type
                                // 11, 5 and 6; when several children share a type, the last one
                                // wins.
                                val children = currObject.children ?: ArrayList()
                                for (child in children) {
                                    when (child.type) {
                                        11 -> {
                                            child.content?.url?.let { finalPictureUrl = it }
                                        }
                                        5 -> {
                                            finalSubtitle = child.content?.text
                                        }
                                        6 -> {
                                            finalTitle = child.content?.text
                                        }
                                    }
                                }

                                if (finalPictureUrl != "") {
                                    // Relative picture paths are joined to schemeAndHost by plain
                                    // concatenation, not through buildNetworkUri.
                                    if (!finalPictureUrl.startsWith("http")) {
                                        finalPictureUrl = schemeAndHost + finalPictureUrl
                                    }
                                }

                                val map = HashMap<String, String>().apply {
                                    put("image_url", finalPictureUrl)
                                    finalTitle?.let { if (it != "") put("title", it) }
                                    finalSubtitle?.let { if (it != "") put("subTitle", it) }
                                    
                                    val explicitUrl = currObject.meta?.url
                                    val issueUrl = if (explicitUrl == null || explicitUrl.startsWith("http")) {
                                        currObject.meta?.url ?: ""
                                    } else {
                                        val explicitFileUrl = currObject.meta?.url ?: ""
                                        val replacedBuilder = NetworkUtils.buildNetworkUri(schemeAndHost, explicitFileUrl)
                                        replacedBuilder.toString()
                                    }

                                    put("offline_url", offlineUrlParsed)
                                    put("URL", issueUrl)
                                    put("base_url", schemeAndHost)
                                    // Screen size as width "x" height in pixels, for example
                                    // "1080x1920".
                                    put("data", resources.displayMetrics.widthPixels.toString() + "x" + resources.displayMetrics.heightPixels.toString())
                                    put("region_names", regionData.regionKey)
                                    
                                    val formattedDate = currObject.meta?.publication_date ?: ""
                                    // SimpleDateFormat.parse reads only the leading yyyy-MM-dd
                                    // part, so a trailing "T..." time is ignored; an unparsable
                                    // date falls back to the current time.
                                    val dateIdFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                                    var epochDate: Date? = null
                                    try {
                                        epochDate = dateIdFormatter.parse(formattedDate)
                                    } catch (ex: ParseException) {
                                        Log.e("KioskCoverflow", ex.localizedMessage)
                                    }

                                    if (epochDate != null) {
                                        put("bundle_date", epochDate.time.toString())
                                    } else {
                                        put("bundle_date", Date().time.toString())
                                    }
                                }
                                
                                // If the service is not connected yet, the request is not sent and
                                // no error is shown.
                                binder?.fetchIssueFromRemote(map)
                            } else {
                                AlertDialog.Builder(activity as Context).setTitle(getString(R.string.dialog_offline_title))
                                    .setMessage(getString(R.string.dialog_webview_offline))
                                    .setPositiveButton(R.string.ok) { _, _ -> }.show()
                            }
                        }
                        // Cancel only records a tracking event with the issue's absolute URL.
                        2 -> {
                            val url = currObject.meta?.url ?: ""
                            val sourceUrl = NetworkUtils.buildNetworkUri(schemeAndHost, url)
                            TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "cancel", sourceUrl.toString(), 0)
                        }
                        // Download: builds absolute online and offline URLs, then either downloads
                        // a non-regular PDF with AsyncIssueExtensionPdfDownloader under loader id
                        // 2123 and opens it when done, or, for regular issues, opens
                        // OfflineReaderActivity and asks ContentService to fetch the issue.
                        3 -> {
                            val args = Bundle()
                            val liveUrl = currObject.meta?.url
                            val realUrl: String? = if (currObject.meta == null || liveUrl == null || liveUrl.startsWith("http")) {
                                currObject.meta?.url
                            } else {
                                NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, currObject.meta?.url).toString()
                            }

                            val liveOfflineUrl = currObject.meta?.offline_url
                            val realOfflineUrl: String? = if (currObject.meta == null || liveOfflineUrl == null || liveOfflineUrl.startsWith("http")) {
                                currObject.meta?.offline_url
                            } else {
                                NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, currObject.meta?.offline_url).toString()
                            }

                            // The tracking label prefers the offline URL, then the online URL,
                            // then an empty string.
                            TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "download", realOfflineUrl ?: realUrl ?: "", 0)
                            args.putString("URL", realUrl)
                            args.putString("offline_url", realOfflineUrl)

                            if (currObject.meta?.type != "regular") {
                                var localPictureUrl = ""
                                var subtitle: String? = null
                                var title: String? = null
                                
                                val children = currObject.children ?: ArrayList()
                                for (child in children) {
                                    when (child.type) {
                                        11 -> {
                                            child.content?.url?.let {
                                                localPictureUrl = it
                                            }
                                        }
                                        5 -> {
                                            subtitle = child.content?.text
                                        }
                                        6 -> {
                                            title = child.content?.text
                                        }
                                    }
                                }
                                
                                if (localPictureUrl != "") {
                                    if (!localPictureUrl.startsWith("http")) {
                                        localPictureUrl = schemeAndHost + localPictureUrl
                                    }
                                    
                                    // The picture URL is only added when one exists, and title and
                                    // subtitle are added only in that case and when the online URL
                                    // ends in ".pdf".
                                    args.putString("image_url", localPictureUrl)
                                    
                                    if (realUrl != null && realUrl.endsWith(".pdf")) {
                                        title?.let { if (it != "") args.putString("title", it) }
                                        subtitle?.let { if (it != "") args.putString("subTitle", it) }
                                    }
                                }
                                args.putString("base_url", schemeAndHost)
                                args.putString("region_names", regionData.regionKey)
                                // The bundle date here is always the current time, unlike the
                                // service requests, which parse the publication date.
                                args.putString("bundle_date", Date().time.toString())
                                
                                // onCreateLoader wires the downloader to a ProgressHandler for
                                // progress messages. onLoadFinished destroys the loader, looks up
                                // the local file stored for the returned URL and opens it in a PDF
                                // viewer, then closes the progress dialog and refreshes the
                                // adapter.
                                val pdfDownloaderCallback: LoaderManager.LoaderCallbacks<String?> = object : LoaderManager.LoaderCallbacks<String?> {
                                    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<String?> {
                                        val handler: Handler = ProgressHandler(this@KioskCoverflowRefactored)
                                        return AsyncIssueExtensionPdfDownloader(activity as Context, bundle, handler)
                                    }

                                    override fun onLoadFinished(loader: Loader<String?>, overrideUrl: String?) {
                                        // Destroying the loader first means the next download on
                                        // id 2123 finds no loader and uses initLoader.
                                        loaderManager.destroyLoader(loader.id)
                                        val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                        val urlSelectionSelect = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                        val urlSelectionArgs = arrayOf(overrideUrl)
                                        val cursor: Cursor? = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, urlSelectionSelect, urlSelectionArgs, null)
                                        var localUrl = ""
                                        if (cursor != null) {
                                            if (cursor.count > 0) {
                                                cursor.moveToFirst()
                                                localUrl = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                                            }
                                            cursor.close()
                                        }

                                        if (localUrl != "") {
                                            val authority = (activity as Context).packageName + ".myfileprovider"
                                            val sharedFile = File(localUrl)
                                            val uri = FileProvider.getUriForFile(activity as Context, authority, sharedFile)
                                            val pm = (activity as Context).packageManager

                                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                                setDataAndType(uri, "application/pdf")
                                                flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                                            }

                                            val resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                            for (resolveInfo in resInfoList) {
                                                val packageName = resolveInfo.activityInfo.packageName
                                                (activity as Context).grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                            }

                                            try {
                                                startActivity(intent)
                                            } catch (e: ActivityNotFoundException) {
                                                Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                            }
                                        }

                                        progressDialog?.let {
                                            it.dismiss()
                                            mAdapter?.notifyDataSetChanged()
                                            progressDialog = null
                                        }
                                    }

                                    override fun onLoaderReset(loader: Loader<String?>) {}
                                }

                                // An existing loader with id 2123 is restarted so it runs with the
                                // new arguments instead of returning its earlier result.
                                if (loaderManager.getLoader<String>(2123) == null) {
                                    loaderManager.initLoader(2123, args, pdfDownloaderCallback)
                                } else {
                                    loaderManager.restartLoader(2123, args, pdfDownloaderCallback)
                                }
                            } else {
                                val map = HashMap<String, String>()
                                
                                val liveUrlEx = currObject.meta?.offline_url
                                val pdfUrl: String = if (liveUrlEx != null && liveUrlEx.startsWith("http")) {
                                    currObject.meta?.offline_url ?: ""
                                } else {
                                    NetworkUtils.buildNetworkUri(schemeAndHost, currObject.meta?.offline_url).toString()
                                }

                                // At this point args holds only the absolute "URL" and
                                // "offline_url"; the picture and title keys are added only in the
                                // non-regular branch.
                                val readerIntent = Intent(activity as Context, OfflineReaderActivity::class.java).apply { putExtras(args) }
                                startActivity(readerIntent)

                                var localPictureUrl = ""
                                var title: String? = null
                                var subtitle: String? = null
                                
                                val children = currObject.children ?: ArrayList()
                                for (child in children) {
                                    when (child.type) {
                                        11 -> {
                                            child.content?.url?.let {
                                                localPictureUrl = it
                                            }
                                        }
                                        5 -> {
                                            subtitle = child.content?.text
                                        }
                                        6 -> {
                                            title = child.content?.text
                                        }
                                    }
                                }
                                
                                if (localPictureUrl != "") {
                                    if (!localPictureUrl.startsWith("http")) {
                                        localPictureUrl = schemeAndHost + localPictureUrl
                                    }
                                }
                                // The picture URL is always put, as an empty string when no
                                // picture child exists, while title and subtitle are put only when
                                // non-empty.
                                map.put("image_url", localPictureUrl)
                                title?.let { if (it != "") map.put("title", it) }
                                subtitle?.let { if (it != "") map.put("subTitle", it) }
                                val newUrl = currObject.meta?.url
                                
                                val urlReal: String = if (currObject.meta == null || newUrl == null || newUrl.startsWith("http")) {
                                    currObject.meta?.url ?: ""
                                } else {
                                    NetworkUtils.buildNetworkUri(schemeAndHost, currObject.meta?.url ?: "").toString()
                                }

                                map.put("offline_url", pdfUrl)
                                map.put("URL", urlReal)
                                map.put("base_url", schemeAndHost)
                                map.put("data", resources.displayMetrics.widthPixels.toString() + "x" + resources.displayMetrics.heightPixels.toString())
                                map.put("region_names", regionData.regionKey)

                                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                                var d: Date? = null
                                try {
                                    d = sdf.parse(currObject.meta?.publication_date ?: "")
                                } catch (e: ParseException) {
                                    Log.e("KioskCoverflow", e.localizedMessage)
                                }
                                
                                if (d != null) {
                                    map.put("bundle_date", d.time.toString())
                                } else {
                                    map.put("bundle_date", Date().time.toString())
                                }
                                
                                binder?.fetchIssueFromRemote(map)
                            }
                        }
                        // Delete: regular issues remove their stored content and images via
                        // AppUtils by absolute offline URL. Other types delete the offline cache
                        // row by absolute online URL, the same key isItemDownloaded checks, so the
                        // item then shows as not downloaded.
                        4 -> {
                            if (currObject.meta?.type == "regular") {
                                val url = currObject.meta?.offline_url ?: ""
                                val sourceUrl = NetworkUtils.buildNetworkUri(schemeAndHost, url)
                                TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "delete", sourceUrl.toString(), 0)
                                AppUtils.deleteIssueContentAndImages(context, (activity as Context).contentResolver, sourceUrl.toString(), schemeAndHost)
                                mAdapter?.notifyDataSetChanged()
                            } else {
                                val url = currObject.meta?.url ?: ""
                                val sourceUrl = NetworkUtils.buildNetworkUri(schemeAndHost, url)
                                val selection = ConfigContract.OfflineDocumentCache.ONLINE_URL + " = ?"
                                val selectionArgs = arrayOf(sourceUrl.toString())
                                TrackingManager.getInstance().trackEventNew(context, "epaper_carousel", "delete", sourceUrl.toString(), 0)
                                (activity as Context).contentResolver.delete(ConfigContract.OfflineDocumentCache.CONTENT_URI, selection, selectionArgs)
                                mAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
        // super is called after every branch, whether or not the request code was handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Receives progress messages from AsyncIssueExtensionPdfDownloader and forwards them to
     * publishProgress, holding the fragment weakly so a running download does not keep it alive.
     * When a message marks the download as finished, it also stores the URL-to-local-path pair in
     * the image table.
     */
    class ProgressHandler(parent: KioskCoverflowRefactored) : Handler() {
        var parent: WeakReference<KioskCoverflowRefactored>? = WeakReference(parent)

        override fun handleMessage(msg: Message?) {
            val bundle = msg?.data

            if (bundle != null) {
                val lastParent = parent
                val kioskFragment = lastParent?.get()

                kioskFragment?.let {
                    // A message without "progress" yields an empty string, which together with a
                    // false start flag counts as finished.
                    val progress = bundle.getString("progress", "")
                    val downloadJustStarted = bundle.getBoolean("startup_autodownload_enabled", false)
                    it.publishProgress(progress, downloadJustStarted)

                    // download finished: remember where the file was stored
                    if (progress == "" && !downloadJustStarted) {
                        val url = bundle.getString("URL")
                        val localPath = bundle.getString("localpath")
                        // The row is written only when both the URL and the local path are present
                        // in the message.
                        if (url != null && localPath != null) {
                            val values = ContentValues()
                            values.put(ImageContract.ImageEntry.IMAGE_URL, url)
                            values.put(ImageContract.ImageEntry.IMAGE_LOCAL_PATH, localPath)
                            it.context?.contentResolver?.insert(ImageContract.ImageEntry.CONTENT_URI, values)
                        }
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * The first message flagged as a start opens a cancellable, indeterminate progress dialog;
     * later messages only replace its text. A null progress keeps the default text on opening and
     * is ignored afterwards.
     */
    fun publishProgress(progress: String?, downloadJustStarted: Boolean) {
        if (progressDialog == null && downloadJustStarted) {
            // Cancelling the dialog marks loader 2123 as cancelled, cancels its load and drops the
            // dialog, so onLoadFinished then finds no dialog to dismiss.
            progressDialog = ProgressDialog.show(context, "", progress ?: "Wird heruntergeladen", true, true) { _ ->
                (loaderManager.getLoader<String>(2123) as AsyncIssueExtensionPdfDownloader).hasBeenCancelled = true
                (loaderManager.getLoader<String>(2123) as AsyncIssueExtensionPdfDownloader).cancelLoad()
                progressDialog?.let {
                    it.dismiss()
                    progressDialog = null
                }
            }
        } else if (progress != null) {
            // Has no effect while no dialog is open, for example when progress arrives before a
            // start message.
            progressDialog?.setMessage(progress)
        }
    }

    /**
     * Only delegates, so none of this fragment's fields survive recreation; they are rebuilt from
     * the arguments and a new fetch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Request code shared by the date picker's setTargetFragment and the matching branch of
         * onActivityResult.
         */
        val CALENDAR_REQUEST_CODE = 2345
        /**
         * Loader id used for the feed fetch; handleFetchedJson ignores results under any other id.
         */
        val DATA_TO_SHOW_LOADER_ID = 124682

        /**
         * Puts the URL under "URL" in the arguments; assigning them goes through the setArguments
         * override, which copies the value into urlToData.
         */
        fun newInstance(url: String?): KioskCoverflowRefactored {
            val fragment = KioskCoverflowRefactored()
            val args = Bundle().apply {
                putString("URL", url)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
