/*
 * Shows an e-paper page in a WebView and keeps the toolbar's download controls in step with the
 * issue's download state. onCreate reads the page URL, offline URL and type from the intent extras
 * and builds the token headers sent with every load. Links to other URLs open in
 * ArticleViewModeActivity. Once onCreateOptionsMenu has stored the menu, three things update it:
 * download progress from AccessorLiveDataIssueDownloadProgress, a downloaded-content check from
 * ViewModelCheckForDownloadedContent, and icons read from the config content provider. Tapping the
 * download item binds ContentService and hands it the issue data.
 */
package elnevo.interred.de.apppublishing

import android.annotation.TargetApi
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataIssueDownloadProgress
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelCheckForDownloadedContent

import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Activity that hosts the reader; all toolbar updates go through the shared menu field and are
 * matched to the issue by offlineUrl.
 */
class WebViewPdfReader: BaseActivity() {

    /**
     * Set in onCreateOptionsMenu; until then every progress, icon or check update finds no menu
     * and does nothing.
     */
    var menu: Menu? = null
    var shouldShowDownloadButton: Boolean = false
    var swipeRefreshWebView: SwipeRefreshLayout? = null
    var webView: WebView? = null

    /**
     * Page URL from the "URL" extra; a link whose full text equals it reloads in place with the
     * headers, any other link opens a new activity.
     */
    var url: String = ""
    /**
     * Key that ties download-progress events and the downloaded check to this issue; when empty,
     * onCreateOptionsMenu skips all download-state logic.
     */
    var offlineUrl: String = ""
    /**
     * Sent with every loadUrl this activity makes, including same-URL reloads from the
     * WebViewClient.
     */
    var extraHeaders: HashMap<String, String> = hashMapOf()
    /**
     * The value "preview" suppresses the download menu entirely.
     */
    var ePaperType: String = ""

    /**
     * Extras are read before the layout so the orientation lock and URL are known before the first
     * load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.extras?.let {
            url = it.getString("URL","")
            offlineUrl = it.getString("offline_url","")
            ePaperType = it.getString("type","")
            // Portrait is forced only when the extra asks for it and the device is not a tablet.
            if (it.getBoolean("lock_orientation",false) && !isTablet()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        setContentView(R.layout.pdf_reader_web_view_fragment)
        webView = findViewById<WebView>(R.id.reader_web_view)
        swipeRefreshWebView = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_web_view)
        webView?.settings?.let {
            it.javaScriptEnabled = true
        }

        // A stored value that is not a RegionData leaves region null.
        val regionData = UserConfigurationManager.getPropertySerializable(this,"user_selected_region")
        var region: RegionData? = null
        if (regionData is RegionData) {
            region = regionData
        }

        // Token header: SHA-512 of the app token followed by the selected region's host
        extraHeaders = hashMapOf()
        // With no region, region?.currSchemeAndHost is null and Kotlin string concatenation
        // appends the text "null" before hashing.
        extraHeaders["X-TOKEN"] = AppUtils.sha512(NetworkUtils.getTheToken()+region?.currSchemeAndHost)
        extraHeaders["HTTP-X-CLIENT"] = "wrapper-app"
        extraHeaders["x-client"] = "wrapper-app"

        // Both shouldOverrideUrlLoading overloads apply the same rule: newer WebViews call the
        // request-based one, older ones the String one.
        webView?.webViewClient = object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Compares the whole URL text, so a link that adds only a fragment to url still
                // counts as different and opens ArticleViewModeActivity.
                if(request.url.toString() != url) {
                    val intent = Intent(this@WebViewPdfReader, ArticleViewModeActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("URL", request.url.toString())
                    intent.putExtras(bundle)
                    startActivity(intent)

                } else {
                    view.loadUrl(request.url.toString(), extraHeaders)
                }
                // Returning true stops the WebView from loading the link itself; the same-URL
                // branch reloads it explicitly so the headers are sent again.
                return true
            }
            // Answers every HTTP auth challenge, whatever the host or realm, with the credentials
            // stored in string resources.
            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                handler.proceed(getString(R.string.htaccess_username), getString(R.string.htaccess_password))
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url != this@WebViewPdfReader.url)
                {
                    val intent = Intent(this@WebViewPdfReader, ArticleViewModeActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("URL", url)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    view.loadUrl(url,extraHeaders)
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                swipeRefreshWebView?.isRefreshing = true
                super.onPageStarted(view, url, favicon)
            }


            // Pull-to-refresh is disabled once the first page finishes, so the spinner only shows
            // during loads started by the WebView.
            override fun onPageFinished(view: WebView?, url: String?) {
                swipeRefreshWebView?.isRefreshing = false
                swipeRefreshWebView?.isEnabled = false
                super.onPageFinished(view,url)
            }
        }

        webView?.webChromeClient = WebChromeClient()

        // Initial load carries the token and client headers built above.
        webView?.loadUrl(url,extraHeaders)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        webView?.settings?.setDomStorageEnabled(true)
        webView?.settings?.useWideViewPort = true
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.builtInZoomControls = true
        webView?.settings?.displayZoomControls = false
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        super.onCreate(savedInstanceState)
    }

    /**
     * The back arrow tracks and closes. The download item hides itself, shows the progress view,
     * re-attaches the progress observer and starts the download. The downloaded item is only
     * tracked.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            TrackingManager.getInstance().trackEventNew(this, "navbar", "click_left_item", "navbar_back", 0)
            finish()

        } else if (id == R.id.webview_fragment_downloadable) {
            TrackingManager.getInstance().trackEventNew(this, "navbar", "click_right_item", "issue_download", 0)
            item?.isVisible = false
            setupIssueDownloadProgressBar(menu = menu)
            trackIssueDownload()
            downloadIssue()

        } else if (id == R.id.webview_fragment_downloaded) {
            TrackingManager.getInstance().trackEventNew(this, "navbar", "click_right_item", "issue_downloaded", 0)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish();
        super.onBackPressed()
    }

    /**
     * Installs a fresh progress action view on each call; tapping it only sends a tracking event.
     */
    private fun setupIssueDownloadProgressBar(menu: Menu?) {
        menu?.let {
            val progressMenuItem = it.findItem(R.id.webview_fragment_download_progress_menu_item)
            progressMenuItem?.let { progressMenuItem ->
                progressMenuItem.setActionView(R.layout.action_view_download_progress)
                progressMenuItem.isVisible = true

                progressMenuItem.actionView.setOnClickListener {
                    TrackingManager.getInstance().trackEventNew(this@WebViewPdfReader, "navbar", "click_right_item", "issue_download", 0)
                }
            }
        }
    }

