/*
 * Shows a swipeable cover-flow carousel of issues loaded from a remote JSON catalog, and opens,
 * downloads or deletes the issue that comes back in an activity result. onCreateView checks the
 * stored subscription permissions and may start the expiration screen. It then binds to
 * ContentService, assembles the catalog URL from the config content provider and starts the JSON
 * fetch. The results reach handleFetchedJson or onLoadFinished, which sort the issues by meta type
 * into MyPagerAdapter. onActivityResult acts on COVER_REQUEST_CODE results by result code (300,
 * 200, 100) and on the calendar dialog's date. The calendar menu icon is loaded through loaders
 * and weakly-referenced Handlers. Fields such as liveUrl, shownData, mBinder, iconCheck and
 * selectedDateInCalendar are filled by earlier callbacks and read by later ones, so the order of
 * onCreateView, the loaders and the results matters.
 */
package elnevo.interred.de.apppublishing.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import elnevo.interred.de.apppublishing.ContentService
import elnevo.interred.de.apppublishing.ContentServiceInterface
import elnevo.interred.de.apppublishing.MainContentActivity
import elnevo.interred.de.apppublishing.MainContentActivityTablet
import elnevo.interred.de.apppublishing.OfflineGalleryReaderActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.SubscriptionExpirationActivity
import elnevo.interred.de.apppublishing.WebViewPdfReader
import elnevo.interred.de.apppublishing.WebViewPdfReaderTablet
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.tasks.AsyncIssueExtensionPdfDownloader
import elnevo.interred.de.apppublishing.tasks.OfflineReaderDownloaderTask
import elnevo.interred.de.apppublishing.tasks.RemoteJsonRequestTask
import elnevo.interred.de.apppublishing.tasks.RemoteMediaJsonRequestTask
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.ImageLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelCheckForDownloadedContent

import java.io.File
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import me.crosswall.lib.coverflow.CoverFlow

/**
 * Implements LoaderCallbacks for ResponseObject, so the catalog loader, the media JSON loader and
 * the offline downloader all report to onLoadFinished and are told apart by loader id.
 * handleFetchedJson overrides a BaseFragment hook that receives what fetchJson returns. The PDF
 * download uses its own anonymous callbacks inside onActivityResult.
 */
class KioskCoverflowFragment: BaseFragment(), LoaderManager.LoaderCallbacks<ResponseObject>{

    /**
     * Catalog URL. It starts as "" and is first taken from the "URL" argument. onCreateView
     * replaces it only when the config provider yields all three URL parts.
     */
    private var urlToData: String = ""

    /**
     * Copies the "URL" argument into urlToData as soon as arguments are attached, so the value set
     * by newInstance is in place before onCreateView. A null bundle leaves the empty default.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null)
            urlToData = args.getString("URL", "")
    }

    /**
     * Value of the "base" config key. Its only use is as the fallback for liveUrl when no
     * "currSchemeAndHost" value exists.
     */
    private var baseUrl: String? = null
    /**
     * Scheme and host placed before relative issue, image and download URLs. It comes from
     * "currSchemeAndHost", else from baseUrl. While it is null, most relative URLs are passed on
     * unchanged.
     */
    private var liveUrl: String? = null

    /**
     * Root object of the last catalog that was handled. The 300 branch of onActivityResult runs
     * only while it is non-null, and getOfflineUrl searches it when the result carries no issue.
     */
    private var shownData: DataObjectRefactored? = null

    /**
     * View model whose LiveData emits the generated ids of check icons whose content was found as
     * downloaded. Requests are made in instantiateItem and answers are handled by the observer set
     * in onCreateView.
     */
    private var model: ViewModelCheckForDownloadedContent? = null

    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again, so the calendar icon and
     * the toolbar padding are set up again after returning to this fragment.
     */
    override fun onResume() {
        activity?.invalidateOptionsMenu()
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to the fragment, not to its view, so the same instance outlives
        // view recreation. That is why old observers are removed first: otherwise each recreated
        // view would add another observer to the same LiveData.
        model = ViewModelProviders.of(this).get(ViewModelCheckForDownloadedContent::class.java)

        model?.data?.removeObservers(this)

        // Each emitted value is an id generated in instantiateItem. The matching check icon is
        // made visible and its entry is removed, so a repeated emission for that id does nothing.
        // Ids with no entry are ignored.
        model?.data?.observe(this, Observer {
            if (it != null) {
                iconImageViewsToCheck.get(it)?.apply {
                    this.visibility = View.VISIBLE
                    iconImageViewsToCheck.remove(it)
                }
            }
        })

        // The check icon's local path is read from the media table. A cached bitmap is used at
        // once. Otherwise it loads asynchronously and IconBitmapHandler sets iconCheck later.
        // Pages created before that get no check icon, because instantiateItem tests iconCheck for
        // null.
        val localPath = ImageLoader.getLocalPathForIconFromDatabase("icon_check", context?.contentResolver)
        val cachedIcon: Bitmap? = ImageLoader.getCachedBitmap(localPath)
        if (cachedIcon == null) {
            ImageLoader.loadBitmapFromLocalPath(localPath, localPath, 0, IconBitmapHandler(this))
        }
        else
            iconCheck = cachedIcon
        
        // Stays null unless a subscription condition below calls for the expiration screen.
        var intent: Intent? = null

        val permissions = ArrayList<String>()

        // Reads the stored permission list. Non-String entries and duplicates are dropped. A
        // missing or non-list property leaves permissions empty, and that leads to the zero-data
        // branch further down.
        val userPermissions = UserConfigurationManager.getPropertySerializable(activity!!, "user_selected_permissions") as? ArrayList<*> ?: null
        if (userPermissions != null) {
            for (permission in userPermissions) {
                if (permission is String) {
                    if (!permissions.contains(permission))
                        permissions.add(permission)
                }
            }
        }

        permissions.forEach {

            // Entries look like "remaining_subscription_days=N", and the part after "=" must parse
            // as an integer. For example "remaining_subscription_days=3" gives 3, which builds the
            // expiration intent with data 3. A value of 2 builds nothing. Values of 1, 3 or zero
            // and below all qualify, and a later matching entry replaces an earlier intent.
            if (it.contains("remaining_subscription_days")) {
                val split =  "=".toRegex().split(it, 0)
                val value = split[1].toInt()
                if (value == 1 || value == 3 || value <= 0) {
                    val bundle = Bundle()
                    bundle.putBoolean("should_start_next_activity", false)
                    bundle.putInt("data", value)
                    intent = Intent(context, SubscriptionExpirationActivity::class.java)
                    intent!!.putExtras(bundle)
                }
            }
        }

        // An empty permission list counts as expired, so the expiration screen gets data 0.
        if (permissions.size == 0 && intent == null) {
            val bundle = Bundle()
            bundle.putBoolean("should_start_next_activity", false)
            bundle.putInt("data", 0)
            intent = Intent(context, SubscriptionExpirationActivity::class.java)
            intent!!.putExtras(bundle)
        }

        // When an intent was built, it starts with a slide transition. The phone and tablet main
        // activities switch to their news ticker, and any other host activity is finished. The
        // rest of onCreateView still runs afterwards.
        if (intent != null) {
            startActivity(intent)

            val ctx = context
            if (ctx is Activity)
                ctx.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)

            if (activity is MainContentActivity)
                (activity as MainContentActivity).changeToNewsTicker()
            else if (activity is MainContentActivityTablet)
                (activity as MainContentActivityTablet).changeToNewsTicker()
            else
                activity?.finish()
        }
        
