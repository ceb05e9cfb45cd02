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
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import elnevo.interred.de.apppublishing.ContentService
import elnevo.interred.de.apppublishing.ContentServiceInterface
import elnevo.interred.de.apppublishing.MainContentActivity
import elnevo.interred.de.apppublishing.MainContentActivityTablet
import elnevo.interred.de.apppublishing.OfflineGalleryReaderActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.SubscriptionExpirationActivity
import elnevo.interred.de.apppublishing.WebViewPdfReader
import elnevo.interred.de.apppublishing.WebViewPdfReaderTablet
import elnevo.interred.de.apppublishing.adapter.KioskArchiveAdapter
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.tasks.AsyncIssueExtensionPdfDownloader
import elnevo.interred.de.apppublishing.tasks.OfflineReaderDownloaderTask
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelCheckForDownloadedContent

import java.io.File
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * The fragment is also a LoaderCallbacks for ResponseObject loaders: onCreateLoader builds an
 * OfflineReaderDownloaderTask from the given args, and onLoadFinished only destroys the finished
 * loader, so its ResponseObject is not used here. The PDF downloads run under their own anonymous
 * callbacks typed to String results.
 */
class KioskArchiveFragment : BaseFragment(), LoaderManager.LoaderCallbacks<ResponseObject> {

    /**
     * Check-mark bitmap handed to each new KioskArchiveAdapter. It is set from the image cache in
     * onCreateView or later by IconBitmapHandler; an adapter built before the handler fires keeps
     * the null it was given, and only the next adapter built in handleFetchedJson receives the
     * bitmap.
     */
    private var iconCheck: Bitmap? = null
    /**
     * One dialog shared by both PDF download paths. publishProgress creates it only while it is
     * null, and every dismiss also sets it back to null so the next download can open a fresh one.
     */
    private var progressDialog : ProgressDialog? = null
    /**
     * Loader id shared by the 202/300 PDF download and cover action 3, so only one of these
     * downloads is tracked under it at a time and the dialog's cancel handler can find it by this
     * id.
     */
    private val PDF_DOWNLOADER = 87621

    /**
     * Feed URL, first taken from the "URL" argument by setArguments, then replaced in onCreateView
     * once both config rows are found.
     */
    private var urlToData = ""
    /**
     * Scheme and host from the config row "currSchemeAndHost". It stays empty until onCreateView
     * reads that row, and most branches of onActivityResult test it for emptiness before using it
     * as the prefix that turns relative paths into absolute URLs.
     */
    private var liveUrl = ""
    /**
     * Issues shown by the adapter. The adapter is given this same list object, and
     * handleFetchedJson clears and refills it in place.
     */
    private val ePaperList = ArrayList<DataObjectRefactored>()
    /**
     * Loader id passed to fetchJson for the feed request.
     */
    private val DATA_TO_SHOW_LOADER_ID = 124682

    /**
     * Service interface, non-null only between onServiceConnected and either onServiceDisconnected
     * or onDestroy. Every call goes through ?., so a download requested before binding has
     * finished is skipped without notice.
     */
    private var mBinder  : ContentServiceInterface?  = null

    /**
     * Offline URL last handed to the service by the 202/300 path. When the 202/200 open path later
     * builds the same offline URL, the reader gets download_running and this field is cleared, so
     * only the first open after that download carries the flag.
     */
    private var mostRecentlyStartedIssueDownload : String? = null

    companion object Factory {

        /**
         * Assigning arguments calls the setArguments override below, so the fallback URL is in
         * urlToData as soon as the instance is returned, before onCreateView may replace it.
         */
        fun newInstance(fallbackUrl: String) : KioskArchiveFragment {

            val f = KioskArchiveFragment()
            val bundle = Bundle()
            bundle.putString("URL", fallbackUrl)
            f.arguments = bundle
            return f

        }
    }