    /**
     * In preview mode nothing is inflated, but the empty menu is still stored.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(ePaperType != "preview") {
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.webviewfragment_download_state, menu)
        }

        this.menu = menu

        if(offlineUrl.isNotEmpty() && ePaperType != "preview") {
            // A running download is signalled either by the intent extra or by the live progress
            // map. In that case every item is hidden and the progress view is shown, but only if
            // no action view has been set yet.
            if (intent.getBooleanExtra("download_running", false) || AccessorLiveDataIssueDownloadProgress.isDownloading(offlineUrl)) {
                menu?.let {
                    val progressMenuItem = it.findItem(R.id.webview_fragment_download_progress_menu_item)
                    progressMenuItem?.let { progressMenuItem ->
                        if (progressMenuItem.actionView == null) {

                            run {
                                var i = 0;
                                val size = it.size()
                                while (i < size) {
                                    it.getItem(i).isVisible = false
                                    i++
                                }
                            }

                            setupIssueDownloadProgressBar(menu = it)

                        }
                    }
                }

            } else {
                // Not downloading: the view model decides whether the downloadable or the
                // downloaded item becomes visible.
                checkForDownloadedContent()
            }

            // Progress is observed in both branches, so a download that starts or finishes later
            // still updates the menu.
            trackIssueDownload()
            loadBadgesForToolbar()
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Queries media rows of type "icon" named icon_download or icon_check, then builds a base URL
     * from the "base" and "media" URL rows. The icon loop runs only if both queries return rows.
     */
    private fun loadBadgesForToolbar() {
        val projection = arrayOf("_id", "name", "type", "path")
        val selectArgs = arrayOf("icon", "icon_download", "icon_check")
        val cursor: Cursor? = contentResolver?.query(ConfigContract.MediaEntry.CONTENT_URI, projection, "type = ? AND name IN (?,?)", selectArgs, null)
        if (cursor?.moveToFirst() == true) {
            var baseURL: String? = null

            // Get base url from url config provider
            var baseProjection = arrayOf("VALUE")
            val baseSelectArgs = arrayOf("base", "media")

            val baseCursor: Cursor? = contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, baseProjection, "KEY = ? OR KEY = ?", baseSelectArgs, null)
            if (baseCursor?.moveToFirst() == true) {
                val stringBuilder = StringBuilder()

                do {
                    val columnIndex = baseCursor.getColumnIndex("VALUE")
                    val urlPart = baseCursor.getString(columnIndex)

                    if (urlPart.startsWith("http")) {
                        stringBuilder.insert(0, urlPart)

                    } else {
                        stringBuilder.append(urlPart)
                    }

                } while (baseCursor.moveToNext())

                baseCursor.close()
                baseURL = stringBuilder.toString()
            }

            baseURL?.let {
                do {
                    val id = cursor.getInt(cursor.getColumnIndex("_id"))
                    val type = cursor.getString(cursor.getColumnIndex("type"))
                    val name = cursor.getString(cursor.getColumnIndex("name"))
                    val icon = cursor.getString(cursor.getColumnIndex("path"))

                    icon?.let {
                        // A cached bitmap is attached at once. Otherwise the file is loaded from
                        // its stored path and LocalLoadBitmapHandler attaches it later.
                        var bitmap = ImageLoader.getCachedBitmap(it)
                        bitmap?.let {
                            addIconToTabbar(name, it)

                        } ?: run {
                            ImageLoader.loadBitmapFromLocalPath(it, name, 0, LocalLoadBitmapHandler(this@WebViewPdfReader))
                        }
                    }

                } while (cursor.moveToNext())
            }
        }