        // Bind to the ContentService Service to be able to trigger downloads that 
        // are independent of the current Fragment.
        activity?.bindService(Intent(activity, ContentService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
        
        // The menu stays hidden until a calendar icon arrives through addIconToTabbar or until
        // onLoadFinished turns it on.
        setHasOptionsMenu(false)

        // Starts loading the calendar icon, either from a stored local path or through the
        // MEDIA_JSON loader.
        loadBadgeJsonForCalendarInToolbar()

        // Asks the config URL table for exactly three keys. The catalog URL is built from them
        // below.
        val projection = arrayOf("KEY", "VALUE")
        val selection = "KEY IN (?,?,?)"
        val selectionArgs = arrayOf("kiosk", "currSchemeAndHost", "base")

        val cursor = container?.context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null)

        if (cursor != null && cursor.count == 3) {
            var url = ""
            var count = 0
            cursor.moveToFirst()

            while (true) {
                val key = cursor.getString(cursor.getColumnIndex("KEY"))
                val value = cursor.getString(cursor.getColumnIndex("VALUE"))
                var break_cycle = false

                if (key != null && key != "" && value != null && value != "") {
                    when (key) {
                        "currSchemeAndHost" -> {
                            url = value + url
                            liveUrl = value
                        }
                        "base" -> baseUrl = value
                        "kiosk" -> url += value
                    }
                    count++

                    cursor.moveToNext()

                    if (cursor.isAfterLast)
                        break_cycle = true
                }
                else
                    break_cycle = true

                if (break_cycle)
                    break
            }

            if (url != "" && count == 3)
                urlToData = url
        }

        cursor?.close()

        // Falls back to the "base" value when no scheme-and-host row was found. Both may still be
        // null.
        if (liveUrl == null && baseUrl != null)
            liveUrl = baseUrl

        val view = inflater.inflate(R.layout.kiosk_coverflow_fragment, container, false)
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.kiosk_coverflow_swipe_refresh_layout)
        // The refresh spinner shows until the catalog arrives. The result handlers then stop it
        // and disable pull-to-refresh.
        refreshLayout?.isRefreshing = true

