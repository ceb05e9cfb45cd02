/*
 * Lists downloaded issues and PDFs from the offline document cache, opens them on tap and deletes
 * them on swipe with an undo snackbar. onCreateView first compares the user's stored permissions
 * with the selected region and opens the subscription expiration screen when none match; it then
 * builds the list, attaches swipe handling and loads the rows, and onResume loads them again. Taps
 * come back through onItemHolderClicked: PDFs are found in the cache by offline URL and passed to
 * an external viewer through a FileProvider URI, while other issues open in the web reader when
 * online or in the offline reader when not. A swipe removes the row from the adapter at once, and
 * the view model deletes the stored item only after the snackbar closes without undo.
 */
package elnevo.interred.de.apppublishing.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import elnevo.interred.de.apppublishing.MainContentActivity
import elnevo.interred.de.apppublishing.MainContentActivityTablet
import elnevo.interred.de.apppublishing.OfflineReaderActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.SubscriptionExpirationActivity
import elnevo.interred.de.apppublishing.WebViewPdfReader
import elnevo.interred.de.apppublishing.adapter.MyDownloadsRefactoredAdapter
import elnevo.interred.de.apppublishing.adapter.MyDownloadsRefactoredAdapter.OnItemHolderClick
import elnevo.interred.de.apppublishing.data.MyDownloadsRefactoredDataClass
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.OfflineDocumentCache
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelDeleteIssueOrPdf

import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.util.Date

class MyDownloadsRefactored : BaseFragment(), OnItemHolderClick {

    /**
     * Holds the inflated layout, which serves as the snackbar anchor in preDeleteItem. It is
     * lateinit, so a swipe must not be handled before onCreateView assigns it. Inside onCreateView
     * the parameter named container hides this field, which is why the field is set through
     * this.container.
     */
    lateinit var container: View

    /**
     * Chooses the screen from two facts: whether offlineUrl ends in ".pdf" and whether the network
     * is up. For example, "a/b.pdf" always goes to the cache lookup, online or not. "issue/7"
     * opens WebViewPdfReader when online and OfflineReaderActivity when offline.
     */
    override fun onItemHolderClicked(offlineUrl: String, onlineUrl: String, region: String) {

        TrackingManager.getInstance().trackEventNew(context, "epaper_downloads", "click", offlineUrl, 0)

        // Only the two non-PDF branches assign this. Every PDF branch returns before the
        // startActivity call at the end, so it is never read unassigned.
        val epaperIntent: Intent

        if (AppUtils.isNetworkOnline(context)) {

            if (!offlineUrl.endsWith(".pdf")) {

                epaperIntent = Intent(context, WebViewPdfReader::class.java)
                        .putExtra("lock_orientation", true)
                        .putExtra("URL", onlineUrl)
                        .putExtra("offline_url", offlineUrl)

            } else {

                // An empty string marks that no cached row was found.
                var deliveredLocalPath = ""

                val searchOnlineProjection = arrayOf(OfflineDocumentCache.LOCAL_PATH)
                val searchOnlineSelection = OfflineDocumentCache.OFFLINE_URL + " = ?"
                val searchOnlineSelectionArgs = arrayOf(offlineUrl)


                // The offline URL is bound as a selection argument. If several rows match, only
                // the first one's local path is used.
                val cursor: Cursor? = (activity as Context).contentResolver.query(OfflineDocumentCache.CONTENT_URI,
                        searchOnlineProjection,
                        searchOnlineSelection,
                        searchOnlineSelectionArgs,
                        null)

                if (null != cursor) {
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        deliveredLocalPath = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.LOCAL_PATH))
                    }
                    // The cursor is closed whether or not a row was read.
                    cursor.close()
                }