    private val mServiceConnection = object: ServiceConnection{
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast throws ClassCastException if the binder returned by the service does not
            // implement ContentServiceInterface.
            mBinder = iBinder as ContentServiceInterface
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Android calls this only when the connection to the service is lost, not on
            // unbindService, which is why onDestroy clears mBinder itself.
            mBinder = null
        }

    }

    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        bundle?.let {
            // A missing key gives an empty string; a null bundle leaves urlToData as it was.
            urlToData = it.getString("URL", "")
        }
    }


    /**
     * Work runs in a fixed order: load the check icon, decide access from the stored permissions
     * and region, possibly leave for the expiration screen, bind the service, inflate, then build
     * the feed URL from config and start the fetch. A redirect does not return early, so the view
     * is still inflated, the service bound and the fetch started.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The icon's local path comes from the image database; a cache hit is used at once,
        // otherwise the bitmap is loaded asynchronously and IconBitmapHandler assigns it when the
        // load is done.
        val iconPath = ImageLoader.getLocalPathForIconFromDatabase("icon_check", context?.contentResolver)
        val cachedIcon = ImageLoader.getCachedBitmap(iconPath)
        if (cachedIcon == null)
            ImageLoader.loadBitmapFromLocalPath(iconPath, iconPath, 0, IconBitmapHandler(this))
        else
            iconCheck = cachedIcon

        var callBackIntent: Intent? = null
        var userHasPermissionForContentInThisRegion = false

        // Stored entries are copied in order without duplicates, and anything that is not a String
        // is skipped. A missing or non-list property leaves the list empty, which means no region
        // match and a redirect.
        val permissionsToCheckAgainst = ArrayList<String>()

        (UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_permissions") as? ArrayList<*>)?.forEach {
            if (it is String) {
                if (!permissionsToCheckAgainst.contains(it))
                    permissionsToCheckAgainst.add(it)
            }
        }

        var daysRemaining = 0
        for (permission in permissionsToCheckAgainst) {
            // Subscription-day entries are never treated as region permissions. The text after the
            // first "=" must parse as an integer. Example: "remaining_subscription_days=3" splits
            // into two parts and yields 3, which is kept; a value of 7 is parsed but ignored, so
            // daysRemaining stays 0. With several such entries the last kept value wins.
            if (permission.contains("remaining_subscription_days")) {
                val daysRemainingLeft = permission.split("=".toRegex()).toTypedArray()
                val daysRemainingRight = Integer.parseInt(daysRemainingLeft[1])
                // Only 1, 3 or a value at or below zero is passed on, so the expiration screen
                // gets 0 for every other count.
                if (daysRemainingRight == 1 || daysRemainingRight == 3 || daysRemainingRight <= 0)
                    daysRemaining = daysRemainingRight
                continue
            }
            // It is re-read on every loop iteration. With no region stored, access is denied.
            val userSelectedRegion = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as? RegionData
            // The first permission that the region also lists grants access and ends the loop;
            // entries after it, including later subscription-day entries, are not read.
            if (userSelectedRegion != null && userSelectedRegion.permissions.contains(permission)) {
                userHasPermissionForContentInThisRegion = true
                break
            }
        }

        // The expiration screen receives should_start_next_activity as false and the days count
        // under "data".
        if (!userHasPermissionForContentInThisRegion) {
            val arguments = Bundle()
            arguments.putBoolean("should_start_next_activity", false)
            arguments.putInt("data", daysRemaining)

            callBackIntent = Intent(context, SubscriptionExpirationActivity::class.java)
            callBackIntent!!.putExtras(arguments)
        }


        // callBackIntent is only set when access was denied, so this block runs exactly in that
        // case: it opens the expiration screen with a slide transition and then moves the host
        // away from this fragment.
        callBackIntent?.let {
            startActivity(it)
            context.let { con ->
                if (con is Activity)
                    con.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            }
            if (!userHasPermissionForContentInThisRegion) {
                // The two known host activities switch to their news ticker; any other host is
                // finished.
                if (activity is MainContentActivity)
                    (activity as MainContentActivity).changeToNewsTicker()
                else if (activity is MainContentActivityTablet)
                    (activity as MainContentActivityTablet).changeToNewsTicker()
                else
                    activity?.finish()
            }
        }

        // Binding happens on every onCreateView, while onDestroy unbinds once; BIND_AUTO_CREATE
        // starts the service if it is not already running.
        activity?.bindService(Intent(activity, ContentService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)

        val rootView = inflater.inflate(R.layout.segmented_kiosk_archive_fragment_layout, parent, false)

        // The refresh indicator stays on until handleFetchedJson stops it, so it keeps spinning
        // when the config rows are missing and no fetch starts.
        rootView.findViewById<SwipeRefreshLayout>(R.id.kiosk_archive_swipe_refresh_layout)?.isRefreshing = true

        val projection = arrayOf("KEY", "VALUE")
        val selection = "KEY = ? OR KEY = ?"
        // Both config keys are read in one query; the feed URL becomes the currSchemeAndHost value
        // followed by the kiosk value.
        val selectionArgs = arrayOf("kiosk", "currSchemeAndHost")

        // A null parent means no query, no fetch and a view left in its loading state.
        val cursor = parent?.context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI,
                projection, selection, selectionArgs, null)

        // Exactly two rows are needed; any other count skips the fetch.
        if (cursor != null && cursor.count == 2) {

            var itemsFound = 0
            var baseUrl = ""
            cursor.moveToFirst()

            // Row order does not matter, because the kiosk value is appended and the
            // scheme-and-host value is prepended. Example: rows kiosk "B" and currSchemeAndHost
            // "A" give "AB" whichever row comes first, and liveUrl becomes "A".
            do {
                val key = cursor.getString(cursor.getColumnIndex("KEY"))
                val value = cursor.getString(cursor.getColumnIndex("VALUE"))

                // A null or empty key or value stops reading. itemsFound then stays below 2, so no
                // fetch starts, although liveUrl may already be set if the scheme row was read
                // first.
                if (key == null || key == "" || value == null || value == "")
                    break

                if (key == "kiosk")
                    baseUrl += value
                else {
                    baseUrl = value + baseUrl
                    liveUrl = value
                }

                itemsFound++
                cursor.moveToNext()
            } while (!cursor.isAfterLast)

            // Results of fetchJson are consumed in handleFetchedJson.
            if (baseUrl != "" && itemsFound == 2) {
                urlToData = baseUrl
                fetchJson(urlToData, DATA_TO_SHOW_LOADER_ID, 2, 1, true)
            }
        }

        // Closed on every path, including a wrong row count.
        cursor?.close()

        return rootView
    }

    /**
     * The feed tree is the root, then its first child, then that child's children, which are the
     * issues. Example: a root with children [X], where X has children [i1, i2], gives ePaperList
     * [i1, i2]. Null url or result, load types other than 0 and 1, and results that are not a
     * ResponseObject are ignored.
     */
    override fun handleFetchedJson(url: String?, id: Int, loadType: Int, result: Any?) {

        if (url == null || result == null)
            return

        when (loadType) {

            0, 1 -> {

                if (result !is ResponseObject)
                    return

                val rootDataElement = result.dataObject

                rootDataElement?.let {

                    val actualData = rootDataElement.children?.firstOrNull()

                    var metaTypesToFullyShow : List<DataObjectRefactored>? = null

                    if (actualData != null) {

                        metaTypesToFullyShow = actualData.children

                    }


                    // If the root is null or has no usable first child, ePaperList keeps its
                    // previous contents and the adapter below is still rebuilt from them.
                    if (metaTypesToFullyShow != null) {

                        ePaperList.clear()
                        ePaperList.addAll(metaTypesToFullyShow)

                    }
                }


                // A fetch finishing after the view is gone updates the list but binds nothing.
                val rootView = view ?: return

                rootView.findViewById<RecyclerView>(R.id.kiosk_archive_recycler_view)?.let {

                    // A new layout manager and adapter are built on each fetch; the tablet and
                    // portrait flags are read once here and passed in as plain values.
                    it.setHasFixedSize(true)
                    it.layoutManager = LinearLayoutManager(it.context)

                    // Scoped to this fragment, so repeated fetches reuse one view model instance
                    // instead of creating a new one each time.
                    val permissionsViewModel = ViewModelProviders.of(this).get(ViewModelCheckForDownloadedContent::class.java)

                    it.adapter = KioskArchiveAdapter(AppUtils.isTablet(it.context), it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT, ePaperList, liveUrl, this.id, iconCheck, permissionsViewModel)

                    // Observers are removed before observing again, so repeated fetches do not
                    // stack check-icon callbacks.
                    permissionsViewModel.data.removeObservers(this)
                    permissionsViewModel.data.observe(this, IconCheckObserver(it))

                    // Once data is shown, pull-to-refresh is stopped and disabled, so the list
                    // cannot be reloaded by swiping.
                    rootView.findViewById<SwipeRefreshLayout>(R.id.kiosk_archive_swipe_refresh_layout)?.let { swipeLayout ->
                        swipeLayout.isRefreshing = false
                        swipeLayout.isEnabled = false
                    }

                    it.visibility = View.VISIBLE

                }

            }

        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ResponseObject> {
        // Needs an attached activity; args are handed to the task unchanged.
        return OfflineReaderDownloaderTask(activity as Context, args)
    }

    override fun onLoadFinished(loader: Loader<ResponseObject>, data: ResponseObject?) {
        // The loaded ResponseObject is discarded, and the loader is destroyed by its id once it
        // has delivered.
        loaderManager.destroyLoader(loader.id)
    }

    override fun onLoaderReset(loader: Loader<ResponseObject>) {
    }

    /**
     * Unbinding is skipped when the fragment has no activity. mBinder is cleared here because
     * unbindService does not trigger onServiceDisconnected.
     */
    override fun onDestroy() {
        activity?.let {
            it.unbindService(mServiceConnection)
            mBinder = null
        }
        super.onDestroy()
    }

    /**
     * Request codes: 0 is the return from a reader this fragment started for result, 202 carries a
     * result code choosing delete (100), open (200) or download (300), and the cover-dialog code
     * carries a view_id. After the switch the adapter is refreshed and the result forwarded; the
     * return statements in the download branch leave before both steps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            // The list is redrawn here and then again by the shared refresh at the end of the
            // method.
            0 -> {
                view?.findViewById<RecyclerView>(R.id.kiosk_archive_recycler_view)?.let {
                    it.adapter?.notifyDataSetChanged()
                }
            }
            // A null Intent skips every 202 action but still reaches the refresh and forwarding at
            // the end.
            202 -> {
                if (data != null) {

                    when (resultCode) {
                        // delete the offline copy of an issue
                        100 -> {

                            // offline_url wins over URL. A relative value is made absolute by
                            // plain concatenation with liveUrl, so "/issues/7.pdf" with liveUrl
                            // "A" becomes "A/issues/7.pdf"; with no liveUrl it stays relative and
                            // matches only cache rows stored in that form.
                            var offlineUrl: String? = data.getStringExtra("offline_url")

                            if (offlineUrl == null)
                                offlineUrl = data.getStringExtra("URL")

                            if (offlineUrl != null) {

                                if (!offlineUrl.startsWith("http") && liveUrl != "")
                                    offlineUrl = liveUrl + offlineUrl

                                // For a PDF the cached file is looked up by its offline URL and
                                // removed from disk before its row is deleted; a missing row or
                                // file just skips the file delete.
                                if (offlineUrl.endsWith(".pdf")) {
                                    val fileQualifier = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                    val selectStatement = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                    val selectArgs = arrayOf(offlineUrl)

                                    val cursor = context?.contentResolver?.query(ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                            fileQualifier, selectStatement, selectArgs, null)

                                    if (cursor != null) {

                                        if (cursor.count > 0) {

                                            cursor.moveToFirst()
                                            val localPathFile = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                            if (localPathFile != null) {
                                                val fileToDelete = File(localPathFile)
                                                if (fileToDelete.exists())
                                                    fileToDelete.delete()
                                            }

                                        }

                                        cursor.close()
                                    }
                                }

                                // The cache row is deleted for PDFs and non-PDFs alike; non-PDF
                                // issues then also lose their stored content and images.
                                context?.contentResolver?.delete(ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                        ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?", arrayOf(offlineUrl))

                                if (!offlineUrl.endsWith(".pdf")) {
                                    AppUtils.deleteIssueContentAndImages(context, context?.contentResolver, offlineUrl, liveUrl)
                                }
                            }
                            view?.findViewById<RecyclerView>(R.id.kiosk_archive_recycler_view)?.let { recyclerView ->
                                recyclerView.adapter?.notifyDataSetChanged()
                            }
                        }
                        // open an issue
                        200 -> {

                            // Both URLs default to empty; an empty online URL makes the whole open
                            // action do nothing.
                            var onlineUrl = data.extras?.getString("URL", "") ?: ""
                            var offlineUrl = data.getStringExtra("offline_url") ?: ""

                            if (onlineUrl != "") {

                                // Non-PDF issues go to a reader. Both URLs are built with
                                // buildNetworkUri when liveUrl is known, and the offline URL is
                                // built this way even when it is empty.
                                if (!onlineUrl.endsWith(".pdf")) {

                                    if (liveUrl != "") {
                                        onlineUrl = NetworkUtils.buildNetworkUri(liveUrl, onlineUrl).toString()
                                        offlineUrl = NetworkUtils.buildNetworkUri(liveUrl, offlineUrl).toString()
                                    }

                                    // Online, the tablet or phone reader is started for result
                                    // with request code 0, so returning from it redraws the list;
                                    // offline, the gallery reader shows the stored copy.
                                    if (AppUtils.isNetworkOnline(context)) {

                                        val readerClass = if (AppUtils.isTablet(context)) WebViewPdfReaderTablet::class.java else WebViewPdfReader::class.java
                                        val intent = Intent(activity as? Context, readerClass)

                                        data.extras?.getSerializable("data")?.let { intent.putExtra("data", it) }

                                        // Equal only when this built offline URL matches what the
                                        // download branch stored, so both must have been derived
                                        // the same way from the same liveUrl.
                                        if (mostRecentlyStartedIssueDownload == offlineUrl) {
                                            mostRecentlyStartedIssueDownload = null
                                            intent.putExtra("download_running", true)
                                        }

                                        intent.putExtra("offline_url", offlineUrl)
                                        intent.putExtra("URL", onlineUrl)

                                        startActivityForResult(intent, 0)
                                    } else
                                    {
                                        val intent = Intent(context, OfflineGalleryReaderActivity::class.java)

                                        // The raw offline_url extra is used here, not the value
                                        // rebuilt above, and it is prefixed by concatenation only
                                        // when relative; an empty value opens nothing.
                                        val urlToShowOffline = data.getStringExtra("offline_url")

                                        if (urlToShowOffline != null && urlToShowOffline != "") {

                                            val fullUrl = if (!urlToShowOffline.startsWith("http")) liveUrl + urlToShowOffline else urlToShowOffline

                                            // The key "regio_key" is read as it stands, with an
                                            // empty default.
                                            intent.putExtra("region_key", UserConfigurationManager.getProperty(context, "regio_key", ""))
                                            intent.putExtra("URL", fullUrl)

                                            startActivity(intent)

                                        }

                                    }

                                } else {

                                    // PDFs are opened only from the local cache. The online URL is
                                    // made absolute by concatenation and used as the OFFLINE_URL
                                    // key, so a PDF that is not yet cached opens nothing here.
                                    if (!onlineUrl.startsWith("http"))
                                        onlineUrl = liveUrl + onlineUrl

                                    val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                    val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + "= ?"
                                    val selectionArgs = arrayOf(onlineUrl)

                                    var localPath = ""

                                    val cursor = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)

                                    if (cursor != null) {

                                        if (cursor.count > 0) {

                                            cursor.moveToFirst()
                                            localPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                        }

                                        cursor.close()
                                    }

                                    if (localPath != "") {
                                        // The authority must match a FileProvider declared for
                                        // this package, and getUriForFile throws
                                        // IllegalArgumentException if the path lies outside that
                                        // provider's configured roots.
                                        val authority = (activity as Context).packageName + ".myfileprovider"
                                        val file = File(localPath)
                                        val photoUri = FileProvider.getUriForFile(activity as Context, authority, file)

                                        val packageManager = (activity as Context).packageManager

                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.setDataAndType(photoUri, "application/pdf")
                                        // Assigning flags replaces all earlier flags; NO_HISTORY
                                        // keeps the viewer out of the back stack once the user
                                        // leaves it.
                                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY


                                        // Read access is granted explicitly to every package that
                                        // can view the PDF, because the intent itself carries no
                                        // grant flag.
                                        val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                        for (resolveInfo in resInfoList) {
                                            val packageName = resolveInfo.activityInfo.packageName
                                            (activity as Context).grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        }

                                        // Without any installed PDF viewer the user gets a toast
                                        // instead of a crash.
                                        try {
                                            startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                            Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                            }
                        }
                        // download an issue
                        300 -> {
                            // This shadows the Intent parameter with its extras, and the return
                            // leaves onActivityResult entirely, skipping the refresh and
                            // forwarding at the end.
                            val data = data.extras ?: return

                            // offline_url wins over URL; with neither there is nothing to download
                            // and the method returns.
                            var offlineUrl = data.getString("offline_url", null)
                            val url = data.getString("URL", null)

                            if (offlineUrl == null)
                                offlineUrl = url

                            if (offlineUrl == null)
                                return

                            // A relative offline URL is resolved against liveUrl; without it,
                            // against the config row "base", and if that row is missing or empty,
                            // against the base_url string resource. The result replaces
                            // offline_url in the bundle that is passed on.
                            if (!offlineUrl.startsWith("http")) {
                                if (liveUrl != "")
                                    offlineUrl = NetworkUtils.buildNetworkUri(liveUrl, offlineUrl!!).toString()
                                else {
                                    val projection = arrayOf("VALUE")
                                    val selection = "KEY = ?"
                                    val selectionArgs = arrayOf("base")

                                    var baseUrl = ""

                                    context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null)?.let {
                                        if (it.count > 0) {
                                            it.moveToFirst()
                                            baseUrl = it.getString(it.getColumnIndex("VALUE"))
                                        }
                                        it.close()
                                    }

                                    if (baseUrl == "")
                                        baseUrl = getString(R.string.base_url)

                                    offlineUrl = NetworkUtils.buildNetworkUri(baseUrl, offlineUrl!!).toString()
                                }
                            }
                            data.putString("offline_url", offlineUrl)

                            // When the extras carry the issue object, its meta URL, made absolute
                            // by concatenation with liveUrl, replaces URL, which later decides
                            // between the PDF loader and the service.
                            if (data.getSerializable("data") != null) {
                                val elementToDownload = data.getSerializable("data")
                                if (elementToDownload is DataObjectRefactored) {

                                    if (elementToDownload.meta?.url != null && elementToDownload.meta?.url != "") {
                                        var urlToPdf = elementToDownload.meta?.url!!
                                        if (!urlToPdf.startsWith("http") && liveUrl != "")
                                            urlToPdf = liveUrl + urlToPdf
                                        data.putString("URL", urlToPdf)
                                    }

                                    val dateString = elementToDownload.meta?.publication_date ?: ""
                                    // The parsed date is passed on as its epoch milliseconds
                                    // written as a decimal string.
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                                    var dateToUse: Date? = null
                                    // A date that cannot be parsed leaves bundle_date unset here,
                                    // unlike the cover-action download, which falls back to now. A
                                    // missing date string is parsed as empty and caught the same way.
                                    try {
                                        dateToUse = dateFormat.parse(dateString)
                                    } catch (e: ParseException) {
                                        Log.e("KioskCoverflow", e.localizedMessage)
                                    }

                                    if (dateToUse != null)
                                        data.putString("bundle_date", dateToUse.time.toString())

                                    if (elementToDownload.children != null) {

                                        var imageUrl = ""
                                        var titleText: String? = null
                                        var paragraphText: String? = null

                                        // When a child type repeats, the last child of that type
                                        // wins; children of other types are ignored.
                                        for (child in elementToDownload.children!!) {
                                            when (child.type) {
                                            // Image
                                            11 ->

                                                if (child.content?.url != null)
                                                    imageUrl = child.content?.url!!
                                            // Title
                                            6 ->
                                                titleText = child.content?.text
                                            // Paragraph
                                            5 ->
                                                paragraphText = child.content?.text

                                            }
                                        }

                                        if (imageUrl != "") {
                                            // Paths already starting with liveUrl are left alone;
                                            // with an empty liveUrl every path starts with it, so
                                            // the image URL stays as it is. Example: "/img/c.jpg"
                                            // with liveUrl "A" becomes "A/img/c.jpg".
                                            if (!imageUrl.startsWith(liveUrl))
                                                imageUrl = liveUrl + imageUrl
                                            data.putString("image_url", imageUrl)

                                            // The issue's own title and subtitle are only set when
                                            // there is an image and the offline URL ends in .pdf;
                                            // otherwise the region labels below may fill them.
                                            if (offlineUrl.endsWith(".pdf")) {
                                                if (titleText != null && titleText != "")
                                                    data.putString("title", titleText)
                                                if (paragraphText != null && paragraphText != "")
                                                    data.putString("subTitle", paragraphText)
                                            }
                                        }
                                    }
                                }
                            }

                            // The selected region supplies region_names and, where the issue gave
                            // none, the title from its sub label and the subtitle from its label.
                            val userRegion = UserConfigurationManager.getPropertySerializable(context, "user_selected_region") as? RegionData
                            userRegion?.regionKey?.let { data.putString("region_names", it) }

                            if (!data.containsKey("title"))
                                userRegion?.regionSubLabel?.let { data.putString("title", it) }
                            if (!data.containsKey("subTitle"))
                                userRegion?.regionLabel?.let { data.putString("subTitle", it) }

                            val displayHeight = resources.displayMetrics.heightPixels
                            val displayWidth = resources.displayMetrics.widthPixels

                            // This overwrites the issue object stored under "data" with the screen
                            // size as width x height, so 1080 by 1920 pixels gives "1080x1920" and
                            // the issue object does not reach the map below.
                            data.putString("data", displayWidth.toString() + "x" + displayHeight.toString())

                            data.putString("base_url", liveUrl)

                            // The bundle is flattened to a string map; a value that is not a
                            // String, such as a boolean extra, becomes an empty string.
                            val dataMap = HashMap<String, String>()
                            data.keySet().forEach {
                                val str = data.getString(it, "")
                                dataMap[it] = str
                            }

                            // This holds the URL entry, the online address; only a PDF address
                            // takes the cached-file or loader path, anything else goes to the
                            // content service.
                            val offlineUrlToPdf = if (dataMap.containsKey("URL")) dataMap["URL"] else null

                            if (offlineUrlToPdf != null && offlineUrlToPdf.endsWith(".pdf")) {
                                val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + "= ?"
                                val selectionArgs = arrayOf(offlineUrlToPdf)

                                var localPath = ""

                                val cursor = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)

                                if (cursor != null) {

                                    if (cursor.count > 0) {

                                        cursor.moveToFirst()
                                        localPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                    }

                                    cursor.close()
                                }

                                // Unlike the open path, the file must also exist on disk; a row
                                // whose file is gone falls through to a fresh download.
                                if (localPath != "" && File(localPath).exists()) {
                                    val authority = (activity as Context).packageName + ".myfileprovider"
                                    val file = File(localPath)
                                    val photoUri = FileProvider.getUriForFile(activity as Context, authority, file)

                                    val packageManager = (activity as Context).packageManager

                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(photoUri, "application/pdf")
                                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY


                                    val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                    for (resolveInfo in resInfoList) {
                                        val packageName = resolveInfo.activityInfo.packageName
                                        (activity as Context).grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }

                                    try {
                                        startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                    }
                                } else {

                                    // Callback for the PDF loader; the loader gets a
                                    // ProgressHandler bound to this fragment so that its progress
                                    // messages can open and update the shared dialog.
                                    val callback = object : LoaderManager.LoaderCallbacks<String?>{
                                        override fun onCreateLoader(id: Int, args: Bundle?): Loader<String?> {
                                            return AsyncIssueExtensionPdfDownloader(activity as Context, args, ProgressHandler(this@KioskArchiveFragment))
                                        }

                                        // The loader is destroyed first so that a later initLoader
                                        // with this id starts a new download. The dialog is
                                        // dismissed, then the String result is used as the
                                        // OFFLINE_URL key to find the saved file; a result with no
                                        // cache row opens nothing.
                                        override fun onLoadFinished(loader: Loader<String?>, data: String?) {
                                            loaderManager.destroyLoader(loader.id)

                                            if (progressDialog != null) {
                                                progressDialog?.dismiss()
                                                progressDialog = null
                                            }

                                            val fileQualifier = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                            val selectStatement = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                            val selectArgs = arrayOf(data)

                                            var localPath = ""

                                            val cursor = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                                    fileQualifier, selectStatement, selectArgs, null)

                                            if (cursor != null) {

                                                if (cursor.count > 0) {

                                                    cursor.moveToFirst()
                                                    localPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                                }

                                                cursor.close()
                                            }

                                            if (localPath != "") {

                                                val authority = (activity as Context).packageName + ".myfileprovider"
                                                val file = File(localPath)
                                                val photoUri = FileProvider.getUriForFile(activity as Context, authority, file)

                                                val packageManager = (activity as Context).packageManager

                                                val intent = Intent(Intent.ACTION_VIEW)
                                                intent.setDataAndType(photoUri, "application/pdf")
                                                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY


                                                val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                                for (resolveInfo in resInfoList) {
                                                    val packageName = resolveInfo.activityInfo.packageName
                                                    (activity as Context).grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                }

                                                try {
                                                    startActivity(intent)
                                                } catch (e: ActivityNotFoundException) {
                                                    Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                                }
                                            }
                                        }

                                        override fun onLoaderReset(loader: Loader<String?>) {
                                        }

                                    }

                                    // restartLoader is needed when a loader with this id still
                                    // exists, because initLoader would reuse that loader and
                                    // ignore the new bundle.
                                    if (loaderManager.getLoader<Any>(PDF_DOWNLOADER) == null)
                                        loaderManager.initLoader(PDF_DOWNLOADER, data, callback)
                                    else
                                        loaderManager.restartLoader(PDF_DOWNLOADER, data, callback)

                                }


                            } else {

                                // Non-PDF issues go to the content service as a string map;
                                // without a bound service nothing happens and
                                // mostRecentlyStartedIssueDownload keeps its old value.
                                mBinder?.let {

                                    val map = HashMap<String, String>()

                                    // Same flattening as dataMap above: values that are not
                                    // Strings become empty strings.
                                    data.keySet().forEach {
                                        val value = data.getString(it, "")
                                        map[it] = value
                                    }

                                    // Recorded so a later open of this issue through the 202/200
                                    // path tells the reader a download is running.
                                    mostRecentlyStartedIssueDownload = offlineUrl

                                    it.fetchIssueFromRemote(map)
                                }
                            }

                        }
                    }
                }
            }
            // action chosen for a cover in the archive list
            KioskCoverFlowItem.ITEM_CLICK_DIALOG_REQUEST -> {

                // Needs extras holding an issue object; otherwise only the shared refresh and
                // forwarding run.
                val extras = data?.extras
                val elementToShow = extras?.getSerializable("data") as? DataObjectRefactored

                if (extras != null && elementToShow != null) {

                    // A non-null cast, so a stored region is a precondition of every cover action.
                    // Its currSchemeAndHost, not liveUrl, is the base for the URLs built in this
                    // branch.
                    val userSelectedRegion = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData
                    val baseUrl = userSelectedRegion.currSchemeAndHost

                    // A missing view_id gives -1, which matches no action.
                    when (extras.getInt("view_id", -1)) {
                        // read
                        0 -> {
                            TrackingManager.getInstance().trackEventNew(context, "kiosk_archive", "cover_action", "read", 0)

                            // Regular issues open in the phone reader, here with startActivity
                            // rather than for result; other types are PDFs opened only from the
                            // local cache, keyed by the built online URL.
                            if (elementToShow.meta?.type == "regular") {
                                val url = elementToShow.meta?.url ?: ""
                                val offlineUrl = elementToShow.meta?.offline_url ?: ""
                                val offlineUri = NetworkUtils.buildNetworkUri(baseUrl, offlineUrl)
                                val onlineUri = NetworkUtils.buildNetworkUri(baseUrl, url)

                                val intent = Intent(activity as Context, WebViewPdfReader::class.java)
                                val bundle = Bundle()
                                bundle.putString("URL", onlineUri.toString())
                                bundle.putString("offline_url", offlineUri.toString())

                                // The issue object is forwarded to the reader unchanged, next to
                                // the two built URLs.
                                data?.extras?.getSerializable("data")?.let { intent.putExtra("data", it) }

                                intent.putExtras(bundle)
                                startActivity(intent)
                            } else {
                                val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                val selectionArgs = arrayOf(NetworkUtils.buildNetworkUri(baseUrl, elementToShow.meta?.url).toString())

                                val cursor = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)

                                var localPath = ""

                                if (cursor != null) {

                                    if (cursor.count > 0) {

                                        cursor.moveToFirst()
                                        localPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                    }

                                    cursor.close()
                                }

                                if (localPath != "") {
                                    val authority = (activity as Context).packageName + ".myfileprovider"
                                    val file = File(localPath)
                                    val photoUri = FileProvider.getUriForFile(activity as Context, authority, file)

                                    val packageManager = (activity as Context).packageManager

                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(photoUri, "application/pdf")
                                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY


                                    val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                    for (resolveInfo in resInfoList) {
                                        val packageName = resolveInfo.activityInfo.packageName
                                        (activity as Context).grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }

                                    try {
                                        startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                        // download through the content service
                        1 -> {
                            // Compared with the 202/300 download, this path always uses the
                            // service, sets title and subtitle whenever they are present, and
                            // dates the issue with the current time when the publication date
                            // cannot be parsed.
                            TrackingManager.getInstance().trackEventNew(context, "kiosk_archive", "cover_action", "download", 0)

                            // A missing meta URL builds from an empty path.
                            val onlineUri = NetworkUtils.buildNetworkUri(baseUrl, elementToShow.meta?.url ?: "")

                            val intent = Intent(activity as Context, WebViewPdfReader::class.java)
                            val bundle = Bundle()
                            bundle.putBoolean("download_running", true)
                            bundle.putString("URL", onlineUri.toString())

                            val issueData = HashMap<String, String>()

                            // An absolute offline URL is used unchanged; a relative or missing one
                            // is built against the region's base.
                            val offlineUrl = if (elementToShow.meta?.offline_url?.startsWith("http") == true)
                                elementToShow.meta?.offline_url ?: ""
                            else
                                NetworkUtils.buildNetworkUri(baseUrl, elementToShow.meta?.offline_url).toString()

                            bundle.putString("offline_url", offlineUrl)
                            intent.putExtras(bundle)
                            // The reader is opened with download_running before the service call,
                            // and the service is called even if that activity fails to start the
                            // download. Coming back from it binds the list again (request 0).
                            startActivityForResult(intent, 0)

                            var imageUrl = ""
                            var titleText: String? = null
                            var paragraphText: String? = null

                            for (child in elementToShow.children ?: arrayListOf<DataObjectRefactored>()) {
                                when (child.type) {
                                // Image
                                11 ->
                                    child.content?.url?.let { imageUrl = it }
                                // Title
                                6 ->
                                    titleText = child.content?.text
                                // Paragraph
                                5 ->
                                    paragraphText = child.content?.text
                                }
                            }

                            // The key is always set: an empty image URL stays empty, and a
                            // relative one is joined to baseUrl by concatenation.
                            issueData["image_url"] = if (imageUrl != "" && !imageUrl.startsWith("http")) baseUrl + imageUrl else imageUrl

                            if (titleText != null && titleText != "")
                                issueData["title"] = titleText
                            if (paragraphText != null && paragraphText != "")
                                issueData["subTitle"] = paragraphText

                            // A null meta URL makes the comparison with false fail, so the else
                            // branch yields an empty string; only a non-null relative URL is built
                            // against the base.
                            val onlineUrl = if (elementToShow.meta?.url?.startsWith("http") == false)
                                NetworkUtils.buildNetworkUri(baseUrl, elementToShow.meta?.url ?: "").toString()
                            else
                                elementToShow.meta?.url ?: ""

                            issueData["offline_url"] = offlineUrl
                            issueData["URL"] = onlineUrl
                            issueData["base_url"] = baseUrl
                            // Screen size as width x height, for example "1080x1920".
                            issueData["data"] = resources.displayMetrics.widthPixels.toString() + "x" + resources.displayMetrics.heightPixels.toString()
                            issueData["region_names"] = userSelectedRegion.regionKey

                            val dateString = elementToShow.meta?.publication_date ?: ""
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                            var issueDate: Date? = null
                            try {
                                issueDate = dateFormat.parse(dateString)
                            } catch (e: ParseException) {
                                Log.e("KioskCoverflow", e.localizedMessage)
                            }

                            if (issueDate != null)
                                issueData["bundle_date"] = issueDate.time.toString()
                            else
                                issueData["bundle_date"] = Date().time.toString()

                            // Skipped when the service is not bound, even though the reader has
                            // already been started with download_running.
                            mBinder?.fetchIssueFromRemote(issueData)
                        }
                        // cancel
                        2 -> TrackingManager.getInstance().trackEventNew(context, "kiosk_archive", "cover_action", "cancel", 0)
                        // download the pdf through a loader
                        3 -> {
                            // Same loader id and downloader class as the 202/300 PDF path, but the
                            // bundle is built here from the issue instead of from the Intent
                            // extras.
                            TrackingManager.getInstance().trackEventNew(context, "kiosk_archive", "cover_action", "download", 0)

                            val bundle = Bundle()

                            // A null meta URL gives null here, not an empty string, and that null
                            // is then stored under URL.
                            val onlineUrl = if (elementToShow.meta?.url?.startsWith("http") == false)
                                NetworkUtils.buildNetworkUri(userSelectedRegion.currSchemeAndHost, elementToShow.meta?.url).toString()
                            else
                                elementToShow.meta?.url

                            val offlineUrl = if (elementToShow.meta?.offline_url?.startsWith("http") == false)
                                NetworkUtils.buildNetworkUri(userSelectedRegion.currSchemeAndHost, elementToShow.meta?.offline_url).toString()
                            else
                                elementToShow.meta?.offline_url

                            var imageUrl = ""
                            var titleText: String? = null
                            var paragraphText: String? = null

                            for (child in elementToShow.children ?: arrayListOf<DataObjectRefactored>()) {
                                when (child.type) {
                                // Image
                                11 ->
                                    child.content?.url?.let { imageUrl = it }
                                // Title
                                6 ->
                                    titleText = child.content?.text
                                // Paragraph
                                5 ->
                                    paragraphText = child.content?.text
                                }
                            }

                            // Title and subtitle are only added when there is an image and the
                            // online URL ends in .pdf.
                            if (imageUrl != "") {
                                bundle.putString("image_url", if (!imageUrl.startsWith("http")) baseUrl + imageUrl else imageUrl)

                                if (onlineUrl != null && onlineUrl.endsWith(".pdf")) {
                                    if (titleText != null && titleText != "")
                                        bundle.putString("title", titleText)
                                    if (paragraphText != null && paragraphText != "")
                                        bundle.putString("subTitle", paragraphText)
                                }
                            }

                            bundle.putString("URL", onlineUrl)
                            bundle.putString("offline_url", offlineUrl)
                            bundle.putString("base_url", baseUrl)
                            bundle.putString("region_names", userSelectedRegion.regionKey)
                            // The publication date is not read on this path; the bundle is always
                            // dated with the current time.
                            bundle.putString("bundle_date", Date().time.toString())

                            val callback = object : LoaderManager.LoaderCallbacks<String?>{

                                // Here the viewer is started before the dialog is dismissed, the
                                // reverse of the 202/300 callback; a result without a cache row
                                // only dismisses the dialog.
                                override fun onLoadFinished(loader: Loader<String?>, data: String?) {
                                    loaderManager.destroyLoader(loader.id)

                                    val fileQualifier = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                    val selectStatement = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                    val selectArgs = arrayOf(data)

                                    var localPath = ""

                                    val cursor = (activity as Context).contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                            fileQualifier, selectStatement, selectArgs, null)

                                    if (cursor != null) {

                                        if (cursor.count > 0) {

                                            cursor.moveToFirst()
                                            localPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                        }

                                        cursor.close()
                                    }

                                    if (localPath != "") {

                                        val authority = (activity as Context).packageName + ".myfileprovider"
                                        val file = File(localPath)
                                        val photoUri = FileProvider.getUriForFile(activity as Context, authority, file)

                                        val packageManager = (activity as Context).packageManager

                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.setDataAndType(photoUri, "application/pdf")
                                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY


                                        val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                        for (resolveInfo in resInfoList) {
                                            val packageName = resolveInfo.activityInfo.packageName
                                            (activity as Context).grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        }

                                        try {
                                            startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                            Toast.makeText(activity as Context, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                        }
                                    }

                                    if (progressDialog != null) {
                                        progressDialog?.dismiss()
                                        progressDialog = null
                                    }
                                }

                                override fun onCreateLoader(id: Int, args: Bundle?): Loader<String?> {
                                    return AsyncIssueExtensionPdfDownloader(activity as Context, args, ProgressHandler(this@KioskArchiveFragment))
                                }

                                override fun onLoaderReset(loader: Loader<String?>) {
                                }

                            }

                            // The same id as the read path, so the progress dialog's cancel
                            // handler finds this loader too.
                            if (loaderManager.getLoader<Any>(PDF_DOWNLOADER) == null)
                                loaderManager.initLoader(PDF_DOWNLOADER, bundle, callback)
                            else
                                loaderManager.restartLoader(PDF_DOWNLOADER, bundle, callback)
                        }
                        // delete
                        4 -> {
                            TrackingManager.getInstance().trackEventNew(context, "kiosk_archive", "cover_action", "delete", 0)

                            // The two issue kinds are removed by different keys: regular issues by
                            // their built offline URL, other types by cache rows whose ONLINE_URL
                            // equals the built meta URL.
                            if (elementToShow.meta?.type == "regular") {
                                val offlineUrl = elementToShow.meta?.offline_url ?: ""
                                // Regular issues are deleted through their content and images.
                                // Other types lose their cached file and then their cache row.
                                AppUtils.deleteIssueContentAndImages(context, (activity as Context).contentResolver,
                                        NetworkUtils.buildNetworkUri(baseUrl, offlineUrl).toString(), baseUrl)
                            } else {
                                // Only the provider delete is issued here, matched on ONLINE_URL,
                                // while the 202/100 delete matches rows on OFFLINE_URL.
                                val url = elementToShow.meta?.url ?: ""
                                val selection = ConfigContract.OfflineDocumentCache.ONLINE_URL + " = ?"
                                val selectionArgs = arrayOf(NetworkUtils.buildNetworkUri(baseUrl, url).toString())
                                (activity as Context).contentResolver.delete(ConfigContract.OfflineDocumentCache.CONTENT_URI, selection, selectionArgs)
                            }
                        }
                    }
                }
            }
        }

        // Runs for every request code unless an early return has already left the method.
        view?.findViewById<RecyclerView>(R.id.kiosk_archive_recycler_view)?.let {
            it.adapter?.notifyDataSetChanged()
        }

        // A host that set itself as target (KioskFragment) gets every result too.
        targetFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Handler() with no Looper binds to the thread that creates it; the loaders create it in
     * onCreateLoader, which LoaderManager calls on the main thread, so messages are handled there.
     * The fragment is held weakly so pending messages do not keep a destroyed fragment alive.
     */
    class ProgressHandler(parent: KioskArchiveFragment) : Handler() {

        var parent : WeakReference<KioskArchiveFragment>? = WeakReference(parent)

        /**
         * Messages carry "progress" text and the "startup_autodownload_enabled" flag. Each is
         * first passed to publishProgress; an empty text with the flag false counts as completion.
         * Example: ("Loading", true) opens the dialog, ("Loading", false) only updates it, and
         * ("", false) with URL and localpath records the file.
         */
        override fun handleMessage(msg: Message?) {

            msg?.data?.let { data ->

                parent?.get()?.let { actualParent ->

                    val progressMessage = data.getString("progress", "")
                    val autoDownload = data.getBoolean("startup_autodownload_enabled", false)

                    actualParent.publishProgress(progressMessage, autoDownload)

                    // download complete
                    if (progressMessage == "" && !autoDownload) {
                        // On completion the URL and its local file are inserted into the image
                        // table; if either is missing nothing is recorded.
                        val url = data.getString("URL")
                        val localPath = data.getString("localpath")

                        if (url != null && localPath != null) {

                            val cv = ContentValues()
                            cv.put(ImageContract.ImageEntry.IMAGE_URL, url)
                            cv.put(ImageContract.ImageEntry.IMAGE_LOCAL_PATH, localPath)

                            actualParent.context?.contentResolver?.insert(ImageContract.ImageEntry.CONTENT_URI, cv)

                        }
                    }
                }
            }

            // Passed on to the base Handler in every case, including when the fragment is gone.
            super.handleMessage(msg)
        }

    }

    /**
     * The first call with downloadJustStarted opens an indeterminate, cancelable dialog. While one
     * exists, or when the flag is false, a non-null message only updates its text, and with no
     * dialog that update does nothing. A null message on the first call falls back to a fixed
     * default text.
     */
    fun publishProgress(message: String?, downloadJustStarted: Boolean) {

        if (progressDialog == null && downloadJustStarted) {

            (activity as? Context)?.let {

                // Cancelling marks the PDF loader as cancelled and cancels its load before
                // dismissing; both steps look the loader up by PDF_DOWNLOADER, so they reach
                // whichever PDF download currently holds that id.
                progressDialog = ProgressDialog.show(it, "", message ?: "Wird heruntergeladen", true, true) {

                    (loaderManager.getLoader<Any>(PDF_DOWNLOADER) as? AsyncIssueExtensionPdfDownloader)?.hasBeenCancelled = true
                    (loaderManager.getLoader<Any>(PDF_DOWNLOADER) as? AsyncIssueExtensionPdfDownloader)?.cancelLoad()

                    if (progressDialog != null) {
                        progressDialog?.dismiss()
                        progressDialog = null
                    }

                }

            }

        }
        else message?.let {

            progressDialog?.setMessage(it)

        }
    }

    /**
     * Receives the result of the asynchronous icon load started in onCreateView. The bitmap is
     * read from ImageLoader's cache under the message's localpath, and a cache miss leaves
     * iconCheck unchanged.
     */
    class IconBitmapHandler(parent: KioskArchiveFragment) : Handler() {

        var parent : WeakReference<KioskArchiveFragment> = WeakReference(parent)

        override fun handleMessage(msg: Message?) {

            msg?.data?.run {

                parent.get()?.let {
                    // Only the field is set; an adapter that is already built keeps the value it
                    // received.
                    getString("localpath", null)?.let { localPath ->
                        ImageLoader.getCachedBitmap(localPath)?.let { bitmap ->
                            it.iconCheck = bitmap
                        }
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

}