        val viewPager = view.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)

        // viewPagerIdle is true only while the pager's scroll state is 0, which is
        // ViewPager.SCROLL_STATE_IDLE.
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                viewPagerIdle = state == 0;
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

        })

        // With clipChildren off, pages drawn outside the pager's own bounds stay visible. This
        // lets the neighbouring covers show beside the narrowed pager.
        viewPager.clipChildren = false

        // Runs once, on the first pre-draw, when the root view has its width. The pager width is
        // set to a fractional dimension times that width, with the fraction chosen by orientation.
        // For example a fraction of 0.6 on a 1000 px root gives 600 px. The listener removes
        // itself first so later frames are not affected.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                val vw = view.width
                val vp = view.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)

                val t = TypedValue()
                val context = context
                val resources = context?.resources
                val conf = resources?.configuration
                val width = if (context != null && resources != null && conf != null && conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resources!!.getValue(R.dimen.kiosk_cover_width_portrait, t, true)
                    t.float
                }
                else {
                    if (context != null)
                        resources!!.getValue(R.dimen.kiosk_cover_width_landscape, t, true)
                    t.float
                }

                val params = vp.layoutParams

                params.width = (width * vw).toInt()

                return true
            }
        })

        val bundle = Bundle()

        bundle.putString("URL", urlToData)
        // Starts the catalog request under JSON_DOWNLOADER_ID. The BaseFragment path delivers the
        // result to handleFetchedJson under the same id.
        fetchJson(urlToData, JSON_DOWNLOADER_ID, 2, 1, true)

        return view
    }

    /**
     * Handles only JSON_DOWNLOADER_ID results with loadType 0 or 1. Root children are groups, and
     * their children are issues, which are sorted by meta type into four lists. Issues without
     * meta or with other types are dropped. The same walk appears in onLoadFinished, so a change
     * to the sorting must be made in both places.
     */
    override fun handleFetchedJson(url: String?, id: Int, loadType: Int, result: Any?) {
        when(id) {
            JSON_DOWNLOADER_ID -> {
                when(loadType) {
                    0,
                    1 -> {
                        if (result is ResponseObject) {
                            val special = ArrayList<DataObjectRefactored>()
                            val preview = ArrayList<DataObjectRefactored>()
                            val regular = ArrayList<DataObjectRefactored>()
                            val additionalStuff = ArrayList<DataObjectRefactored>()

                            val data = result.getDataObject()

                            if (data != null) {
                                shownData  = data
                                val children = data.getChildren()
                                
                                if (children != null) {
                                    for (item in children) {
                                        val refactoredChildren = item.getChildren()
                                        
                                        if (refactoredChildren != null) {
                                            for (elem in refactoredChildren) {
                                                val meta = elem.getMeta()
                                                val type = meta?.getType() ?: continue
                                                when(type) {
                                                    "special" -> special.add(elem)
                                                    "preview" -> preview.add(elem)
                                                    "regular" -> regular.add(elem)
                                                    "supplement",
                                                    "flyer" -> additionalStuff.add(elem)
                                                }
                                            }
                                        }
                                    }

                                    // getView() is copied once. It is null after the view is
                                    // destroyed, and then every following view call is skipped.
                                    val view = view
                                    val viewPager = view?.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)
                                    val pagerAdapter =
                                            MyPagerAdapter(special, preview, regular, additionalStuff)


                                    viewPager?.adapter = pagerAdapter
                                    // Keeps up to five pages on each side of the current one
                                    // alive, so off-screen covers and their check icons are not
                                    // rebuilt while swiping.
                                    viewPager?.offscreenPageLimit = 5

                                    // Applies the CoverFlow page effect with the same settings
                                    // used in onLoadFinished. The calendar branch of
                                    // onActivityResult rebuilds it with a page margin of 0.
                                    CoverFlow.Builder()
                                            .with(viewPager)
                                            .pagerMargin(-25.0f)
                                            .scale(0.25f)
                                            .spaceSize(0.0f)
                                            .rotationY(0.0f)
                                            .build()

                                    // Loading is over: the spinner stops, pull-to-refresh is
                                    // disabled for good, and the content layout is shown.
                                    val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.kiosk_coverflow_swipe_refresh_layout)
                                    refreshLayout?.isRefreshing = false
                                    refreshLayout?.isEnabled = false

                                    view?.findViewById<LinearLayout>(R.id.kiosk_coverflow_content_layout)?.visibility = View.VISIBLE
                                }
                            }
                        }


                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Creates one of three loaders by id. The catalog loader uses urlToData. The media loader uses
     * a list of icon triples. Any other id, including OFFLINE_DOWNLOADER_ID, gets an
     * OfflineReaderDownloaderTask with the given args.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ResponseObject> {
        return when(id) {
            JSON_DOWNLOADER_ID -> {
                RemoteJsonRequestTask(context,
                        Uri.parse(urlToData),
                        getString(R.string.server_preferred_request_method),
                        true)
            }
            MEDIA_JSON_LOADER_ID -> {
                // args "URL" holds the list of Triple(id, name, url) built in
                // loadBadgeJsonForCalendarInToolbar. The third element, named type here, is that
                // url. The list is rebuilt as Triple(id, name, type) in the same order, and
                // entries whose parts have other types are dropped.
                val urls: Any? = args?.get("URL")
                val data: ArrayList<Triple<Int, String, String>> = ArrayList()

                if (urls is ArrayList<*>) {
                    for(item in urls) {
                        if (item is Triple<*, *, *>) {
                            val id = item.first
                            val type = item.third
                            val name = item.second

                            if (id is Int && type is String && name is String)
                                data.add(Triple(id, name, type))
                        }
                    }
                }
                RemoteMediaJsonRequestTask(context!!, data, getString(R.string.server_preferred_request_method))
            }
            else -> {
                OfflineReaderDownloaderTask(activity!!, args)
            }
        }
    }

    /**
     * Unbinding pairs with the bindService call in onCreateView. Clearing mBinder makes the 300
     * branch of onActivityResult skip the service download.
     */
    override fun onDestroy() {
        val ctx = activity
        if (ctx != null) {
            ctx.unbindService(mServiceConnection)
            mBinder = null
        }
        super.onDestroy()
    }

    override fun onLoaderReset(loader: Loader<ResponseObject>) {

    }

    /**
     * Dispatches by loader id. After a handled result the loader is destroyed, so the next
     * initLoader creates a fresh one, and the options menu is turned on.
     */
    override fun onLoadFinished(loader: Loader<ResponseObject>, data: ResponseObject?) {
        val id = loader.id
        when(id) {
            JSON_DOWNLOADER_ID -> {
                val special = ArrayList<DataObjectRefactored>()
                val preview = ArrayList<DataObjectRefactored>()
                val regular = ArrayList<DataObjectRefactored>()
                val additionalStuff = ArrayList<DataObjectRefactored>()

                // This return, and the two early returns below when there is no data object or no
                // children, also skip destroyLoader and setHasOptionsMenu(true) at the end of the
                // method.
                if (data == null)
                    return

                val dat: DataObjectRefactored = data.getDataObject() ?: return
                shownData  = dat
                val children = dat.getChildren() ?: return

                for (item in children) {
                    val refactoredChildren = item.getChildren() ?: continue

                    for (elem in refactoredChildren) {
                        val meta = elem.getMeta()
                        val type = meta?.getType() ?: continue
                        when(type) {
                            "special" -> special.add(elem)
                            "preview" -> preview.add(elem)
                            "regular" -> regular.add(elem)
                            "supplement",
                            "flyer" -> additionalStuff.add(elem)
                        }
                    }
                }

                val view = view
                val viewPager = view?.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)
                val pagerAdapter = MyPagerAdapter(special, preview, regular, additionalStuff)

                viewPager?.adapter = pagerAdapter
                viewPager?.offscreenPageLimit = 5

                CoverFlow.Builder()
                        .with(viewPager)
                        .pagerMargin(-25.0f)
                        .scale(0.25f)
                        .spaceSize(0.0f)
                        .rotationY(0.0f)
                        .build()

                val refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.kiosk_coverflow_swipe_refresh_layout)
                refreshLayout?.isRefreshing = false
                refreshLayout?.isEnabled = false

                view?.findViewById<LinearLayout>(R.id.kiosk_coverflow_content_layout)?.visibility = View.VISIBLE
            }
            // The media JSON names the remote calendar icon. downloadBadgeImage fetches it.
            MEDIA_JSON_LOADER_ID -> downloadBadgeImage(data)
            OFFLINE_DOWNLOADER_ID -> {

            }
        }

        if (loaderManager != null)
            loaderManager.destroyLoader(loader.id)

        setHasOptionsMenu(true)
    }

    /**
     * Uses the first child of the response root. Its content URL is the remote icon, with ".png"
     * added when missing, so ".../calendar" becomes ".../calendar.png". The child's type is passed
     * as the file-name part. The image is stored under filesDir, and RemoteLoadBitmapHandler saves
     * its path and shows the icon.
     */
    private fun downloadBadgeImage(json: ResponseObject?) {
        if (json != null) {
            val dataObject = json.getDataObject()
            val children = dataObject.getChildren()

            if (children != null) {
                val badgeChildren = children.firstOrNull()

                if (badgeChildren != null) {
                    val content = badgeChildren.getContent()

                    if (content != null) {
                        var httpLocation = content.getUrl()

                        if (httpLocation != null) {
                            // remoteAddressEntry is the same first child as badgeChildren. It is
                            // read again only to get its type.
                            val dataObject = json.getDataObject()
                            val children = dataObject.getChildren()

                            if (children != null) {
                                val remoteAddressEntry = children.firstOrNull()

                                if (remoteAddressEntry != null) {
                                    val fileParts = remoteAddressEntry.getType()
                                    if (!httpLocation.endsWith(".png"))
                                        httpLocation += ".png"
                                    val method = getString(R.string.server_preferred_request_method)

                                    val localUriBase = context?.filesDir?.absolutePath
                                    ImageLoader.loadBitmapFromRemote(httpLocation, method, localUriBase, fileParts, RemoteLoadBitmapHandler(this))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the icon and turns the menu on, so onCreateOptionsMenu builds the calendar item with
     * this bitmap.
     */
    private fun addIconToTabbar(icon: Bitmap) {
        calendarIcon = icon
        setHasOptionsMenu(true)
    }

    /**
     * Null until an icon loads. onCreateOptionsMenu wraps whatever is here in a BitmapDrawable.
     */
    private var calendarIcon: Bitmap? = null

    /**
     * Looks up the media rows for the calendar icon. Each row with a stored local path is loaded
     * from disk. The others are turned into remote URLs and sent to the MEDIA_JSON loader.
     */
    private fun loadBadgeJsonForCalendarInToolbar() {
        val projection = arrayOf("_id",
                "name",
                "type",
                "path")

        val selection = "type = ? AND name = ?"
        val selectionArgs = arrayOf("icon", "menu_icon_calendar")

        val cursor = context?.contentResolver?.query(ConfigContract.MediaEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        )

        if (cursor != null && cursor.count > 0) {
            var httpUrl: String? = null

            val projection = arrayOf("VALUE")
            val selection = "KEY = ? OR KEY = ?"
            val selectionArgs = arrayOf("base", "media")

            val c = context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null)

            if (c != null) {
                c.moveToFirst()
                val builder = StringBuilder()

                do {
                    val part = c.getString(c.getColumnIndex("VALUE"))

                    if (part.startsWith("http"))
                        builder.insert(0, part)
                    else
                        builder.append(part)

                    c.moveToNext()
                } while (!c.isAfterLast)

                c.close()

                httpUrl = builder.toString()
            }

            // httpUrl is non-null only when the URL query returned a cursor. Without it, no icon
            // is loaded at all.
            if (httpUrl != null) {
                cursor.moveToFirst()
                val urls: ArrayList<Triple<Int, String, String>> = ArrayList<Triple<Int, String, String>>()
                do {
                    val id = cursor.getInt(cursor.getColumnIndex("_id"))
                    val typeOfIcon = cursor.getString(cursor.getColumnIndex("type"))
                    val nameOfIcon = cursor.getString(cursor.getColumnIndex("name"))
                    val urlToIcon = cursor.getString(cursor.getColumnIndex("path"))

                    // A stored path means the icon was downloaded before. The cached bitmap is
                    // used if present, else it is loaded from disk and LocalLoadBitmapHandler
                    // hands it to addIconToTabbar.
                    if (urlToIcon != null) {
                        val bitmap = ImageLoader.getCachedBitmap(urlToIcon)

                        if (bitmap == null) {
                            ImageLoader.loadBitmapFromLocalPath(urlToIcon, urlToIcon, 0, LocalLoadBitmapHandler(this))
                        }
                        else
                            addIconToTabbar(bitmap)
                    }
                    else {
                        // Fills the template with the row's type and name. With type "icon" and
                        // name "menu_icon_calendar", "{icon}" and "{ident}" become those words.
                        val temp = httpUrl.replace("{icon}", typeOfIcon)
                        val finalUrl = temp.replace("{ident}", nameOfIcon)

                        urls.add(Triple(id, nameOfIcon, finalUrl))
                    }

                    cursor.moveToNext()

                } while (!cursor.isAfterLast)

                // initLoader would reuse an existing loader and ignore the new bundle, so an
                // existing one is restarted instead.
                if (!urls.isEmpty()) {
                    val bundle = Bundle()

                    bundle.putSerializable("URL", urls)

                    if (loaderManager.getLoader<Any>(MEDIA_JSON_LOADER_ID) == null) {
                        loaderManager.initLoader(MEDIA_JSON_LOADER_ID, bundle, this)
                    }
                    else {
                        loaderManager.restartLoader(MEDIA_JSON_LOADER_ID, bundle, this)
                    }
                }
            }
        }

        cursor?.close()
    }

    /**
     * Handles two request codes. For COVER_REQUEST_CODE, result 300 starts a download, 200 opens
     * an issue and 100 deletes a cached issue. For CALENDAR_REQUEST_CODE with RESULT_OK, the pager
     * is filtered by the chosen date. A null data intent is ignored entirely.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            if (requestCode == COVER_REQUEST_CODE) {

                // The offline URL comes from the returned issue's meta, else from a depth-first
                // search of its children, else from the shown catalog when no issue came back.
                if (resultCode == 300 && shownData != null) {
                    val payload = Bundle()
                    val selectedIssue = data.getSerializableExtra("data") as? DataObjectRefactored
                    var offlineUrl = if (selectedIssue != null)
                        selectedIssue.getMeta()?.getOffline_url() ?: findOfflineUrl(selectedIssue.getChildren() ?: ArrayList<DataObjectRefactored>())
                    else
                        getOfflineUrl()

                    // A relative offline URL is resolved against liveUrl. When liveUrl is empty it
                    // is resolved against the "base" config value, and when that is missing too,
                    // against the base_url string resource.
                    if (!offlineUrl.startsWith("http")) {
                        if (liveUrl != null && liveUrl != "")
                            offlineUrl = NetworkUtils.buildNetworkUri(liveUrl!!, offlineUrl).toString()
                        else {
                            var base = ""
                            val projection = arrayOf("VALUE")
                            val selection = "KEY = ?"
                            val selectionArgs = arrayOf("base")

                            val cursor = context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null)

                            cursor?.apply {
                                if (this.count > 0) {
                                    this.moveToFirst()
                                    base = this.getString(this.getColumnIndex("VALUE"))
                                }

                                this.close()
                            }

                            if (base == "")
                                base = getString(R.string.base_url)

                            offlineUrl = NetworkUtils.buildNetworkUri(base, offlineUrl).toString()
                        }
                    }

                    payload.putString("offline_url", offlineUrl)

                    if (selectedIssue != null) {
                        val issueUrl = selectedIssue.getMeta()?.getUrl()
                        var httpLocation: String? = issueUrl
                        if (issueUrl != null && issueUrl != "") {
                            when {
                                !httpLocation!!.startsWith("http") -> {
                                    if (liveUrl != null && liveUrl != "")
                                        httpLocation = liveUrl + httpLocation
                                }
                            }

                            payload.putString("URL", httpLocation)
                        }

                        // bundle_date holds epoch milliseconds as a string. A missing or
                        // unparseable "yyyy-MM-dd" date falls back to the current time.
                        val publication_date = selectedIssue.getMeta()?.getPublication_date()
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)

                        var date: Date? = null
                        try {
                            // A null publication date is not parsed, and date stays null.
                            if (publication_date != null)
                                date = sdf.parse(publication_date)
                        } catch (e: ParseException) {
                            Log.e("KioskCoverflow", e.localizedMessage)
                        }

                        if (date != null)
                            payload.putString("bundle_date", date.time.toString())
                        else
                            payload.putString("bundle_date", Date().time.toString())

                        // Reads the texts of types 5 and 6 and the image of type 11 from the
                        // issue's children. A later child of the same type overwrites an earlier
                        // one.
                        val childrenAmount = selectedIssue.getChildren()?.size ?: 0

                        if (childrenAmount > 0) {
                            var title: String? = null
                            var subTitle: String? = null
                            var image: String? = ""

                            val children = selectedIssue.getChildren()

                            if (children != null) {
                                for (child in children) {
                                    when(child.getType()) {
                                        5 -> {
                                            title = child.getContent()?.getText()
                                        }
                                        6 -> {
                                            subTitle = child.getContent()?.getText()
                                        }
                                        11 -> {
                                            val url = child.getContent()?.getUrl()

                                            if (url != null)
                                                image = url
                                        }
                                    }
                                }
                            }

                            // The image URL is put in the payload only when one was found. Titles
                            // are added only for PDF issues: the type 6 text goes to "title" and
                            // the type 5 text to "subTitle".
                            if (image != "") {
                                if (!image!!.startsWith("http")) {
                                    if (liveUrl != null)
                                        image = liveUrl + image
                                }

                                payload.putString("image_url", image)

                                if (httpLocation != null && httpLocation.endsWith(".pdf")) {

                                    if (subTitle != null && subTitle != "")
                                        payload.putString("title", subTitle)

                                    if (title != null && title != "")
                                    payload.putString("subTitle", title)
                                }
                            }
                        }

                        payload.putSerializable("data", selectedIssue)
                    }
                    // The region key is added whenever one is set. The region labels fill "title"
                    // and "subTitle" only where the issue did not already supply them.
                    val region = UserConfigurationManager.getPropertySerializable(context, "user_selected_region") as? RegionData
                    val regionKey = region?.regionKey

                    if (regionKey != null)
                        payload.putString("region_names", regionKey)

                    if (!payload.containsKey("title")) {
                        val regionName = region?.regionSubLabel

                        if (regionName != null)
                            payload.putString("title", regionName)
                    }

                    if (!payload.containsKey("subTitle")) {
                        val name = region?.regionLabel

                        if (name != null)
                            payload.putString("subTitle", name)
                    }

                    val width = resources.displayMetrics.widthPixels
                    val height = resources.displayMetrics.heightPixels

                    // This replaces the serialized issue stored under "data" with the screen size,
                    // such as "1080x1920". After this, every payload value is a String.
                    payload.putString("data", "${width}x$height")

                    payload.putString("base_url", liveUrl)

                    // Copies the payload into a String map for the service. getString with a
                    // default turns a null liveUrl into "".
                    val map: HashMap<String, String> = HashMap()

                    for (key in payload.keySet()) {
                        val value = payload.getString(key, "")

                        map[key] = value
                    }

                    // A URL ending in ".pdf" is opened or downloaded as a file here. Anything else
                    // is handed to ContentService.
                    val url = map["URL"]

                    when {
                        url?.endsWith(".pdf") == true -> {
                            // Looks up the local path cached for this exact URL. An empty path or
                            // a missing file leads to a new download.
                            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                            val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + "= ?"
                            val selectionArgs = arrayOf(url)
                            var filePath = ""

                            val cursor: Cursor? = activity!!.contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)

                            if (cursor != null) {
                                if (cursor.count > 0) {
                                    cursor.moveToFirst()

                                    filePath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                                }

                                cursor.close()
                            }

                            when {
                                (filePath != "" && File(filePath).exists()) -> {
                                    // Shares the file through the FileProvider authority made from
                                    // the package name plus ".myfileprovider". Read access is
                                    // granted to every activity that resolves the view intent, and
                                    // a toast appears if none can open PDFs.
                                    val authority = activity!!.packageName + ".myfileprovider"
                                    val uri = FileProvider.getUriForFile(activity!!, authority, File(filePath))

                                    val packageManager = activity!!.packageManager
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(uri, "application/pdf")
                                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                                    val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

                                    for (resolveInfo in resInfoList) {
                                        val packageName = resolveInfo.activityInfo.packageName
                                        activity!!.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }

                                    try {
                                        startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        Toast.makeText(activity!!, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                    }
                                }
                                else -> {
                                    // The download runs in AsyncIssueExtensionPdfDownloader with
                                    // the payload as args. ProgressHandler forwards its progress
                                    // to publishProgress, which shows and updates the dialog.
                                    val loaderCallbacks = object : LoaderManager.LoaderCallbacks<String?> {
                                        override fun onCreateLoader(id: Int, args: Bundle?): Loader<String?> {
                                            return AsyncIssueExtensionPdfDownloader(activity!!, args, ProgressHandler(this@KioskCoverflowFragment))
                                        }

                                        // The loader's String result is used as the OFFLINE_URL
                                        // key of the cache row. The PDF opens only when that row
                                        // has a local path, and the progress dialog is dismissed
                                        // either way.
                                        override fun onLoadFinished(loader: Loader<String?>, data: String?) {
                                            loaderManager.destroyLoader(loader.id)

                                            if (progressDialog != null) {
                                                progressDialog?.dismiss()
                                                progressDialog = null
                                            }

                                            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                                            val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                                            val filePath = data
                                            val selectionArgs = arrayOf(filePath)
                                            var fileCompLocalPath = ""

                                            val cursor: Cursor? = activity!!.contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI,
                                                    projection,
                                                    selection,
                                                    selectionArgs,
                                                    null
                                            )

                                            if (cursor != null) {
                                                if (cursor.count > 0) {
                                                    cursor.moveToFirst()

                                                    fileCompLocalPath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                                                }

                                                cursor.close()
                                            }

                                            if (fileCompLocalPath != "") {
                                                val authority = activity!!.packageName + ".myfileprovider"
                                                val uri = FileProvider.getUriForFile(activity!!, authority, File(fileCompLocalPath))

                                                val packageManager = activity!!.packageManager
                                                val intent = Intent(Intent.ACTION_VIEW)
                                                intent.setDataAndType(uri, "application/pdf")
                                                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                                                val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

                                                for (resolveInfo in resInfoList) {
                                                    val packageName = resolveInfo.activityInfo.packageName
                                                    activity!!.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                }

                                                try {
                                                    startActivity(intent)
                                                } catch (e: ActivityNotFoundException) {
                                                    Toast.makeText(activity!!, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                                                }
                                            }
                                        }


                                        override fun onLoaderReset(loader: Loader<String?>) {

                                        }

                                    }

                                    // Restarts an existing PDF loader so the new payload is used,
                                    // since initLoader would reuse the old loader and ignore it.
                                    if (loaderManager.getLoader<Any>(PDF_DOWNLOADER) == null) {
                                        loaderManager.initLoader(PDF_DOWNLOADER, payload, loaderCallbacks)
                                    }
                                    else {
                                        loaderManager.restartLoader(PDF_DOWNLOADER, payload, loaderCallbacks)
                                    }
                                }
                            }
                        }
                        else -> {
                            // Nothing happens while the service is not yet connected. The URL is
                            // remembered so a later 200 result for the same issue can mark its
                            // download as running.
                            if (mBinder != null) {
                                mostRecentlyStartedIssueDownload = offlineUrl
                                mBinder!!.fetchIssueFromRemote(map)
                            }
                        }
                    }
                }
                else if (resultCode == 200) {
                    // Opens an issue. A PDF opens from the local cache. Other issues open in the
                    // web reader when online and in the offline gallery when offline.
                    val bundle = Bundle()

                    val resultData = data.getSerializableExtra("data")

                    if (resultData != null)
                        bundle.putSerializable("data", resultData)

                    var url: String = data.extras?.getString("URL", "") ?: ""
                    var offlineUrl: String = data.extras?.getString("offline_url", "") ?: ""

                    // A relative PDF URL gets liveUrl put in front before the cache lookup. If no
                    // cached path is found, nothing opens.
                    if (url.endsWith(".pdf")) {
                        val host = liveUrl
                        if (host != null) {
                            if (!url.startsWith("http"))
                                url = host + url
                        }
                        val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                        val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + "= ?"
                        val selectionArgs = arrayOf(url)

                        var filePath = ""

                        val cursor: Cursor? = activity!!.contentResolver.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)

                        if (cursor != null) {
                            if (cursor.count > 0) {
                                cursor.moveToFirst()

                                filePath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))
                            }

                            cursor.close()
                        }

                        if (filePath != "") {
                            val authority = activity!!.packageName + ".myfileprovider"
                            val uri = FileProvider.getUriForFile(activity!!, authority, File(filePath))

                            val packageManager = activity!!.packageManager
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(uri, "application/pdf")
                            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                            val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

                            for (resolveInfo in resInfoList) {
                                val packageName = resolveInfo.activityInfo.packageName
                                activity!!.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }

                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(activity!!, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    else {
                        // Both URLs are resolved against liveUrl. download_running is set only
                        // when this offline URL matches the one recorded in the 300 branch, and
                        // that record is cleared so the flag is sent once.
                        if (AppUtils.isNetworkOnline(context)) {
                            if (liveUrl != null) {
                                url = NetworkUtils.buildNetworkUri(liveUrl!!, url).toString()
                                offlineUrl = NetworkUtils.buildNetworkUri(liveUrl!!, offlineUrl).toString()
                            }

                            bundle.putString("URL", url)
                            bundle.putString("offline_url", offlineUrl)

                            if (mostRecentlyStartedIssueDownload == offlineUrl) {
                                mostRecentlyStartedIssueDownload = null
                                bundle.putBoolean("download_running", true)
                            }

                            val intent: Intent? = if (AppUtils.isTablet(context))
                                Intent(activity, WebViewPdfReaderTablet::class.java)
                            else
                                Intent(activity, WebViewPdfReader::class.java)

                            intent?.putExtras(bundle)

                            startActivity(intent)
                        }
                        else {
                            // When offline, the gallery reader opens only with a non-empty offline
                            // URL, made absolute with liveUrl when possible.
                            val intent = Intent(context, OfflineGalleryReaderActivity::class.java)

                            if (offlineUrl != "") {
                                val host = liveUrl
                                if (host != null) {
                                    if (!offlineUrl.startsWith("http"))
                                        offlineUrl = host + offlineUrl
                                }
                                intent.putExtra("region_key", UserConfigurationManager.getProperty(context, "regio_key", ""))
                                intent.putExtra("URL", offlineUrl)

                                startActivity(intent)
                            }
                        }
                    }
                }
                else if (resultCode == 100) {
                    // Deletes a stored issue, keyed by its offline URL or else its online URL and
                    // made absolute with liveUrl. A PDF's local file is deleted before its cache
                    // row. Other issue types also have their content and images removed through
                    // AppUtils.
                    val offlineUrl = data.getStringExtra("offline_url")
                    val onlineUrl = data.getStringExtra("URL")
                    var issueUrl = offlineUrl

                    if (issueUrl == null)
                        issueUrl = onlineUrl
                    
                    if (issueUrl != null) {

                        val host = liveUrl
                        if (host != null) {
                            if (!issueUrl.startsWith("http"))
                                issueUrl = host + issueUrl
                        }
                        if (issueUrl.endsWith(".pdf")) {
                            val projection = arrayOf(ConfigContract.OfflineDocumentCache.LOCAL_PATH)
                            val selection = ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?"
                            val selectionArgs = arrayOf(issueUrl)

                            val cursor: Cursor? = context?.contentResolver?.query(ConfigContract.OfflineDocumentCache.CONTENT_URI, projection, selection, selectionArgs, null)

                            if (cursor != null) {
                                if (cursor.count > 0) {
                                    cursor.moveToFirst()

                                    val filePath = cursor.getString(cursor.getColumnIndex(ConfigContract.OfflineDocumentCache.LOCAL_PATH))

                                    if (filePath != null) {
                                        val file = File(filePath)
                                        when {
                                            file.exists() -> file.delete()
                                        }
                                    }
                                }

                                cursor.close()
                            }
                        }

                        context?.contentResolver?.delete(ConfigContract.OfflineDocumentCache.CONTENT_URI, ConfigContract.OfflineDocumentCache.OFFLINE_URL + " = ?", arrayOf(issueUrl))

                        if (!issueUrl.endsWith(".pdf"))
                            AppUtils.deleteIssueContentAndImages(context, context?.contentResolver, issueUrl, liveUrl)
                    }

                    // getItemPosition returns POSITION_NONE, so every page is rebuilt, and each
                    // check icon is requested again for the deleted issue.
                    view?.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)?.adapter?.notifyDataSetChanged()
                }
            }
            else if (requestCode == CALENDAR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // Missing extras read as -1 and skip the update. The month is zero-based, so 0
                // becomes 1 in the parsed string.
                val year = data.getIntExtra("year", -1)
                val month = data.getIntExtra("month", -1)
                val day = data.getIntExtra("day", -1)

                if (year != -1 && month != -1 && day != -1) {
                    val cal_sdf = SimpleDateFormat("yyyy-MM-d", Locale.GERMAN)
                    val date = cal_sdf.parse("$year-${month + 1}-$day")

                    if (date != null) {
                        // The new date changes which regular issues sortItems keeps. The pager
                        // jumps to the first page, the slots are rebuilt and the cover-flow effect
                        // is applied again.
                        selectedDateInCalendar = date

                        val adapter = view?.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)?.adapter as? MyPagerAdapter

                        adapter?.let {
                            view?.findViewById<ViewPager>(R.id.kiosk_coverflow_view_pager)?.currentItem = 0

                            it.sortItems()
                            it.notifyDataSetChanged()

                            CoverFlow.Builder()
                                    .with(view?.findViewById(R.id.kiosk_coverflow_view_pager))
                                    .pagerMargin(0.0f)
                                    .scale(0.25f)
                                    .spaceSize(0.0f)
                                    .rotationY(0.0f)
                                    .build()
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the root's own offline URL. Otherwise it searches the children depth-first, and it
     * returns "" when nothing is found or no catalog is shown.
     */
    private fun getOfflineUrl(): String {
        val meta = shownData?.getMeta()
        val offline_url = meta?.getOffline_url()
        if (offline_url != null)
            return offline_url
        val children = shownData?.getChildren() ?: ArrayList<DataObjectRefactored>()
        return findOfflineUrl(children)
    }

    /**
     * Depth-first search. The first non-empty offline URL found in this list is returned right
     * away. A non-empty result from a subtree search is returned right away as well, and ""
     * comes back when none is found.
     */
    private fun findOfflineUrl(elementArray: ArrayList<DataObjectRefactored>): String {
        var url = ""
        for (item in elementArray) {
            if (item.getMeta()?.getOffline_url() != null && item.getMeta()?.getOffline_url() != "")
                return item.getMeta()!!.getOffline_url()!!

            if (item.getChildren() != null && (item.getChildren()?.size ?: 0) > 0)
                url = findOfflineUrl(item.getChildren() ?: ArrayList<DataObjectRefactored>())

            if (url != "")
                return url
        }

        return url
    }

    /**
     * Inflates the calendar item with the loaded icon. It then shrinks the right padding of the
     * toolbar's logo container by the width of the toolbar's last child: 168 px at first, then the
     * measured width on its first pre-draw. For example an original padding of 200 and a width of
     * 120 give 80.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (menu != null && inflater != null) {
            inflater.inflate(R.menu.kiosk_coverflow_date_picker_menu, menu)

            val calendarMenuItem = menu.findItem(R.id.kiosk_coverflow_calendar)

            if (calendarMenuItem != null) {
                calendarMenuItem.setIcon(BitmapDrawable(resources, calendarIcon))

                val context = context
                val toolbar = if (context is MainContentActivity)
                    context.findViewById<Toolbar>(R.id.toolbar)
                else (context as? MainContentActivityTablet)
                        ?.findViewById<Toolbar>(R.id.toolbar)

                if (toolbar != null) {
                    val logoContainerLayout = toolbar.findViewById<LinearLayout>(R.id.logo_container)

                    // The original padding is saved only once, so repeated menu creation subtracts
                    // from the same base instead of compounding.
                    if (!originalPaddingSaved) {
                        originalPaddingRight = logoContainerLayout?.paddingRight ?: 0
                        originalPaddingSaved = true
                    }

                    logoContainerLayout?.setPadding(
                            logoContainerLayout.paddingLeft,
                            logoContainerLayout.paddingTop,
                            originalPaddingRight - 168,
                            logoContainerLayout.paddingBottom)

                    // The toolbar's last child is taken as the right-hand view whose width is
                    // measured. The listener removes itself after the first pre-draw.
                    val rightSideInToolbarView = toolbar.getChildAt(toolbar.childCount - 1)

                    rightSideInToolbarView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            val rightWidth = rightSideInToolbarView.width
                            if (rightWidth != 168) {
                                logoContainerLayout?.setPadding(
                                        logoContainerLayout.paddingLeft,
                                        logoContainerLayout.paddingTop,
                                        originalPaddingRight - rightWidth,
                                        logoContainerLayout.paddingBottom
                                )
                            }

                            rightSideInToolbarView.viewTreeObserver.removeOnPreDrawListener(this)

                            return true
                        }
                    })
                }
            }
        }
    }

    /**
     * Right padding of the logo container before the first change. onDetach restores it.
     */
    private var originalPaddingRight: Int = 0
    private var originalPaddingSaved = false

    /**
     * Logs the tap, then opens the date dialog with the current selection. The target fragment and
     * CALENDAR_REQUEST_CODE let the dialog report back to onActivityResult's calendar branch.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            (item != null && item.itemId == R.id.kiosk_coverflow_calendar) -> {

                TrackingManager.getInstance().trackEventNew(context, "navbar", "click_right_item", "calendar", 0)

                val bundle = Bundle()

                bundle.putSerializable("bundle_date", selectedDateInCalendar)

                val dialog = CustomDialogFragment.newInstance(bundle)

                dialog.setTargetFragment(this, CALENDAR_REQUEST_CODE)
                dialog.show(requireFragmentManager(), "date_picker")

                true
            }
            else -> false
        }
    }

    /**
     * Restores the logo container's original right padding, found in the whole host activity,
     * before detaching.
     */
    override fun onDetach() {
        val context = context
        val logoContainerLayout = if (context is MainContentActivity)
            context.findViewById<LinearLayout>(R.id.logo_container)
        else (context as? MainContentActivityTablet)
                ?.findViewById<LinearLayout>(R.id.logo_container)

        logoContainerLayout?.setPadding(
                logoContainerLayout.paddingLeft,
                logoContainerLayout.paddingTop,
                originalPaddingRight,
                logoContainerLayout.paddingBottom)

        super.onDetach()
    }

    /**
     * Created by the first progress message of a newly started download. Set back to null when it
     * is dismissed or cancelled.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * A dialog appears only when none exists and downloadJustStarted is true. Later calls only
     * change its message, and a null progress leaves it as is. Cancelling marks the PDF loader as
     * cancelled, cancels its load and dismisses the dialog.
     */
    fun publishProgress(progress: String?, downloadJustStarted: Boolean) {
        if (progressDialog == null && downloadJustStarted) {
            progressDialog = ProgressDialog.show(activity!!,
                    "",
                    progress ?: "Wird heruntergeladen",
                    true,
                    true,
                    object : DialogInterface.OnCancelListener {
                        override fun onCancel(di: DialogInterface?) {
                            (loaderManager.getLoader<Any>(PDF_DOWNLOADER) as AsyncIssueExtensionPdfDownloader).hasBeenCancelled = true
                            (loaderManager.getLoader<Any>(PDF_DOWNLOADER) as AsyncIssueExtensionPdfDownloader).cancelLoad()

                            if (progressDialog != null) {
                                progressDialog?.dismiss()
                                progressDialog = null
                            }
                        }
                    })
        }
        else if (progress != null){
            progressDialog?.setMessage(progress)
        }
    }

    /**
     * Check-icon views waiting for the view model's answer, keyed by generated id. The observer
     * removes an entry when its icon is shown.
     */
    private val iconImageViewsToCheck = SparseArray<ImageView>()
    /**
     * Bitmap for the downloaded-content marker. It is null until loaded, and then no markers are
     * set up.
     */
    private var iconCheck: Bitmap? = null


    /**
     * Set when ContentService connects. It is null before that, after disconnection and after
     * onDestroy.
     */
    private var mBinder: ContentServiceInterface? = null
    /**
     * Offline URL of the last download handed to the service. The 200 branch clears it once it
     * matches.
     */
    private var mostRecentlyStartedIssueDownload: String? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mBinder = service as ContentServiceInterface
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBinder = null
        }
    }

    /**
     * Loader ids. They share the fragment's LoaderManager, so each must differ from the others and
     * from PDF_DOWNLOADER.
     */
    private val JSON_DOWNLOADER_ID = 12313
    private val OFFLINE_DOWNLOADER_ID = 7542
    private val MEDIA_JSON_LOADER_ID = 1626
    /**
     * True while the pager is not scrolling. Updated by the page-change listener in onCreateView.
     */
    var viewPagerIdle: Boolean = true

    private val CALENDAR_REQUEST_CODE = 2345
    /**
     * Public request code under which cover results reach onActivityResult.
     */
    val COVER_REQUEST_CODE = 2344
    private val PDF_DOWNLOADER = 65987

    /**
     * Starts as the current time. sortItems keeps only regular issues published on the same
     * calendar day.
     */
    private var selectedDateInCalendar = Date()

    /**
     * Holds the fragment weakly, so a pending load does not keep it alive. The message's
     * "localpath" is used to fetch the cached bitmap into iconCheck. Messages arriving after the
     * fragment is gone are ignored.
     */
    class IconBitmapHandler(parent: KioskCoverflowFragment): Handler() {
        var parent: WeakReference<KioskCoverflowFragment> = WeakReference(parent)
        override fun handleMessage(msg: Message?) {
            val data = msg?.data

            if (data != null) {

                parent.get()?.apply {

                    val location = data.getString("localpath", null)

                    if (location != null) {
                        val cachedBitmap = ImageLoader.getCachedBitmap(location)

                        if (cachedBitmap != null)
                            this.iconCheck = cachedBitmap
                    }
                }
            }
            super.handleMessage(msg)
        }

    }

    /**
     * Message codes 200 and 400 both read the "URL" key and, when that bitmap is cached, pass it
     * to addIconToTabbar. Code 300 and all other codes are ignored.
     */
    private class LocalLoadBitmapHandler(parent: KioskCoverflowFragment): Handler() {
        private val parent: WeakReference<KioskCoverflowFragment> = WeakReference(parent)
        override fun handleMessage(msg: Message?) {
            if (parent == null || parent.get() == null || msg == null)
                return

            when (msg.what) {
                200 -> {
                    val data = msg.data

                    val bitmap = ImageLoader.getCachedBitmap(data?.getString("URL"))

                    bitmap?.apply {
                        parent.get()?.addIconToTabbar(this)
                    }
                }
                300 -> {}
                400 -> {
                    val data = msg.data

                    val bitmap = ImageLoader.getCachedBitmap(data?.getString("URL"))

                    bitmap?.apply {
                        parent.get()?.addIconToTabbar(this)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * For codes 200 and 400, the downloaded file's local path is saved into the media row whose
     * _id equals the message's view_id, so the next loadBadgeJsonForCalendarInToolbar takes the
     * local-path branch. The icon is then shown from the cache or loaded from that path.
     */
    private class RemoteLoadBitmapHandler(parent: KioskCoverflowFragment): Handler() {
        private val parent: WeakReference<KioskCoverflowFragment> = WeakReference(parent)
        override fun handleMessage(msg: Message) {
            if (parent == null || parent.get() == null)
                return

            when (msg.what) {
                200, 400 -> {
                    val data = msg.data ?: return

                    val localPath = data.getString("localpath")
                    val url = data.getString("URL")
                    val viewId = data.getInt("view_id")

                    val values = ContentValues()
                    values.put("path", localPath)

                    val selection = "_id = ?"

                    val selectionArgs = arrayOf<String?>("" + viewId)

                    try {
                        parent.get()?.context?.contentResolver?.update(ConfigContract.MediaEntry.CONTENT_URI, values, selection, selectionArgs)
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }

                    if (url != null) {
                        val cachedBitmap = ImageLoader.getCachedBitmap(url)
                        if (cachedBitmap != null) {
                            parent.get()?.addIconToTabbar(cachedBitmap)
                            return
                        }
                    }

                    ImageLoader.loadBitmapFromLocalPath(localPath, localPath, 0, LocalLoadBitmapHandler(parent.get()!!))
                }
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's selectedDateInCalendar, liveUrl, iconCheck and model
     * directly. Pages follow the slot order: previews, regular issues of the selected day,
     * specials, then supplements and flyers. For example 1 preview, 3 regulars with one match and
     * 2 specials give 4 pages.
     */
    inner class MyPagerAdapter constructor(private val specials: ArrayList<DataObjectRefactored>,
                                           private val previews: ArrayList<DataObjectRefactored>,
                                           private val regulars: ArrayList<DataObjectRefactored>,
                                           private val additionalStuff: ArrayList<DataObjectRefactored>)
        : PagerAdapter() {
        val fragment: KioskCoverflowFragment
            get() = this@KioskCoverflowFragment
        val slots: ArrayList<DataObjectRefactored> = ArrayList()

        /**
         * instantiateItem returns the page view itself, so a page matches its key only by
         * identity.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getCount(): Int {
            return slots.size
        }

        init {
            sortItems()
        }

        /**
         * Rebuilds slots from the four lists. Regular issues without a date, or whose date fails
         * to parse, are left out. Dates are compared as formatted "yyyy-MM-dd" strings, so the
         * time of day is ignored.
         */
        fun sortItems() {
            slots.clear()
            slots.addAll(previews)
            for(item in regulars) {
                val publication_date = item.getMeta()?.getPublication_date() ?: continue
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)

                var date: Date? = null
                try {
                    date = sdf.parse(publication_date)
                } catch (e: ParseException) {
                    Log.e("KioskCoverflow", e.localizedMessage)
                    continue
                }

                val pub_date = sdf.format(date)
                val current_date = sdf.format(selectedDateInCalendar)

                when(pub_date) {
                    current_date -> { slots.add(item)}
                }
            }
            slots.addAll(specials)
            slots.addAll(additionalStuff)
        }

        /**
         * Builds one page. Children of types 11, 6 and 5 are handled in that order: the image goes
         * into the constraint container and the texts are appended to the linear layout. A
         * position past the end of slots gives an empty page that still gets a click listener.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = layoutInflater.inflate(R.layout.kiosk_coverflow_element_layout, container, false)

            // A mutable holder shared with the image's pre-draw listener and the click listener.
            // The type 6 text is set only after the image is handled, and the holder lets both
            // listeners see it when they run.
            val title = kotlin.jvm.internal.Ref.ObjectRef<String?>()

            if (position < slots.size) {
                val `object` = slots[position]

                // Child types in display order: cover image (11), headline description (6), overline (5)
                val typesHeadline = arrayListOf(11, 6, 5)

                val layout = v.findViewById<LinearLayout>(R.id.kiosk_coverflow_element_view_pager_parent_layout)

                if (layout != null) {
                    for (textType in typesHeadline) {
                        // Children are scanned once for each type in the list, so the output order
                        // follows typesHeadline, not the order of the children.
                        val children = `object`.getChildren() ?: ArrayList<DataObjectRefactored>()

                        for (item in children) {
                            if (item.getType() == textType) {
                                when(item.getType()) {
                                    5,
                                    6 -> {
                                        val textView = TextView(container.context)
                                        val text = item.getContent()?.getText()

                                        if (text != null) {
                                            textView.text = text

                                            // Type 6 text uses the headline font at 15 sp and
                                            // becomes the page title. Type 5 uses the overline
                                            // font at 13 sp.
                                            if (item.getType() == 6) {
                                                val fonts = FontManager.getInstance(layout.context)
                                                textView.typeface = fonts.getKioskCoverflowHeadlineFont()
                                                textView.textSize = 15f
                                                title.element = text
                                            }
                                            else {
                                                val fonts = FontManager.getInstance(layout.context)
                                                textView.typeface = fonts.getKioskCoverflowOverlineFont()
                                                textView.textSize = 13f
                                            }

                                            textView.setTextColor(ResourcesCompat.getColor(layout.resources, R.color.black, layout.context.theme))
                                            textView.gravity = Gravity.CENTER

                                            layout.addView(textView)
                                        }
                                    }
                                    11 -> {
                                        // The aspect ratio is width over height from the meta
                                        // strings. For example "600" and "800" give 0.75. It stays
                                        // null when either value is not a number.
                                        val imageUrl: String? = item.getContent()?.getUrl()

                                        if (imageUrl != null) {
                                            val imageView = ImageView(container.context)
                                            val id = ViewIdGenerator.generateViewId()
                                            imageView.id = id
                                            // Set the defaults to have the right bounding box
                                            imageView.adjustViewBounds = true
                                            imageView.layoutParams = ViewGroup.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                                    ConstraintLayout.LayoutParams.MATCH_PARENT)

                                            var aspectRatio: Double? = null
                                            val heightWidthLayout = item.getMeta()
                                            if (heightWidthLayout != null) {
                                                val height = heightWidthLayout.getHeight().toDoubleOrNull()
                                                val width = heightWidthLayout.getWidth().toDoubleOrNull()

                                                if (height != null && width != null)
                                                    aspectRatio = width / height
                                            }

                                            imageView.viewTreeObserver.addOnPreDrawListener(ImageSizeOnPreDrawListener(imageView,
                                                    kotlin.jvm.internal.Ref.ObjectRef<Double?>().also { it.element = aspectRatio },
                                                    imageUrl, this,
                                                    typesHeadline,
                                                    `object`,
                                                    container,
                                                    layout,
                                                    position,
                                                    title))

                                            // Inserting at index 0 draws the cover first, beneath
                                            // the container's other children such as the check
                                            // icon.
                                            val clayout = layout.findViewById<ConstraintLayout>(R.id.kiosk_coverflow_image_container)
                                            clayout?.addView(imageView, 0)

                                            // The set is cloned from the container's current
                                            // constraints, so existing children keep theirs. The
                                            // cover is pinned to all four parent edges, and the
                                            // set is applied once the check-icon links are added.
                                            val cs = ConstraintSet()

                                            cs.clone(clayout)
                                            cs.connect(imageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                                            cs.connect(imageView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                                            cs.connect(imageView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                                            cs.connect(imageView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)

                                            // The marker is set up only when iconCheck has loaded.
                                            // The issue's offline URL, or else its online URL,
                                            // made absolute with liveUrl, is checked through the
                                            // view model under a new id. The onCreateView observer
                                            // shows the icon when the answer comes.
                                            val iconCheckImageView = clayout?.findViewById<ImageView>(R.id.kiosk_coverflow_icon_check_imageview)
                                            if (iconCheckImageView != null) {
                                                if (iconCheck != null) {
                                                    iconCheckImageView.setImageBitmap(iconCheck)

                                                    if (slots.size > position) {
                                                        val elem = slots[position]
                                                        val meta = elem.getMeta()
                                                        var downloadUrl = meta?.getOffline_url() ?: meta?.getUrl()
                                                        when {
                                                            downloadUrl != null -> {
                                                                if (!downloadUrl.startsWith("http")) {
                                                                    if (liveUrl != null) {
                                                                        downloadUrl= liveUrl + downloadUrl
                                                                    }
                                                                }

                                                                val generatedID = ViewIdGenerator.generateViewId()

                                                                iconImageViewsToCheck.put(generatedID, iconCheckImageView)

                                                                model?.checkForDownloadedContent(generatedID, downloadUrl)
                                                            }
                                                        }
                                                    }
                                                }

                                                // The marker is linked 16 px inside the cover's
                                                // bottom-right corner even when no marker bitmap was
                                                // set.
                                                cs.connect(iconCheckImageView.id, ConstraintSet.RIGHT, imageView.id, ConstraintSet.RIGHT, 16)
                                                cs.connect(iconCheckImageView.id, ConstraintSet.BOTTOM, imageView.id, ConstraintSet.BOTTOM, 16)
                                            }

                                            cs.applyTo(clayout)
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

            container.addView(v)
            // The click listener gets the adapter, the page and the title holder.
            v.setOnClickListener(
                    CoverClickListener(this@MyPagerAdapter,
                            v,
                            title
                    )
            )

            return v
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page. The delete and
         * calendar branches of onActivityResult depend on this.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Forwards "progress" and "startup_autodownload_enabled" to publishProgress, the latter as
     * downloadJustStarted. The fragment is held weakly, so messages arriving after it is gone do
     * nothing.
     */
    class ProgressHandler(parent: KioskCoverflowFragment): Handler() {
        var parent: WeakReference<KioskCoverflowFragment>? = WeakReference(parent)
        override fun handleMessage(msg: Message?) {
            val bundle = msg?.data

            if (bundle != null) {
                parent?.get()?.publishProgress(
                        bundle.getString("progress", ""),
                        bundle.getBoolean("startup_autodownload_enabled", false)
                )
            }

            super.handleMessage(msg)
        }
    }

    companion object Factory {
        /**
         * The URL travels as the "URL" argument, which setArguments copies into urlToData. A null
         * url ends up as "" there.
         */
        fun newInstance(url: String?): KioskCoverflowFragment {
            val fragment = KioskCoverflowFragment()

            val bundle = Bundle()

            bundle.putString("URL", url)

            fragment.arguments = bundle

            return fragment
        }
    }
}