                // An empty path means the cache has no row for this offline URL. In that case
                // nothing is opened.
                if (deliveredLocalPath != "") {
                    // The authority has to match the FileProvider declared for this package.
                    // getUriForFile throws IllegalArgumentException when the file lies outside
                    // that provider's configured paths.
                    val mAuthorityProvider = "${(activity as Context).packageName}.myfileprovider"
                    val pdfPath = File(deliveredLocalPath)
                    val pdfURI = FileProvider.getUriForFile((activity as Context), mAuthorityProvider, pdfPath)

                    val packageManager = (activity as Context).packageManager
                    val krazyIntent = Intent(Intent.ACTION_VIEW)
                    krazyIntent.setDataAndType(pdfURI, "application/pdf")
                    // NO_HISTORY keeps the external viewer off the back stack once the user leaves
                    // it.
                    krazyIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                    // The content URI is readable by other apps only with a grant. Read permission
                    // is therefore given to each package whose activity can handle this intent.
                    val resInfoList = packageManager.queryIntentActivities(krazyIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        (activity as Context).grantUriPermission(packageName, pdfURI, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                    // When no installed app handles PDFs, a toast appears instead of a crash.
                    try {
                        startActivity(krazyIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText((activity as Context), getString(R.string.no_pdf_activity_found),Toast.LENGTH_LONG).show()
                    }
                    // The viewer is already started.
                    return
                } else {
                    return
                }
            }




        } else if (!offlineUrl.endsWith(".pdf")) {

            // A relative offline URL gets the scheme and host of the RegionData stored under
            // "user_selected_region". An offline URL starting with "http" is used unchanged.
            // activity!! and the cast both throw if the fragment is detached or the stored value
            // is not a RegionData.
            epaperIntent = Intent(context, OfflineReaderActivity::class.java)
                    .putExtra("URL", if (offlineUrl.startsWith("http")) offlineUrl else NetworkUtils.buildNetworkUri((UserConfigurationManager.getPropertySerializable(activity!!, "user_selected_region") as RegionData).currSchemeAndHost, offlineUrl).toString())
                    .putExtra("URL", onlineUrl)
                    .putExtra("offline_url", if (offlineUrl.startsWith("http")) offlineUrl else NetworkUtils.buildNetworkUri((UserConfigurationManager.getPropertySerializable(activity!!, "user_selected_region") as RegionData).currSchemeAndHost, offlineUrl).toString())
                    .putExtra("region_key", region)
        } else {
            // PDFs are opened from local storage even without a network, using the same cache
            // lookup as the online branch.
            var deliveredLocalPath = ""

            val searchOnlineProjection = arrayOf(OfflineDocumentCache.LOCAL_PATH)
            val searchOnlineSelection = OfflineDocumentCache.OFFLINE_URL + " = ?"
            val searchOnlineSelectionArgs = arrayOf(offlineUrl)


            val cursor: Cursor? = (activity as Context).contentResolver.query(OfflineDocumentCache.CONTENT_URI,
                    searchOnlineProjection,
                    searchOnlineSelection,
                    searchOnlineSelectionArgs,
                    null)

            if (null != cursor) {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    deliveredLocalPath = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.LOCAL_PATH))
                }
                cursor.close()
            }

            if (deliveredLocalPath != "") {
                val mAuthorityProvider = "${(activity as Context).packageName}.myfileprovider"
                val pdfPath = File(deliveredLocalPath)
                val pdfURI = FileProvider.getUriForFile((activity as Context), mAuthorityProvider, pdfPath)

                val packageManager = (activity as Context).packageManager
                val krazyIntent = Intent(Intent.ACTION_VIEW)
                krazyIntent.setDataAndType(pdfURI, "application/pdf")
                krazyIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                val resInfoList = packageManager.queryIntentActivities(krazyIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    (activity as Context).grantUriPermission(packageName, pdfURI, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                try {
                    startActivity(krazyIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText((activity as Context), getString(R.string.no_pdf_activity_found),Toast.LENGTH_LONG).show()
                }
                // The viewer is already started.
                return
            } else {
                return
            }

        }

        // Only non-PDF items reach this call. The cast assumes the context is an Activity.
        startActivity(epaperIntent)
        (context as Activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.nothing)
    }

    var title: String = ""
    /**
     * The adapter is created with the fragment, not with the view. It receives this fragment as
     * its click handler and survives view recreation.
     */
    val adapter: MyDownloadsRefactoredAdapter = MyDownloadsRefactoredAdapter(this)

    /**
     * Gets every loaded offline URL appended in updateData.
     */
    val dataToShow = ArrayList<String>()
    var recycler: RecyclerView? = null

    var deleteIssueOrPdfModel: ViewModelDeleteIssueOrPdf? = null

    /**
     * The item removed by the latest swipe. The snackbar callbacks use their own captured copy
     * instead.
     */
    var mostRecentlyDeletedDownloadObject: MyDownloadsRefactoredDataClass? = null
    var latestSnackbar: Snackbar? = null
    /**
     * Becomes true when undo is pressed on the latest snackbar. onDestroyView reads it to decide
     * whether to dismiss.
     */
    var latestSnackbarActionTaken: Boolean = false

    /**
     * The root background from before this fragment replaced it, restored in onDestroyView.
     */
    var originalBackground: Drawable? = null

    companion object {
        /**
         * Puts the title into the arguments bundle, which the setArguments override below reads
         * back right away.
         */
        fun newInstance(title: String): MyDownloadsRefactored {
            val fragmentDownloads = MyDownloadsRefactored()
            val args = Bundle()
            args.putString("title", title)
            fragmentDownloads.arguments = args

            return fragmentDownloads
        }
    }

    /**
     * Reading the title here fills it as soon as arguments are set, before any lifecycle call.
     * Null arguments leave it as "".
     */
    override fun setArguments(args: Bundle?) {
        if (args != null) {
            title = args.getString("title", "")
        }
        super.setArguments(args)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // The view model is scoped to this fragment, so it outlives view recreation.
        deleteIssueOrPdfModel = ViewModelProviders.of(this).get(ViewModelDeleteIssueOrPdf::class.java)

        // The old background is saved before being replaced. With a null container nothing is
        // saved or changed.
        originalBackground = container?.rootView?.background
        container?.rootView?.background = ResourcesCompat.getDrawable(resources, R.drawable.settings_background, context?.theme)

        var intent: Intent? = null
        // get user config for requested region
        val permissions: MutableList<String> = mutableListOf()
        // The as? cast gives null when the stored value is not an ArrayList. Entries that are not
        // strings are skipped and duplicates are dropped.
        val userConfigPermissions: ArrayList<*>? = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_permissions") as? ArrayList<*>
        userConfigPermissions?.forEach {
            if (it is String && !permissions.contains(it)) {
                permissions.add(it)
            }
        }
        var hasPermissionForRegion = false
        var daysRemaining = 0
        // Entries containing "remaining_subscription_days" are parsed as key=value, and only 1, 3
        // or values up to 0 are kept. For example "=3" sets daysRemaining to 3, while "=5" leaves
        // 0. The loop stops at the first other entry that the region's permissions contain, so
        // later day entries are not read. toInt throws on a non-numeric value.
        for (permission in permissions) {
            if ((permission as String).contains("remaining_subscription_days")) {
                val items = permission.split("=".toRegex())
                val remainingDays = items[1].toInt()

                if (remainingDays == 1 || remainingDays == 3 || remainingDays <= 0) {
                    daysRemaining = remainingDays
                }

            } else {
                if ((UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData).permissions.contains(permission)) {
                    hasPermissionForRegion = true
                    break
                }
            }
        }

        // With no matching permission, including an empty list, the expiration screen gets the
        // kept day count under "data".
        if (!hasPermissionForRegion) {
            val dataBundle = Bundle()
            dataBundle.putBoolean("should_start_next_activity", false)
            dataBundle.putInt("data", daysRemaining)

            intent = Intent(context, SubscriptionExpirationActivity::class.java)
            intent.putExtras(dataBundle)
        }

        // intent is set only when no permission matched, so the inner check always holds here.
        if (intent != null) {
            startActivity(intent)

            (if (context is Activity) context as Activity else null)?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)

            if (!hasPermissionForRegion) {
                // Phone and tablet hosts switch to the news ticker, and any other host is
                // finished. The layout below is still inflated and returned.
                if (activity is MainContentActivity) {
                    (activity as MainContentActivity).changeToNewsTicker()
                } else if (activity is MainContentActivityTablet) {
                    (activity as MainContentActivityTablet).changeToNewsTicker()
                } else {
                    activity?.finish()
                }
            }

        }

        // attachToRoot is false because the fragment manager adds the view itself.
        val view = inflater.inflate(R.layout.my_downloads_refactored, container, false)

        this.container = view

        recycler = view.findViewById(R.id.my_downloads_refactored_recycler_view)

        // Drag flags of 0 and swipe flags of LEFT make rows swipeable to the left only.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {
            override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder): Boolean {
                viewHolder.adapterPosition
                target.adapterPosition
                return true
            }

            override fun getSwipeDirs(recyclerView: RecyclerView,
                                      viewHolder: RecyclerView.ViewHolder): Int {

                // Only rows of view type 1 can be swiped. Every other type returns 0 and stays
                // put.
                val itemViewType: Int = viewHolder.itemViewType
                return if (itemViewType != 1) {
                    0
                } else super.getSwipeDirs(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                preDeleteItem(viewHolder)
            }
        })

        itemTouchHelper.attachToRecyclerView(recycler)

        updateData()

        return view
    }

    private fun deleteItem(viewHolder: RecyclerView.ViewHolder) {
    }

    /**
     * The row leaves the list at once. The stored download is deleted only if the snackbar closes
     * without undo, and undo puts the row back.
     */
    private fun preDeleteItem(viewHolder: RecyclerView.ViewHolder) {
        val position: Int? = recycler?.getChildAdapterPosition(viewHolder.itemView)

        latestSnackbar = Snackbar.make(
                container,
                R.string.issue_deleted,
                Snackbar.LENGTH_LONG
        )

        // actionTaken belongs to this one snackbar. The field below is reset by every swipe, so an
        // older snackbar's callback still sees its own flag.
        var actionTaken = false
        latestSnackbarActionTaken = false

        // If the position is null, nothing is removed and the dismissal callback does nothing.
        val deletedDownloadObject: MyDownloadsRefactoredDataClass? = if (position != null) adapter.removeItem(position) else null
        mostRecentlyDeletedDownloadObject = deletedDownloadObject

        latestSnackbar
                ?.addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        super.onDismissed(transientBottomBar, event)
                        // onDismissed runs for every way of closing: timeout, swipe, a newer
                        // snackbar or dismiss(). Pressing undo sets actionTaken before the
                        // snackbar closes, so no deletion follows.
                        if (!actionTaken && null != position) {
                            if (null != deletedDownloadObject?.offlineUrl && null != deletedDownloadObject?.region) {
                                // The view model gets the item's offline URL and region. Items
                                // missing either one are left alone.
                                deleteIssueOrPdfModel?.deleteIssueOrPdf(deletedDownloadObject?.offlineUrl!!, deletedDownloadObject?.region!!, this@MyDownloadsRefactored)
                            }
                        }
                    }
                })
                ?.setAction(R.string.issue_deleted_undo, object: View.OnClickListener {
                    override fun onClick(view: View) {
                        actionTaken = true
                        latestSnackbarActionTaken = true
                        // The captured item, not mostRecentlyDeletedDownloadObject, goes back into
                        // the adapter.
                        adapter.addItem(deletedDownloadObject)
                    }

                })

        latestSnackbar?.show()

    }

    /**
     * Reloads so that changes made while away appear. Because onCreateView also loads, the first
     * display runs the query twice.
     */
    override fun onResume() {
        updateData()
        super.onResume()
    }

    /**
     * Reads every cached row, groups the rows by a date key and hands the groups to the adapter.
     */
    private fun updateData() {
        val downloadsProjection = arrayOf(
                OfflineDocumentCache.ONLINE_URL,
                OfflineDocumentCache.OFFLINE_URL,
                OfflineDocumentCache.IMAGE_URL,
                OfflineDocumentCache.RELEASE_DATE,
                OfflineDocumentCache.REGION,
                OfflineDocumentCache.SUBTITLE,
                OfflineDocumentCache.TITLE
        )

        val cursor: Cursor? = context?.contentResolver?.query(OfflineDocumentCache.CONTENT_URI,
                downloadsProjection,
                null,
                null,
                null)

        if (null != cursor) {
            // Issues are keyed by release date and PDFs by the negated date, so each kind gets its
            // own group. For example, releaseDate 1000 gives key 1000 for an issue and -1000 for a
            // PDF.
            val myDownloadsRefactoredDataMap: HashMap<Long, ArrayList<MyDownloadsRefactoredDataClass>> = HashMap()
            // An empty cursor still passes an empty map to the adapter, which empties the list,
            // but dataToShow keeps its old entries.
            if (cursor.count > 0) {

                cursor.moveToFirst()

                dataToShow.clear()

                do {
                    val onlineUrl = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.ONLINE_URL))
                    val offlineUrl = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.OFFLINE_URL))
                    val imageUrl = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.IMAGE_URL))
                    val releaseDate = cursor.getLong(cursor.getColumnIndex(OfflineDocumentCache.RELEASE_DATE))
                    val region = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.REGION))
                    val title = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.TITLE))
                    val subtitle = cursor.getString(cursor.getColumnIndex(OfflineDocumentCache.SUBTITLE))
                    // The stored release date is read as epoch milliseconds.
                    val issueDate = Date(releaseDate)

                    val  dataItem = MyDownloadsRefactoredDataClass(
                            onlineUrl,
                            offlineUrl,
                            imageUrl,
                            issueDate,
                            region,
                            title,
                            subtitle)

                    // PDFs are grouped under the negated release date
                    if (!offlineUrl.endsWith(".pdf")) {
                        val data = myDownloadsRefactoredDataMap[releaseDate] ?: ArrayList()
                        // contains uses the data class's equals, so identical rows appear only
                        // once within a group.
                        if (!data.contains(dataItem)) {
                            data.add(dataItem)
                        }
                        myDownloadsRefactoredDataMap[releaseDate] = data
                    } else {
                        val data = myDownloadsRefactoredDataMap[-releaseDate] ?: ArrayList()
                        if (!data.contains(dataItem)) {
                            data.add(dataItem)
                        }
                        myDownloadsRefactoredDataMap[-releaseDate] = data
                    }

                    dataToShow.add(offlineUrl)

                } while (cursor.moveToNext())
            }

            adapter.setData(myDownloadsRefactoredDataMap)

            // The recycler is set up again on every reload, and the same adapter instance is
            // reattached.
            recycler?.setHasFixedSize(true)
            recycler?.layoutManager = LinearLayoutManager(context)
            recycler?.adapter = adapter

            // The cursor is closed only after every row has been copied out.
            cursor.close()
        }
    }

    override fun onDestroyView() {
        // Puts back the background replaced in onCreateView.
        view?.rootView?.background = originalBackground

        // Dismissing a pending snackbar fires its onDismissed, so a swiped item without undo is
        // still deleted when the view is destroyed.
        if (latestSnackbar != null && latestSnackbar?.isShown == true && !latestSnackbarActionTaken) {
            latestSnackbar?.dismiss()
            latestSnackbar = null
        }

        super.onDestroyView()
    }

}