        // Also closes the cursor when the query returned no rows.
        cursor?.close()
    }

    /**
     * Only "icon_download" and "icon_check" map to menu items; any other name, such as a URL
     * passed by a handler, is ignored.
     */
    private fun addIconToTabbar(name: String, icon: Bitmap) {
        val menuItemID = when(name) {
            "icon_download" -> R.id.webview_fragment_downloadable
            "icon_check" -> R.id.webview_fragment_downloaded
            else -> null
        }

        menuItemID?.let {
            // The custom view replaces the item's default rendering, so its click is routed back
            // to onOptionsItemSelected to act like a normal item tap.
            val actionViewLayout = layoutInflater.inflate(R.layout.action_view_download_state, null, false)
            val imageView = actionViewLayout.findViewById<ImageView?>(R.id.action_view_download_state_image_view)
            imageView?.setImageBitmap(icon)

            this.menu?.let {
                val menuItem = it.findItem(menuItemID)
                menuItem?.actionView = actionViewLayout
            }
            actionViewLayout.setOnClickListener { this.onOptionsItemSelected(menu?.findItem(menuItemID)) }
        }
    }

    /**
     * Takes the first child's content URL and adds ".png" when missing (".../badge" becomes
     * ".../badge.png"). It fetches the image remotely, keyed by the first child's type; the result
     * reaches RemoteLoadBitmapHandler.
     */
    private fun downloadBadgeImage(responseObject: ResponseObject?) {
        responseObject?.let {
            it.dataObject.children?.let {
                val child = it.first()

                child.content?.let {
                    var url = it.url

                    url?.let {
                        responseObject.dataObject.children?.let {
                            var child = it.first()
                            var key = child.type
                            var finalURL: String = url
                            if(!url.endsWith(".png")) {
                                finalURL = url+".png"
                            }
                            ImageLoader.loadBitmapFromRemote(finalURL, getString(R.string.server_preferred_request_method), filesDir?.absolutePath, key, RemoteLoadBitmapHandler(this))
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects region, URLs, date and cover image into a map for ContentService. Nothing happens
     * without a stored region or without a "data" extra. The service is bound for any non-null
     * "data" value, even when it is not a DataObjectRefactored.
     */
    private fun downloadIssue() {
        val downloadData = hashMapOf<String, String>()
        val regionData = UserConfigurationManager.getPropertySerializable(this.applicationContext,"user_selected_region")
        var region: RegionData? = null
        if (regionData is RegionData) {
            region = regionData
        }
        region?.let {
            downloadData["region_names"] = it.regionKey
            if(!downloadData.containsKey("title")) {
                downloadData["title"] = it.regionSubLabel
            }
            if(!downloadData.containsKey("subTitle")) {
                downloadData["subTitle"] = it.regionLabel
            }
            downloadData["base_url"] = it.currSchemeAndHost
            downloadData["offline_url"] = offlineUrl
            // Defaults to the page URL; replaced below by a non-empty meta URL, with relative
            // values made absolute against the region host.
            downloadData["URL"] = url
            var bundleDate: Date? = null
            intent.extras?.let {
                it.getSerializable("data")?.let {
                    if(it is DataObjectRefactored) {
                        val downloadURL = it.meta?.url
                        downloadURL?.let {
                            if(!it.isEmpty()) {
                                var popoverHref = it
                                if(!popoverHref.startsWith("http")) {
                                    popoverHref = NetworkUtils.buildNetworkUri(region.currSchemeAndHost,popoverHref).toString()
                                }
                                downloadData["URL"] = popoverHref
                            }
                        }
                        val metaDate = it.meta?.publication_date
                        // Publication date is parsed as year-month-day and stored as epoch
                        // milliseconds. A parse failure is logged and the bundle_date key is left
                        // out.
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)
                        try {
                            bundleDate = metaDate?.let { date -> simpleDateFormat.parse(date) }
                        }
                        catch (exception: ParseException) {
                            Log.e("WebViewPdfReader", exception.localizedMessage)
                        }
                        bundleDate?.let {
                            downloadData["bundle_date"] = it.time.toString()
                        }

                        var imageUrl = ""

                        // Scans every child of type 11; if several have a content URL, the last
                        // one wins.
                        it.children?.forEach {
                            if(it.type == 11) {
                                it.content?.let {
                                    it.url?.let {
                                        imageUrl = it
                                    }
                                }
                            }
                        }

                        // An empty result means no image_url key is sent; a relative path is
                        // resolved against the region host.
                        if(imageUrl != "") {
                            if(!imageUrl.startsWith("http")) {
                                imageUrl = NetworkUtils.buildNetworkUri(region.currSchemeAndHost,imageUrl).toString()
                            }
                            downloadData["image_url"] = imageUrl
                        }

                    }
                    // bind the content service, start the fetch and unbind again
                    val connection = object : ServiceConnection {
                        // The binder is cast to ContentServiceInterface. The fetch is requested
                        // first and the connection is released right after, so the activity does
                        // not keep the service bound.
                        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                            (iBinder as ContentServiceInterface).let {
                                it.fetchIssueFromRemote(downloadData)
                            }

                            this@WebViewPdfReader.unbindService(this)
                        }

                        override fun onServiceDisconnected(componentName: ComponentName) {
                        }

                    }
                    // BIND_AUTO_CREATE starts the service if it is not already running.
                    bindService(Intent(this@WebViewPdfReader, ContentService::class.java), connection, Context.BIND_AUTO_CREATE)
                }
            }
        }

    }

    /**
     * Earlier observers from this activity are removed first, so repeated calls from menu creation
     * and button taps do not stack handlers.
     */
    private fun trackIssueDownload() {
        AccessorLiveDataIssueDownloadProgress.data.removeObservers(this)
        AccessorLiveDataIssueDownloadProgress.data.observe(this, object: androidx.lifecycle.Observer<Pair<String, HashMap<String, Int>>?> {
            override fun onChanged(pair: Pair<String, HashMap<String, Int>>?) {
                val offlineUrl = pair?.first
                val progress = pair?.second

                progress?.let {
                        // Events for other issues are ignored, as are maps missing either count.
                        if(offlineUrl == this@WebViewPdfReader.offlineUrl) {

                            val alreadyDownloaded = it["alreadyDownloaded"]
                            val toBeDownloaded = it["toBeDownloaded"]


                            alreadyDownloaded?.let {
                                toBeDownloaded?.let {
                                    menu?.let { myMenu ->
                                        val progressMenuItem = myMenu.findItem(R.id.webview_fragment_download_progress_menu_item)
                                        progressMenuItem?.let { progressMenuItem ->
                                            if(alreadyDownloaded != toBeDownloaded) {

                                                run {
                                                    var i = 0;
                                                    val size = myMenu.size()
                                                    while (i < size) {
                                                        val item = myMenu.getItem(i)
                                                        item?.isVisible = false
                                                        i++
                                                    }
                                                }

                                                progressMenuItem.isVisible = true

                                            } else {
                                                progressMenuItem.actionView = null
                                                progressMenuItem.isVisible = false
                                                val downloadedMenuItem = myMenu.findItem(R.id.webview_fragment_downloaded)
                                                downloadedMenuItem?.isVisible = true
                                            }

                                        }
                                    }
                                }
                            }
                        }
                }
            }

        })
    }

    /**
     * A fresh request code tags this check. The observer is attached before the check starts, so
     * the reply cannot be missed.
     */
    private fun checkForDownloadedContent() {
        val modelRequestCode = ViewIdGenerator.generateViewId()
        val viewModelCheckForDownloadedContent = ViewModelProviders.of(this).get(ViewModelCheckForDownloadedContent::class.java)
        viewModelCheckForDownloadedContent.data.removeObservers(this)
        viewModelCheckForDownloadedContent.data.observe(this,object: androidx.lifecycle.Observer<Int?> {
            override fun onChanged(viewId: Int?) {
                var shouldShowMenuItem = false
                    viewId?.let {
                        // A reply carrying another request's code is ignored; a null reply passes
                        // through and means nothing downloaded.
                        if(modelRequestCode != it) {
                            return
                        }
                    }

                    // A running download owns the menu, so the check result is dropped.
                    if (AccessorLiveDataIssueDownloadProgress.isDownloading(offlineUrl)) {
                        return
                    }

                    menu?.let {
                        run {
                            var i = 0;
                            val size = it.size()
                            while (i < size) {
                                val item = it.getItem(i)

                                // If any item is already visible, the menu is left alone, so a
                                // check never overrides progress or earlier state.
                                if (item.isVisible) {
                                    shouldShowMenuItem = true
                                    break
                                }
                                i++
                            }
                        }

                        if(!shouldShowMenuItem) {
                            var menuItemID: Int?

                            if(viewId == null) {
                                // Null reply shows the download button; a matching code shows the
                                // downloaded item.
                                menuItemID = R.id.webview_fragment_downloadable

                            } else {
                                menuItemID = R.id.webview_fragment_downloaded
                            }

                            val menuItem = it.findItem(menuItemID)
                            menuItem?.isVisible = true
                        }
                    }
            }
        })

        viewModelCheckForDownloadedContent.checkForDownloadedContent(modelRequestCode, offlineUrl)
    }

    /**
     * Runs on the Looper of the thread that creates it. The weak reference lets the activity be
     * collected; messages arriving after that are dropped.
     */
    private class RemoteLoadBitmapHandler(fragment: WebViewPdfReader): Handler() {
        private val parent = WeakReference(fragment)

        override fun handleMessage(msg: Message) {

            parent.get()?.let { reader ->
                val handleStatus = msg.what

                // Statuses 200 and 400 take the same path.
                if(handleStatus == 200 || handleStatus == 400) {
                    val data = msg.data ?: return

                    val result = data.getString("localpath")
                    val baseUrl = data.getString("URL")
                    val resultID = data.getInt("view_id")

                    val values = ContentValues()
                    values.put("path", result)

                    val selectArgs = arrayOf("$resultID")
                    try {
                        // Writes the local file path into the media row whose _id is the message's
                        // view_id; an IllegalArgumentException from the provider is printed and
                        // handling continues.
                        reader.contentResolver?.update(ConfigContract.MediaEntry.CONTENT_URI, values, "_id = ?", selectArgs)
                    } catch (exception: IllegalArgumentException) {
                        exception.printStackTrace()
                    }

                    baseUrl?.let {
                        // If the bitmap is already cached under its URL it is attached directly.
                        // Otherwise it is loaded from the new local path, which is used as its own
                        // key.
                        val bitmap = ImageLoader.getCachedBitmap(baseUrl)
                        bitmap?.let {
                            reader.addIconToTabbar(baseUrl, bitmap)
                            return
                        }
                    }

                    ImageLoader.loadBitmapFromLocalPath(result, result, 0, LocalLoadBitmapHandler(reader))
                }
            }
        }
    }

    /**
     * Final step for locally loaded icons: looks up the cached bitmap by the message's "URL" and
     * hands it to addIconToTabbar, which ignores names other than the two icon names.
     */
    private class LocalLoadBitmapHandler(fragment: WebViewPdfReader): Handler() {
        private val parent = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {

            // Messages arriving after the activity has been collected are dropped.
            parent.get()?.let { reader ->
                val handleStatus = msg?.what

                if(handleStatus == 200 || handleStatus == 400) {
                    val data = msg?.data

                    data?.let {
                        val baseURL = it.getString("URL")

                        baseURL?.let {
                            val bitmap = ImageLoader.getCachedBitmap(baseURL)
                            bitmap?.let {
                                reader.addIconToTabbar(baseURL, bitmap)
                            }
                        }
                    }
                }
            }
        }
    }

}
