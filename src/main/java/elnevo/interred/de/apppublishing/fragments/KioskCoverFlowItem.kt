package elnevo.interred.de.apppublishing.fragments

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import elnevo.interred.de.apppublishing.ContentService
import elnevo.interred.de.apppublishing.ContentServiceInterface
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.WebViewPdfReader
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.tasks.AsyncIssueExtensionPdfDownloader
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.ContentContract
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelCheckForDownloadedContent

import java.io.File
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class KioskCoverFlowItem : BaseFragment() {

    private var dataToShow: DataObjectRefactored? = null

    private var imageView: ImageView? = null

    private var isDownloadedIcon: ImageView? = null

    private var iconCheck: Bitmap? = null

    private var binder: ContentServiceInterface? = null

    private var model: ViewModelCheckForDownloadedContent? = null

    /**
     * reference to the activities progress dialog
     */
    private var dialog: ProgressDialog? = null

    /**
     * defines if the padding has already been set
     */
    private var paddingHasBeenSet = false


    companion object {

        /**
         * constant for the action of: read only
         * this action will only be performed if the document is already downloaded
         */
        const val ACTION_READ = 0

        /**
         * constant for the action: download and read
         * this action will only be performed if the document is not yet downloaded
         */
        const val ACTION_DOWNLOAD_AND_READ = 1

        /**
         * constant for the action: cancel
         */
        const val ACTION_CANCEL = 2

        /**
         * constant for the action: download only
         */
        const val ACTION_DOWNLOAD_ONLY = 3

        /**
         * constant for the action: delete
         * this action will only be performed if the document is already downloaded
         */
        const val ACTION_DELETE = 4

        /**
         * constant for the action: no action
         */
        const val ACTION_NO_ACTION = -1

        const val LOADER_PDF_ID = 2123

        /**
         * Value for requesting the result of the single item click dialog
         */
        const val ITEM_CLICK_DIALOG_REQUEST = 843

        fun newInstance(data: DataObjectRefactored) : KioskCoverFlowItem {
            val kioskCoverFlowItem = KioskCoverFlowItem()
            val args = Bundle()
            args.putSerializable("data", data)
            kioskCoverFlowItem.arguments = args
            return kioskCoverFlowItem
        }
    }

    /**
     * initializes the dataToShow variable with the data object passed in the arguments
     */
    override fun setArguments(bundle: Bundle?) {
        if (bundle != null) {
            // The data object is captured here rather than in onCreate so it is available whenever
            // arguments are set, including when the fragment is recreated from saved state.
            dataToShow = bundle.getSerializable("data") as DataObjectRefactored
        }
        super.setArguments(bundle)
    }

    /**
     * retrieves the textual contents of the data object by type name and gets the image from cache, if available
     * else it will be loaded from url
     */
    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.kiosk_cover_flow_item_fragment, parent, false)

        // properly set the headline, overline and detailed image
        val headline    = root.findViewById<TextView?>(R.id.kiosk_cover_flow_item_headline_text)
        val overline    = root.findViewById<TextView>(R.id.kiosk_cover_flow_item_overline_text)

        // try to show the textual contents for the issue
        headline?.text      = findContentObjectInDataObject(dataToShow, DataObjectRefactored.TYPE_HEADLINE)?.text
        overline.text       = findContentObjectInDataObject(dataToShow, 5)?.text

        // bind content service to enable capability to load a publication into app
        activity?.let { activity ->
            activity.bindService(
                Intent(activity, ContentService::class.java),
                connection,
                Context.BIND_AUTO_CREATE
            )
        }

        imageView           = root.findViewById(R.id.kiosk_cover_flow_item_cover)
        isDownloadedIcon    = root.findViewById(R.id.is_downloaded_icon)

        // set the font for the headline and overline from the font manager
        headline?.typeface = FontManager.getInstance(context).kioskCoverflowHeadlineFont
        headline?.textSize = 15F
        overline.typeface   = FontManager.getInstance(context).kioskCoverflowOverlineFont
        overline.textSize   = 13F

        // try to show the cover image for the issue
        val imageUrl = findContentObjectInDataObject(dataToShow, 11)

        if (imageUrl != null) {
            // Throws if no region has been stored under user_selected_region, since the cast is
            // not nullable.
            val userSelectedRegion = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData
            val imageFileUri = NetworkUtils.buildNetworkUri(userSelectedRegion.currSchemeAndHost, imageUrl.url)

            // Before the first layout pass the width is zero, which would request a "0x0" image;
            // loading is deferred until the view is measured.
            if (imageView?.measuredWidth == 0) {
                // add an OnPreDrawListener so we get the width after the initial layout pass
                // so we can go ahead and do a proper layout load
                imageView?.let { view ->
                    view.viewTreeObserver?.let { vto ->
                        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                // The listener stays attached until a non-zero width is seen, then
                                // removes itself so the image loads only once; returning true
                                // never cancels the draw.
                                if (imageView?.measuredWidth != 0) {
                                    val width = imageView?.width

                                    // A square size is requested, e.g. a 300 pixel wide view asks
                                    // for "300x300".
                                    loadBitmap(imageFileUri.toString(), imageView, "${width}x${width}", true)
                                    imageView?.viewTreeObserver?.removeOnPreDrawListener(this)
                                }

                                return true
                            }
                        })
                    }
                }
            } else {
                val bitmapName = imageFileUri.toString()
                // use the image view's measured width to load the image
                loadBitmap(bitmapName, imageView, "${imageView?.measuredWidth}x${imageView?.measuredWidth}", true)
            }
        }

        // A generated id keeps the icons of several cover flow items from sharing one view id.
        isDownloadedIcon?.id = ViewIdGenerator.generateViewId()
        val checkUrl = ImageLoader.getLocalPathForIconFromDatabase("icon_check", context?.contentResolver)
        if (checkUrl != null) {

            // If the check icon is not yet cached it is loaded asynchronously and applied in
            // updateIcon through the handler.
            val bitmap: Bitmap? = ImageLoader.getCachedBitmap(checkUrl)
            if (bitmap == null) {
                ImageLoader.loadBitmapFromLocalPath(
                    checkUrl,
                    checkUrl,
                    0,
                    IconBitmapHandler(this)
                )
            } else {
                isDownloadedIcon?.setImageBitmap(bitmap)
            }
        }

        // resolve the url of the issue against the selected region's host
        val regionData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData
        // Regular items resolve their url; all other types use their offline_url.
        val relativeUrlPath = if (dataToShow?.meta?.type == "regular") {
            dataToShow?.meta?.url
        } else {
            dataToShow?.meta?.offline_url
        }
        val issueUrl: String = NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, relativeUrlPath).toString()

        // set the handler on click to possibly download the content for this thumb
        root.setOnClickListener {
            // show the action dialog for this issue
            showCustomDialog()
        }

        if (isItemDownloaded()) {
            isDownloadedIcon?.visibility = View.VISIBLE
        } else {
            isDownloadedIcon?.visibility = View.GONE
        }

        return root
    }

    /**
     * called after a bitmap has been drawn
     */
    override fun onBitmapDrawn(url: String?, widthPixels: Int, heightPixels: Int) {
        super.onBitmapDrawn(url, widthPixels, heightPixels)
        if (!paddingHasBeenSet) {
        }
    }

    override fun onDestroy() {
        //unbind the service
        activity?.let { it ->
            it.unbindService(connection)
            binder = null
        }
        super.onDestroy()
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes the bound service returns a binder implementing
            // ContentServiceInterface.
            binder = service as ContentServiceInterface
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
        }
    }

    /**
     * shows the action dialog for this issue
     */
    private fun showCustomDialog() {
        if (dataToShow == null) {
            return
        }

        // check, if the corresponding pdf- or offline version had been downloaded
        val isDownloaded = isItemDownloaded()

        // Dialog buttons map labels to action constants; unused slots get an empty label and
        // ACTION_NO_ACTION.
        var actionButton1Text = ""
        var actionButton1Value: Int
        var actionButton2Text = ""
        var actionButton2Value: Int
        var actionButton3Text = ""
        var actionButton3Value: Int
        var actionButton4Text = ""
        var actionButton4Value: Int

        // try to get the issue title from the toShowContent element
        var issueTitle = dataToShow?.let { AppUtils.findContentObjectByType(it, DataObjectRefactored.TYPE_HEADLINE) }?.text
        if (issueTitle == null) {
            // if it was not found, treat this as empty string
            issueTitle = ""
        }
        // show the text depending on if this object was already downloaded
        if (dataToShow?.meta?.type == "regular") {
            if (isDownloaded) {
                actionButton1Text = getString(R.string.dialog_issue_read)
                actionButton1Value = ACTION_READ

                actionButton2Text = getString(R.string.dialog_download_issue_read_pdf)
                actionButton2Value = ACTION_DOWNLOAD_ONLY

                actionButton3Text = getString(R.string.dialog_issue_delete)
                actionButton3Value = ACTION_DELETE

                actionButton4Text = getString(R.string.dialog_issue_cancel)
                actionButton4Value = ACTION_CANCEL
            } else {
                actionButton1Text = getString(R.string.dialog_issue_read)
                actionButton1Value = ACTION_READ

                actionButton2Text = getString(R.string.dialog_issue_download_and_read)
                actionButton2Value = ACTION_DOWNLOAD_AND_READ

                actionButton3Text = getString(R.string.dialog_issue_cancel)
                actionButton3Value = ACTION_CANCEL

                actionButton4Text = ""
                actionButton4Value = ACTION_NO_ACTION
            }
        } else {
            if (isDownloaded) {
                actionButton1Text = getString(R.string.dialog_issue_read_only)
                actionButton1Value = ACTION_READ

                actionButton2Text = getString(R.string.dialog_issue_delete)
                actionButton2Value = ACTION_DELETE

                actionButton3Text = getString(R.string.dialog_issue_cancel)
                actionButton3Value = ACTION_CANCEL

                actionButton4Text = ""
                actionButton4Value = ACTION_NO_ACTION
            } else {
                actionButton1Text = getString(R.string.dialog_issue_read_only)
                // For non-regular items that are not yet downloaded, the read label triggers a
                // download-only action, which opens the pdf once the loader finishes.
                actionButton1Value = ACTION_DOWNLOAD_ONLY

                actionButton2Text = getString(R.string.dialog_issue_cancel)
                actionButton2Value = ACTION_CANCEL

                actionButton3Text = ""
                actionButton3Value = ACTION_NO_ACTION

                actionButton4Text = ""
                actionButton4Value = ACTION_NO_ACTION
            }
        }

        // configure the dialog
        val dialog =
            SimpleCustomDialogFragment.newInstance(issueTitle,
                "",
                actionButton1Value,
                actionButton1Text,
                actionButton2Value,
                actionButton2Text,
                actionButton3Value,
                actionButton3Text,
                actionButton4Value,
                actionButton4Text,
                ITEM_CLICK_DIALOG_REQUEST,
                0)
        // configure it's target and show it
        dialog.setTargetFragment(this, ITEM_CLICK_DIALOG_REQUEST)
        // The target fragment receives the chosen action through onActivityResult with this
        // request code.
        dialog.show(requireFragmentManager(), "DIALOG")
    }

    /**
     * handles the result of the item click dialog
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // check, if this is the item click dialog's request
        if (requestCode == ITEM_CLICK_DIALOG_REQUEST) {
            val regionData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData
            val schemeAndHost = regionData.currSchemeAndHost

            // check, if we got the click's object
            if (data != null) {
                // The dialog returns the chosen action constant under view_id; -1 matches no
                // branch.
                val actionId = data.getIntExtra("view_id", -1)
                when (actionId) {
                    ACTION_READ -> {
                        // for regular content, just open the web activity and show this article
                        if (dataToShow?.meta?.type == "regular") {
                            val url             = dataToShow?.meta?.url ?: ""
                            val requestedUrl    = NetworkUtils.buildNetworkUri(schemeAndHost, url)
                            val intent          = Intent(activity as Context, WebViewPdfReader::class.java)
                            val bundleUrl       = Bundle()
                            bundleUrl.putString("URL", requestedUrl.toString())
                            intent.putExtras(bundleUrl)
                            startActivity(intent)
                        }
                        // for issue contents start an intent to show the offline pdf
                        else {
                            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                            val selectionClause = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"

                            // define the parameter of the select clause
                            val selectionArgs =
                                arrayOf(NetworkUtils.buildNetworkUri(schemeAndHost, dataToShow?.meta?.url).toString())

                            // scan the database, if we have already downloaded this issue and currently have a version of it in the cache dir
                            val cursor =
                                (activity as Context).contentResolver.query(
                                    ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                    projection,
                                    selectionClause,
                                    selectionArgs,
                                    null
                                )
                            var localPath = ""
                            if (cursor != null) {
                                if (cursor.count > 0) {
                                    cursor.moveToFirst()

                                    // Enumerate columns in the cursor.
                                    val pathIndex     = cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                    localPath         = cursor.getString(pathIndex)
                                }
                                cursor.close()
                            }

                            // An empty path means no cached row was found, so nothing happens on
                            // read for an issue that is not yet in the offline cache.
                            if (localPath != "") {
                                val authority = (activity as Context).packageName + ".myfileprovider"
                                val file = File(localPath)

                                val uri = FileProvider.getUriForFile(activity as Context, authority, file)

                                // Granting temporary permissions for the external app
                                val packageManager =  (activity as Context).packageManager

                                val target = Intent(Intent.ACTION_VIEW)
                                target.setDataAndType(uri, "application/pdf")
                                // NO_HISTORY keeps the external viewer out of the back stack, so
                                // returning leaves the user on the kiosk.
                                target.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                                // Read permission on the content uri is granted to every app that
                                // can handle the view intent, since the chooser may pick any of
                                // them and the intent itself carries no grant flag.
                                val infoList = packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)
                                for (info in infoList) {
                                    val pkgName = info.activityInfo.packageName
                                    (activity as Context).grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                // With no pdf viewer installed startActivity throws, which is
                                // turned into a toast instead of a crash.
                                try {
                                    startActivity(target)
                                } catch (ex: ActivityNotFoundException) {
                                    Toast.makeText(
                                        (activity as Context),
                                        resources.getString(R.string.no_pdf_activity_found),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                            }
                        }
                    }
                    ACTION_DELETE -> {
                        // for regular content, delete the stored issue content and its images
                        if (dataToShow?.meta?.type == "regular") {
                            // Regular items are deleted by their resolved offline_url, the same
                            // key isItemDownloaded uses for them.
                            val url             = dataToShow?.meta?.offline_url ?: ""
                            val requestedUrl    = NetworkUtils.buildNetworkUri(schemeAndHost, url).toString()
                            AppUtils.deleteIssueContentAndImages(context, (activity as Context).contentResolver, requestedUrl, schemeAndHost)
                        } else {
                            // for issue content delete the online and offline version from the provider
                            val url = dataToShow?.meta?.url ?: ""

                            val where = ConfigContract.OfflineDocumentCache.ONLINE_URL + " = ?"
                            val selectionArgs =
                                arrayOf(NetworkUtils.buildNetworkUri(schemeAndHost, url).toString())

                            (activity as Context).contentResolver.delete(
                                ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                where,
                                selectionArgs
                            )
                        }
                    }
                    ACTION_DOWNLOAD_AND_READ -> {
                        val url             = dataToShow?.meta?.url ?: ""
                        val urlAndreadToo   = NetworkUtils.buildNetworkUri(schemeAndHost, url)

                        val intent = Intent(activity as Context, WebViewPdfReader::class.java)
                        val bundle = Bundle()

                        bundle.putBoolean("download_running", true)
                        bundle.putString("URL", urlAndreadToo.toString())
                        // absolute offline urls are used as they are, relative ones are resolved against the current host
                        val targetUri = if (dataToShow?.meta?.offline_url?.startsWith("http") == true) {
                            dataToShow?.meta?.offline_url ?: ""
                        } else {
                            NetworkUtils.buildNetworkUri(schemeAndHost, dataToShow?.meta?.offline_url).toString()
                        }
                        bundle.putString("offline_url", targetUri)
                        intent.putExtras(bundle)

                        startActivity(intent)

                        // Keys in this map are read by the content service when fetching the
                        // issue; empty titles are left out rather than stored as empty strings.
                        val dataMap = HashMap<String, String?>()

                        // collect the cover image, headline and subtitle from the children
                        var imageFileUri    = ""
                        var headlineTitle: String? = null
                        var subTitle: String? = null
                        dataToShow?.children?.let { childList ->
                            for (child in childList) {
                                when (child.type) {
                                    11 -> {
                                        child.content?.url?.let { imageFileUri = it }
                                    }
                                    DataObjectRefactored.TYPE_HEADLINE -> {
                                        headlineTitle = child.content?.text
                                    }
                                    5 -> {
                                        subTitle = child.content?.text
                                    }
                                }
                            }
                        }

                        // An empty cover url stays empty instead of becoming the bare host.
                        val imageUrl = if (imageFileUri != "" && !imageFileUri.startsWith("http")) {
                            schemeAndHost + imageFileUri
                        } else {
                            imageFileUri
                        }

                        dataMap["image_url"] = imageUrl
                        if (headlineTitle != null && headlineTitle != "") {
                            dataMap["title"] = headlineTitle
                        }

                        if (subTitle != null && subTitle != "") {
                            dataMap["subTitle"] = subTitle
                        }

                        // add the data from the provided bundle
                        // set the requested url and the offline url
                        val targetURL = if (dataToShow?.meta?.url?.startsWith("http") == false) {
                            NetworkUtils.buildNetworkUri(schemeAndHost, dataToShow?.meta?.url ?: "").toString()
                        } else {
                            dataToShow?.meta?.url ?: ""
                        }
                        dataMap["offline_url"] = targetUri
                        dataMap["URL"] = targetURL

                        // set the network url variable
                        dataMap["base_url"] = schemeAndHost

                        // Screen size in pixels formatted as width x height, e.g. "1080x1920".
                        dataMap["data"] = "" + resources.displayMetrics.widthPixels + "x" + resources.displayMetrics.heightPixels // screen width and height

                        // set the selected region names
                        dataMap["region_names"] = regionData.regionKey

                        // and the publication date from the dataObject's meta
                        val publicationDateString   = dataToShow?.meta?.publication_date ?: ""
                        val format                  = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
                        var publicationDate: Date? = null
                        try {
                            // The date must be in yyyy-MM-dd form; if it cannot be parsed, the
                            // current time is used as bundle date instead, so the entry is never
                            // left without one.
                            publicationDate = format.parse(publicationDateString)
                        } catch (ex: ParseException) {
                            Log.e("KioskCoverflow", ex.localizedMessage)
                        }

                        if (publicationDate != null) {
                            // Stored as milliseconds since the epoch.
                            dataMap["bundle_date"] = publicationDate.time.toString()
                        } else {
                            dataMap["bundle_date"] = Date().time.toString()
                        }

                        // If the service is not yet bound the fetch is silently skipped, although
                        // the reader activity has already been started with download_running set.
                        binder?.fetchIssueFromRemote(dataMap)
                    }
                    ACTION_DOWNLOAD_ONLY -> {
                        // gather the parameters for the pdf downloading loader
                        val bundle = Bundle()

                        // relative urls are resolved against the current host
                        val requestUrl =
                            if (dataToShow?.meta?.url?.startsWith("http") == false) {
                                NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, dataToShow?.meta?.url).toString()
                            }
                            else {
                                // absolute url, pass it as it is
                                val goodDataObject = dataToShow?.meta?.url
                                goodDataObject
                            }

                        // check the offline url also
                        val offlineUrl =
                            if (dataToShow?.meta?.offline_url?.startsWith("http") == false) {
                                NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, dataToShow?.meta?.offline_url).toString()
                            }
                            else {
                                // absolute url, pass it as it is
                                val goodDataObject = dataToShow?.meta?.offline_url
                                goodDataObject
                            }

                        // and add the title and subTitle as strings
                        var headlineTitle: String? = null
                        var subTitle: String? = null
                        var cover = ""
                        dataToShow?.children?.let { childList ->
                            for (child in childList) {
                                when (child.type) {
                                    11 -> {
                                        child.content?.url?.let { cover = it }
                                    }
                                    5 -> {
                                        subTitle = child.content?.text
                                    }
                                    DataObjectRefactored.TYPE_HEADLINE -> {
                                        headlineTitle = child.content?.text
                                    }
                                }
                            }
                        }
                        if (cover != "") {
                            bundle.putString("image_url", if (!cover.startsWith("http")) regionData.currSchemeAndHost + cover else cover)

                            // Title and subtitle are only added when a cover exists and the
                            // request url ends in .pdf.
                            if (requestUrl?.endsWith(".pdf") == true) {
                                // add the title and subTitle only if this is pdf file
                                if (headlineTitle != null && headlineTitle != "") {
                                    bundle.putString("title", headlineTitle)
                                }

                                if (subTitle != null && subTitle != "") {
                                    bundle.putString("subTitle", subTitle)
                                }
                            }
                        }

                        bundle.putString("URL", requestUrl)
                        bundle.putString("offline_url", offlineUrl)

                        // set the network url variable
                        bundle.putString("base_url", regionData.currSchemeAndHost)
                        bundle.putString("region_names", regionData.regionKey)
                        // Download-only always stamps the current time, unlike download-and-read,
                        // which prefers the publication date.
                        bundle.putString("bundle_date", Date().time.toString())

                        // and finally start or restart the loader downloading the pdf
                        val pdfDownloaderCallBack = object : LoaderManager.LoaderCallbacks<String?>{
                            override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<String?> {
                                val downloader = AsyncIssueExtensionPdfDownloader(
                                    activity as Context,
                                    args,
                                    ProgressHandler(this@KioskCoverFlowItem)
                                )

                                return downloader
                            }

                            override fun onLoadFinished(
                                loader: Loader<String?>,
                                data: String?
                            ) {
                                // remove the loader from the manager
                                this@KioskCoverFlowItem.loaderManager.destroyLoader(loader.id)

                                // read the local file url from the offline table
                                val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                val selectionClause = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"

                                // define the parameter of the select clause
                                val selectionArgs = arrayOf(data)

                                // scan the database, if we have already downloaded this issue and currently have a version of it in the cache dir
                                val cursor = (this@KioskCoverFlowItem.activity as Context).contentResolver.query(
                                    ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                    projection,
                                    selectionClause,
                                    selectionArgs,
                                    null
                                )

                                var localPath = ""

                                if (cursor != null) {
                                    if (cursor.count > 0) {
                                        cursor.moveToFirst()

                                        // Enumerate columns in the cursor.
                                        val pathIndex = cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                        localPath = cursor.getString(pathIndex)
                                    }
                                    cursor.close()
                                }
                                if (localPath != "") {
                                    // try to open the pdf in the default pdf viewer
                                    val authority = (this@KioskCoverFlowItem.activity as Context).packageName + ".myfileprovider"
                                    val file = File(localPath)

                                    val uri = FileProvider.getUriForFile((this@KioskCoverFlowItem.activity as Context), authority, file)

                                    // Granting temporary permissions for the external app
                                    val packageManager =  (this@KioskCoverFlowItem.activity as Context).packageManager

                                    val target = Intent(Intent.ACTION_VIEW)
                                    target.setDataAndType(uri, "application/pdf")
                                    target.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                                    val infoList = packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)
                                    for (info in infoList) {
                                        val pkgName = info.activityInfo.packageName
                                        (this@KioskCoverFlowItem.activity as Context).grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }
                                    try {
                                        startActivity(target)
                                    } catch (ex: ActivityNotFoundException) {
                                        Toast.makeText(
                                            (this@KioskCoverFlowItem.activity as Context),
                                            resources.getString(R.string.no_pdf_activity_found),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }

                                // The progress dialog exists only if the handler received at least
                                // one progress message; it is dismissed and cleared so the next
                                // download creates a fresh one through publishProgress.
                                if (this@KioskCoverFlowItem.dialog != null) {
                                    this@KioskCoverFlowItem.dialog?.dismiss()
                                    this@KioskCoverFlowItem.dialog = null
                                }
                            }

                            override fun onLoaderReset(loader: Loader<String?>) { }
                        }

                        // A loader id is reused across clicks: the first download creates it with
                        // initLoader, later ones call restartLoader so the new bundle replaces the
                        // old arguments instead of reattaching to a finished loader that would
                        // deliver the stale result.
                        if (this@KioskCoverFlowItem.loaderManager.getLoader<String?>(LOADER_PDF_ID) == null) {
                            this@KioskCoverFlowItem.loaderManager.initLoader(LOADER_PDF_ID,
                                bundle,
                                pdfDownloaderCallBack)
                        } else {
                            this@KioskCoverFlowItem.loaderManager.restartLoader(
                                LOADER_PDF_ID,
                                bundle,
                                pdfDownloaderCallBack
                            )
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * handler class used for showing progress messages on the progress dialog
     */
    class ProgressHandler(parent: KioskCoverFlowItem) : Handler() {

        var parent: WeakReference<KioskCoverFlowItem>? = null

        init {
            this.parent = WeakReference(parent)
        }

        override fun handleMessage(msg: Message?) {
            // extract the payload sent by the async task
            val bundle = msg?.data
            if (bundle != null) {
                // pass the message to the given parent
                val parent = this.parent
                if (parent != null) {
                    val parentObject = parent.get()
                    if (parentObject != null) {
                        // extract the message
                        val message = bundle.getString("progress", "")
                        // publish it to the underlying dialog
                        parentObject.publishProgress(message)
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * shows the latest messages coming from downloading of the issue
     */
    fun publishProgress(progress: String) {
        if (dialog == null) {
            // The first progress message creates the dialog; later ones only update its text.
            dialog = ProgressDialog.show(activity as Context, "", progress)
        } else {
            dialog?.setMessage(progress)
        }
    }

    private fun isItemDownloaded() : Boolean {
        val regionData = UserConfigurationManager.getPropertySerializable(activity as Context, "user_selected_region") as RegionData

        var cursor: Cursor? = null
        // regular content is looked up in the content table, other content in the offline document cache
        if (dataToShow?.meta?.type == "regular") {
            // The offline_url is used here, not the url, because the delete action for regular
            // items removes content by that same resolved offline_url; keep the two keys in step
            // or the check icon will not follow deletions.
            val requestUrl = NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, dataToShow?.meta?.offline_url ?: "")

            val projection = arrayOf(ContentContract.ContentData.JSON_CONTENT)
            val selectionClause = ContentContract.ContentData.REQUEST_URL + " = ?"

            // define the parameter of the select clause
            val selectionArgs = arrayOf(requestUrl.toString())

            cursor = context?.contentResolver?.query(
                ContentContract.ContentData.CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                null
            )
        } else {
            // This must match the ONLINE_URL key the delete action uses, so that deleting a
            // document makes this lookup return no rows.
            val requestUrl = NetworkUtils.buildNetworkUri(regionData.currSchemeAndHost, dataToShow?.meta?.url ?: "")

            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
            val selectionClause = ConfigContract.OfflineDocumentCache.ONLINE_URL + " = ?"

            // define the parameter of the select clause
            val selectionArgs = arrayOf(requestUrl.toString())

            // scan the database, if we have already downloaded this issue and currently have a version of it in the cache dir
            cursor = context?.contentResolver?.query(
                ConfigContract.OfflineDocumentCache.CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                null
            )
        }

        var isDownloaded = false
        if (cursor != null) {

            if (cursor.count > 0) {
                isDownloaded = true
            }
            cursor.close()
        }
        return isDownloaded
    }

    /**
     * Weakly referenced like ProgressHandler; any message triggers updateIcon once the check icon
     * has loaded.
     */
    class IconBitmapHandler(parent: KioskCoverFlowItem) : Handler() {

        var parent: WeakReference<KioskCoverFlowItem>? = null

        init {
            this.parent = WeakReference(parent)
        }

        override fun handleMessage(msg: Message?) {
            // update the icon of the given parent
            val parent = this.parent
            if (parent != null) {
                val parentObject = parent.get()
                if (parentObject != null) {
                    parentObject.updateIcon()
                }
            }
            super.handleMessage(msg)
        }
    }

    fun updateIcon() {
        // show the check icon if the corresponding pdf- or offline version had been downloaded
        val checkUrl = ImageLoader.getLocalPathForIconFromDatabase("icon_check", context?.contentResolver)

        // The icon is read from the cache again here, so it is shown only if the loader stored it
        // there.
        val bitmap = ImageLoader.getCachedBitmap(checkUrl)
        isDownloadedIcon?.setImageBitmap(bitmap)

        // Visibility is recomputed from the database each time, so it follows downloads and
        // deletions.
        if (isItemDownloaded()) {
            isDownloadedIcon?.visibility = View.VISIBLE
        } else {
            isDownloadedIcon?.visibility = View.GONE
        }
    }
}
