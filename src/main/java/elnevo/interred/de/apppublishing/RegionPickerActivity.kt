/*
 * Lets the user choose a region from a server-provided list shown as a cover-flow pager of cards,
 * then stores the choice and returns it as the activity result. onCreate reads the base and
 * region-list URLs from the config provider, and fetchRegionData loads the regions through a
 * ViewModel, filters them by the user's stored permissions and builds the pager once layout sizes
 * are known. Region images are SVGs shared through svgDownloadData: cached payloads come from the
 * SVG provider, missing ones come from SvgLoader, and pages either render at once or queue their
 * image views. Rendered drawables return through renderSvgModel and are matched to views by the
 * ids held in imageViewsToSetImage. Confirming writes the selection and its URLs to storage and
 * then either finishes or runs a purchase-and-permission flow first.
 */
package elnevo.interred.de.apppublishing

import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.tasks.SvgLoader
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.TrackingManager
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.ViewIdGenerator
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import elnevo.interred.de.apppublishing.utils.contracts.SvgContract.SvgEntry
import elnevo.interred.de.apppublishing.utils.liveData.AccessorLiveDataBuyProduct
import elnevo.interred.de.apppublishing.utils.liveData.LiveDataBuyProduct
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelRegionsLoad
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelRenderSvgToBitmap

import java.io.Serializable

import kotlin.Pair

import me.crosswall.lib.coverflow.CoverFlow

/**
 * Activity presenting region list as covers to the user.
 *
 * By loading a json file from the server the region list will be shown dynamically.
 */
class RegionPickerActivity : BaseActivity() {

    /**
     * Turns SVG strings into drawables off the page code; its data emits pairs of view ids and a
     * drawable, which the observer in onCreate routes to the matching image views.
     */
    private var renderSvgModel : ViewModelRenderSvgToBitmap? = null


    /**
     * Loader id of the svg loader.
     */
    private val SVG_LOADER_ID = 12345;

    /**
     * svgDownloadData will collect data during app work.
     * - collect Svg strings already available.
     * - collect url strings of svgs to load
     * - collect imageViews to set svgs to.
     */
    private val svgDownloadData : HashMap<String,HashMap<String,Any?>> = HashMap()
    /**
     * Image views waiting for a rendered drawable, keyed by ids generated just before each render
     * request. The observer in onCreate removes each entry as it sets the image, so a registered
     * view is served at most once.
     */
    private val imageViewsToSetImage : SparseArray<ImageView> = SparseArray()


    /**
     * On activity created we have to
     *
     * - start a regions model to load regions.
     * - start a svg model to load svgs.
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set first so the findViewById calls below and in fetchRegionData find
        // their views.
        setContentView(R.layout.region_picker_activity)

        // The ViewModel is scoped to this activity. Any observer this activity already has on its
        // data is dropped before one is added, so each emitted drawable is handled once.
        renderSvgModel = ViewModelProviders.of(this).get(ViewModelRenderSvgToBitmap::class.java)
        renderSvgModel?.data?.removeObservers(this)
        renderSvgModel?.data?.observe(
            this@RegionPickerActivity,
            Observer { value ->
                val (ids, drawable) = value

                if(drawable != null){
                    for(id in ids){
                        val imageView = imageViewsToSetImage.get(id)
                        imageViewsToSetImage.remove(id)

                        imageView?.setImageDrawable(drawable)
                        imageView?.setBackgroundResource(R.drawable.imageborder)
                    }
                }
            }
        )

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.region_picker_swipe_refresh_layout)
        // The spinner stays on until the pre-draw listener in fetchRegionData turns it off after
        // the pager is built.
        refreshLayout?.isRefreshing = true


        // Reads the stored value for the config key "base"; when there is no cursor or no row, the
        // string resource base_url is used instead.
        var cursor : Cursor? = contentResolver.query(
            ConfigContract.UrlEntry.CONTENT_URI,
            arrayOf(ConfigContract.UrlEntry.VALUE),
            "KEY = ?",
            arrayOf("base"),
            null
        )
        var uri : Uri

        //use entry base of database
        var basePortalUrl: String = if(cursor != null) {
            val baseUrl = if(cursor.count > 0) {
                cursor.moveToFirst()
                cursor.getString(cursor.getColumnIndex(ConfigContract.UrlEntry.VALUE))
            } else {
                getString(R.string.base_url)
            }
            cursor.close()
            baseUrl
        } else {
            getString(R.string.base_url)
        }

        //use entry regions of database as url of the region list
        var productPageUrl = ""
        // Reads the stored URL of the region list under the key "regions"; it stays empty when the
        // provider has no such row.
        cursor = contentResolver.query(
            ConfigContract.UrlEntry.CONTENT_URI,
            arrayOf(ConfigContract.UrlEntry.VALUE),
            "KEY = ?",
            arrayOf("regions"),
            null
        )

        if(cursor != null) {
            if(cursor.count > 0) {
                cursor.moveToFirst()
                productPageUrl = cursor.getString(cursor.getColumnIndex(ConfigContract.UrlEntry.VALUE))
            }
            cursor.close()
        }

        // With no stored region URL nothing is fetched, so the spinner keeps running and the pager
        // is never filled.
        if(productPageUrl != "") {
            // Any value starting with "http" (so https too) is used as a full URL; anything else,
            // such as "regions.json", is joined to the base URL through
            // NetworkUtils.buildNetworkUri.
            uri = if(!productPageUrl.startsWith("http")) {
                NetworkUtils.buildNetworkUri(basePortalUrl, productPageUrl)
            } else {
                Uri.parse(productPageUrl)
            }
            // The output parameter is appended only when the URL lacks it, so a value already
            // present in the stored URL is kept.
            uri = if (uri.getQueryParameter(getString(R.string.server_app_output_param_key)) == null) {
                uri.buildUpon().appendQueryParameter(
                    getString(R.string.server_app_output_param_key),
                    getString(R.string.server_app_output_param_value)
                ).build()
            } else {
                uri
            }

            val uriStr = uri.toString()
            this.fetchRegionData(uriStr )
        }

        super.onCreate(savedInstanceState)

    }

    /**
     * Leaving with back always reports RESULT_CANCELED to the caller.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Fetch the region data from provided uriStr string.
     */
    private fun fetchRegionData(uriStr:String){
        // The observer is registered before loadRegions is called at the end of this method, and
        // it removes itself after its first delivery.
        val viewModel = ViewModelProviders.of(this).get(ViewModelRegionsLoad::class.java)
        viewModel.observe(
            this@RegionPickerActivity,
            Observer { regions ->



                //Zeige nur Regionen, die im User Permissions in den Permissions zu sehen sind (mindestens ein Eintrag)
                val svgUrlArray : ArrayList<String> = ArrayList()
                // Collects one "SVG_URL = ?" clause per region with an image, joined with " OR ",
                // for the SVG cache query.
                var whereStatement = ""
                val regionsArrayList: ArrayList<RegionData> = ArrayList()

                // With the extra "show_user_all_regions" set to true, every region is shown and no
                // permission filter applies.
                if(intent.getBooleanExtra("show_user_all_regions", false)) {
                    regionsArrayList.addAll(regions)
                } else {
                    val regionMatchPermissions: ArrayList<RegionData> = ArrayList<RegionData>()
                    regionMatchPermissions.addAll(regions)
                    // Only String elements of a stored ArrayList are used; a missing or
                    // differently typed property leaves the permission list empty.
                    val user_permissions: Serializable? = UserConfigurationManager.getPropertySerializable(this, "user_selected_permissions")
                    var permissionsArr : ArrayList<String> = ArrayList()
                    if (user_permissions != null && user_permissions is ArrayList<*>) {
                        for (i in 0 until user_permissions.size) {
                            val c = user_permissions.get(i)
                            if (c is String) {
                                permissionsArr.add(c)
                            }
                        }
                    }



                    //Zeige Region, die user 1 mal gekauft hat ( nur pruefen wenn userconfig username vorhanden ist)
                    var userKnowsUsername = UserConfigurationManager.getProperty(this, "username_set", "")
                    // A non-empty "username_set" property is the only sign used to treat the user
                    // as logged in.
                    var userIsProbablyALoggedInUser = false
                    if(userKnowsUsername != "") {
                        userIsProbablyALoggedInUser = true
                    }



                    val regionsIterator = regionMatchPermissions.iterator()
                    while(regionsIterator.hasNext()) {
                        val region = regionsIterator.next()
                        var regionPermissions: ArrayList<String> = ArrayList<String>()
                        regionPermissions.addAll(region.permissions)
                        var hasMatch = false
                        // The loop stops at the first user permission the region lists. With no
                        // user permissions, the range 0..-1 is empty and hasMatch stays false.
                        for (i in 0..permissionsArr.size - 1) {
                            hasMatch = regionPermissions.contains(permissionsArr.get(i))
                            if (hasMatch) break
                        }

                        // A region is kept when it shares a permission with the user, or always
                        // when the user is not treated as logged in. For example, a logged-in user
                        // with ["a"] loses a region listing only ["b"].
                        if (hasMatch || !userIsProbablyALoggedInUser) {
                            regionsArrayList.add(region)
                        }
                    }
                }

                // This second pass works on the filtered list and gathers the image URL of each
                // region that has one.
                val regionsIterator = regionsArrayList.iterator()
                while(regionsIterator.hasNext()) {
                    val region = regionsIterator.next()
                    val regionImageUri = region.regionImage
                    if (regionImageUri == "") continue

                    val finalRegionImageUri = if (!regionImageUri.startsWith(region.currSchemeAndHost)) {
                        region.currSchemeAndHost + regionImageUri
                    } else {
                        regionImageUri
                    }

                    // svgUrlArray holds each URL once, even when several regions share an image.
                    if (!svgUrlArray.contains(finalRegionImageUri)) {
                        svgUrlArray.add(finalRegionImageUri)
                    }
                    // New URLs start with an empty list of pending image views. Existing entries
                    // are left alone, so views queued by pages built earlier are kept.
                    if(!this.svgDownloadData.containsKey(finalRegionImageUri)){
                        this.svgDownloadData.put(finalRegionImageUri, hashMapOf(
                                Pair("imageViewsToSetImage", ArrayList<Any>()))
                        )
                    }

                    // The " OR " is decided by whether any region follows, including regions that
                    // will be skipped for having no image, which can leave a trailing separator.
                    whereStatement += SvgEntry.SVG_URL + " = ?" + (
                            if (regionsIterator.hasNext()) { " OR " } else { "" }
                    )

                }

                // Removes that trailing " OR " when the last regions had no image.
                whereStatement = whereStatement.removeSuffix(" OR ")
                var svgsCursor: Cursor? = null
                // The URLs are taken as an array here, before the loop below removes cached ones
                // from svgUrlArray.
                val regionsListIds = svgUrlArray.toTypedArray()
                svgsCursor = contentResolver?.query(
                    SvgEntry.CONTENT_URI,
                    arrayOf(SvgEntry.SVG_PAYLOAD, SvgEntry.SVG_URL),
                    whereStatement, regionsListIds,
                    null
                )

                // Each cached payload is stored under "svgString" in svgDownloadData and its URL
                // is removed from svgUrlArray, so only uncached images are downloaded.
                if(svgsCursor != null && svgsCursor.count > 0){
                    svgsCursor.moveToFirst()
                    do{
                        val svgString = svgsCursor.getString(svgsCursor.getColumnIndex(SvgEntry.SVG_PAYLOAD))
                        val svgUrl = svgsCursor.getString(svgsCursor.getColumnIndex(SvgEntry.SVG_URL))
                        var svgDownloadDataEntry : HashMap<String,Any?>? = this.svgDownloadData.get(svgUrl)
                        // A cache row whose URL has no entry yet gets a fresh entry with an empty
                        // pending list.
                        if(svgDownloadDataEntry == null){
                            svgDownloadDataEntry = hashMapOf(Pair("imageViewsToSetImage", ArrayList<Any>()))
                            this.svgDownloadData.put(svgUrl, svgDownloadDataEntry)
                        }
                        svgDownloadDataEntry.put("svgString", svgString)

                        svgUrlArray.remove(svgUrl)
                        svgsCursor.moveToNext()
                    } while (!svgsCursor.isAfterLast)
                }



                // The loader receives the uncached URLs through its args bundle and delivers pairs
                // of URL and SVG text.
                val svgLoader = object : LoaderManager.LoaderCallbacks<ArrayList<Pair<String, String>>> {
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<Pair<String, String>>> {
                        // The application context is used so the loader does not hold on to this
                        // activity.
                        return SvgLoader(applicationContext, args)
                    }

                    override fun onLoadFinished(loader: Loader<ArrayList<Pair<String, String>>>, data: ArrayList<Pair<String, String>>?) {
                        if(data != null) {
                            //we expect a list of urls linking to svg images
                            for (dataChunk in data) {
                                // Storing the SVG text lets pages created later render at once.
                                // Views queued earlier get fresh ids, are registered in
                                // imageViewsToSetImage, and are rendered together in one request
                                // whose result reaches the observer in onCreate.
                                val (svgUrl, svgStr) = dataChunk
                                //set svg elements on match
                                val svgDownloadData : HashMap<String,Any?>? = this@RegionPickerActivity.svgDownloadData.get(svgUrl)

                                // Pairs whose URL has no entry in svgDownloadData are ignored.
                                if(svgDownloadData != null){
                                    svgDownloadData.put("svgString", svgStr)
                                    // A missing list counts as empty, and elements that are not
                                    // ImageViews are skipped.
                                    val imageViews = (this@RegionPickerActivity.svgDownloadData.get(svgUrl)?.get("imageViewsToSetImage")) as? ArrayList<Any> ?: ArrayList()
                                    val imageViewIds : ArrayList<Int> = ArrayList()
                                    for (imageView in imageViews) {
                                        if(imageView is ImageView) {
                                            // A fresh id is generated for each render request,
                                            // even for a view that already has one.
                                            imageView.id = ViewIdGenerator.generateViewId()
                                            this@RegionPickerActivity.imageViewsToSetImage.put(imageView.id, imageView)
                                            imageViewIds.add(imageView.id)
                                        }
                                    }
                                    // Without queued views nothing is rendered now; the stored
                                    // string is picked up by instantiateItem instead.
                                    if(imageViewIds.isNotEmpty()){
                                        renderSvgModel?.renderSvgToDrawable(imageViewIds, svgStr)
                                    }
                                }
                            }
                        }

                    }

                    override fun onLoaderReset(loader: Loader<ArrayList<Pair<String, String>>>) {
                        //no need to free resources
                    }

                }

                // The cursor is closed only after its rows have been copied into svgDownloadData.
                if(svgsCursor != null){
                    svgsCursor.close()
                }

                // The loader runs only when some image URL was not found in the cache.
                if(svgUrlArray.isNotEmpty()){
                    val svgLoaderArgs = Bundle().apply {
                        putSerializable("data", svgUrlArray)
                    }


                    // initLoader keeps an existing loader along with its old arguments, so
                    // restartLoader is used when a loader with this id already exists to make it
                    // load the current URLs.
                    val loaderByUrl = supportLoaderManager.getLoader<String>(SVG_LOADER_ID)
                    if(loaderByUrl != null){
                        this@RegionPickerActivity.supportLoaderManager.restartLoader(SVG_LOADER_ID, svgLoaderArgs, svgLoader)
                    }else{
                        this@RegionPickerActivity.supportLoaderManager.initLoader(SVG_LOADER_ID, svgLoaderArgs, svgLoader)
                    }

                }


                val contentViewPager: ViewPager = findViewById(R.id.cover_flow_view_pager) as ViewPager
                // Disable clipping of children
                contentViewPager.clipChildren = false
                // Sizing needs the parent's measured width, which is known only just before
                // drawing. The listener removes itself first, so this setup runs once.
                contentViewPager.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
                    override fun onPreDraw(): Boolean {
                        val parent = contentViewPager.parent

                        val parentView = (parent as? View)

                        contentViewPager.viewTreeObserver.removeOnPreDrawListener(this)


                        if(parentView != null){

                            // The pager width is a fraction of the parent width, read as a float
                            // from an orientation-specific dimen resource. For example, a ratio of
                            // 0.6 and a parent 1000 px wide give a pager 600 px wide.
                            val viewPagerWidth = parentView.width
                            val ratio: Float = if(this@RegionPickerActivity.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT){
                                val value = TypedValue()
                                this@RegionPickerActivity.resources.getValue(R.dimen.kiosk_cover_width_portrait, value, true)
                                value.getFloat()
                            } else {
                                val value = TypedValue()
                                this@RegionPickerActivity.resources.getValue(R.dimen.kiosk_cover_width_landscape, value, true)
                                value.getFloat()
                            }
                            val prozents = (ratio) * viewPagerWidth
                            contentViewPager.layoutParams.width = prozents.toInt()
                        }


                        // The adapter is set only after the width has been set, so the first pages
                        // are laid out at the final size.
                        val adapter = MyPagerAdapter(regionsArrayList)
                        // Up to six pages on each side of the current one are kept alive, so their
                        // images load before they scroll into view.
                        contentViewPager.offscreenPageLimit = 6 // for preloading pages
                        contentViewPager.adapter = adapter

                        // Pages beside the current one are scaled down, with no extra spacing and
                        // no rotation.
                        CoverFlow.Builder()
                            .with(contentViewPager)
                            .scale(0.3f)
                            .spaceSize(0F)
                            .rotationY(0f)
                            .build()

                        // The handler gets the adapter, the pager and the filtered list, so a
                        // confirmed index always refers to the shown regions.
                        val button = (findViewById(R.id.region_picker_confirm_selection_button) as? Button)
                        button?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                this@RegionPickerActivity.onComfirmButtonClicked(adapter, contentViewPager, regionsArrayList)
                            }
                        })

                        // Loading is finished, so the spinner is stopped and pull-to-refresh is
                        // disabled before the content layout is shown.
                        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.region_picker_swipe_refresh_layout)
                        refreshLayout?.isRefreshing = false
                        refreshLayout?.isEnabled = false

                        val contentLayout = (findViewById(R.id.region_picker_content_layout) as? LinearLayout)
                        contentLayout?.visibility = View.VISIBLE

                        Log.i("RegionsLoader", "Fertig")
                        // Returning true lets this frame draw.
                        return true
                    }
                })

                // Removing the observers after the first delivery means later region emissions
                // neither rebuild the pager nor add another pre-draw listener.
                val viewModel = ViewModelProviders.of(this@RegionPickerActivity).get(ViewModelRegionsLoad::class.java)
                viewModel.removeObservers(this@RegionPickerActivity)
            }
        )

        // The HTTP method for the region request comes from a string resource.
        val httpMethod: String = getString(R.string.server_preferred_request_method)
        viewModel.loadRegions(uriStr, httpMethod)
    }

    /**
     * onComfirmButtonClicked
     *
     * Observe the confirm button to finish with data of selected region
     */
    fun onComfirmButtonClicked(adapter: MyPagerAdapter, contentViewPager: ViewPager, regionsArrayList: ArrayList<RegionData>){
        // Uses the pager's current index; the result is null when the list is empty or the index
        // is past its end.
        val regionDataOfSelectedView: RegionData? = adapter.getRegionDataOfSelectedView(contentViewPager.currentItem)

        val settingIntent = Intent()
        // The "data" extra is null when no region is selected.
        settingIntent.putExtra("data", regionDataOfSelectedView as Serializable?)

        // The stored key and labels are null when no region is selected; "all_regions" saves the
        // filtered list the user saw.
        UserConfigurationManager.setProperty(this, "regio_key", regionDataOfSelectedView?.regionKey)
        UserConfigurationManager.setProperty(this, "regio_object", regionDataOfSelectedView?.regionLabel)
        UserConfigurationManager.setProperty(this, "regio_plain", regionDataOfSelectedView?.regionSubLabel)
        UserConfigurationManager.setPropertySerializable(this, "user_selected_region", regionDataOfSelectedView as Serializable?)
        UserConfigurationManager.setPropertySerializable(this, "all_regions", regionsArrayList as Serializable)



        // RESULT_OK only when a region exists; the purchase branch below can replace this with
        // result code 1.
        setResult(
            if (regionDataOfSelectedView != null) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            settingIntent
        )

        // The tracking event is sent only for an actual selection, labelled with the label and
        // sub-label joined by a space.
        val eventLabel = if (regionDataOfSelectedView != null) {
            "${regionDataOfSelectedView.regionLabel} ${regionDataOfSelectedView.regionSubLabel}"
        } else {
            null
        }
        if(eventLabel != null) {
            TrackingManager.getInstance()
                .trackEventNew(applicationContext, "region_picker", "region_picked", eventLabel, 0)
        }

        // Collects the server URL and purchase parameters that are later passed to buyProduct.
        val serverUrlExtra = Bundle()
        if (regionDataOfSelectedView != null) {

            val currSchemeAndHost = regionDataOfSelectedView.currSchemeAndHost
            // Each non-empty URL of the region is written to the config provider under its own
            // key; whether a key already present is replaced depends on the provider.
            if(currSchemeAndHost != ""){
                serverUrlExtra.putString("URL", currSchemeAndHost)

                var type = "currSchemeAndHost"
                var value = currSchemeAndHost
                val contentValues = ContentValues()
                contentValues.put("KEY", type)
                contentValues.put(ConfigContract.UrlEntry.VALUE, value)
                if(contentResolver != null) {
                    contentResolver.insert(ConfigContract.UrlEntry.CONTENT_URI, contentValues)
                }
            }

            val regionBaseUrl = regionDataOfSelectedView.baseUrl
            if(regionBaseUrl !=""){
                var type = "regionBaseUrl"
                var value = regionBaseUrl

                val contentValues = ContentValues()
                contentValues.put("KEY", type)
                contentValues.put(ConfigContract.UrlEntry.VALUE, value)
                if(contentResolver != null) {
                    contentResolver.insert(ConfigContract.UrlEntry.CONTENT_URI, contentValues)
                }
            }


            // The "live" URL is scheme and host followed by the base URL; it is empty only when
            // both parts are empty.
            val liveUrl = regionDataOfSelectedView.currSchemeAndHost + regionDataOfSelectedView.baseUrl
            if(liveUrl != ""){
                var type = "live"
                var value = liveUrl

                val contentValues = ContentValues()
                contentValues.put("KEY", type)
                contentValues.put(ConfigContract.UrlEntry.VALUE, value)
                if(contentResolver != null) {
                    contentResolver.insert(ConfigContract.UrlEntry.CONTENT_URI, contentValues)
                }
            }


            val kioskRegionsUrl = regionDataOfSelectedView.url
            if(kioskRegionsUrl != ""){
                var type = "kiosk"
                var value = kioskRegionsUrl

                val contentValues = ContentValues()
                contentValues.put("KEY", type)
                contentValues.put(ConfigContract.UrlEntry.VALUE, value)
                if(contentResolver != null) {
                    contentResolver.insert(ConfigContract.UrlEntry.CONTENT_URI, contentValues)
                }
            }


            val searchUrl = regionDataOfSelectedView.searchUrl
            if(searchUrl != ""){
                var type = "searchUrl"
                var value = searchUrl
                val contentValues = ContentValues()
                contentValues.put("KEY", type)
                contentValues.put(ConfigContract.UrlEntry.VALUE, value)
                if(contentResolver != null) {
                    contentResolver.insert(ConfigContract.UrlEntry.CONTENT_URI, contentValues)
                }
            }


            val authProductBuyUrl = regionDataOfSelectedView.authProductBuyUrl
            if(authProductBuyUrl != ""){
                // The buy path is joined to the "URL" already set (scheme and host, or "" when
                // none was set), and the result replaces "URL". The provider stores only the
                // relative path.
                val fullAuthProductBuyUri = NetworkUtils.buildNetworkUri(serverUrlExtra.getString("URL", ""), authProductBuyUrl)
                serverUrlExtra.putString("URL", fullAuthProductBuyUri.toString())

                var type = "authProductBuyUrl"
                var value = authProductBuyUrl
                val contentValues = ContentValues()
                contentValues.put("KEY", type)
                contentValues.put(ConfigContract.UrlEntry.VALUE, value)
                if(contentResolver != null) {
                    contentResolver.insert(ConfigContract.UrlEntry.CONTENT_URI, contentValues)
                }
            }


        }

        // In the show-all mode the selected region's products are bought first, and the activity
        // finishes only after permissions are fetched.
        if (intent.getBooleanExtra("show_user_all_regions", false)) {
            // buy the products of the selected region and finish once the permissions are fetched
            val mRefreshLayout = (findViewById(R.id.region_picker_swipe_refresh_layout) as? SwipeRefreshLayout)
            mRefreshLayout?.isRefreshing = true

            // The region's permissions are joined with commas, so ["a","b"] becomes "a,b"; with no
            // region the string stays empty.
            var permissionsStr = ""
            if(regionDataOfSelectedView != null) {
                val iterator = regionDataOfSelectedView?.permissions?.iterator()
                while (iterator != null && iterator.hasNext()) {
                    val permission = iterator.next()
                    permissionsStr += permission + (if (iterator.hasNext()) "," else "")
                }
            }
            serverUrlExtra?.putString("productshortcut", permissionsStr)
            serverUrlExtra?.putString("plenigo_id", UserConfigurationManager.getProperty(this, "plenigo_id", null))


            // When the service connects, its binder is cast to ContentServiceInterface and asked
            // to fetch permissions; a RemoteException is caught with no further action.
            val mServiceConnection = object : ServiceConnection {
                var mBinder : ContentServiceInterface? = null
                override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                    mBinder = (iBinder as ContentServiceInterface)

                    try {
                        mBinder?.fetchPermissions()
                    } catch (e: RemoteException) {
                    }
                }

                override fun onServiceDisconnected(componentName: ComponentName) {
                    mBinder = null
                }
            }
            // The signals arrive in order: PERMISSION_ADDED binds the content service, whose
            // connection starts the permission fetch; PERMISSIONS_FETCHED unbinds and finishes
            // with result 1; PERMISSIONS_FETCHED_ERROR only stops observing, leaving the activity
            // open with the spinner on.
            AccessorLiveDataBuyProduct.data.observe(
                this@RegionPickerActivity,
                Observer { permission_callback_signal ->
                    if (permission_callback_signal == LiveDataBuyProduct.PERMISSION_ADDED) {
                        // BIND_AUTO_CREATE creates the service if it is not already running.
                        val serviceIntent = Intent(this@RegionPickerActivity, ContentService::class.java)
                        this@RegionPickerActivity.bindService(
                            serviceIntent,
                            mServiceConnection,
                            Context.BIND_AUTO_CREATE
                        )
                    } else if (permission_callback_signal == LiveDataBuyProduct.PERMISSIONS_FETCHED) {
                        // Unbinding and finishing happen only once the service is connected;
                        // without a binder the signal is ignored and the observer stays.
                        if (mServiceConnection.mBinder != null) {
                            unbindService(mServiceConnection)
                            AccessorLiveDataBuyProduct.data.removeObservers(this@RegionPickerActivity)
                            setResult(1)
                            finish()
                        }

                    } else if (permission_callback_signal == LiveDataBuyProduct.PERMISSIONS_FETCHED_ERROR) {
                        AccessorLiveDataBuyProduct.data.removeObservers(this@RegionPickerActivity)
                    }
                }
            )

            // The purchase starts after the observer is registered, so this activity handles its
            // signals.
            AccessorLiveDataBuyProduct.buyProduct(serverUrlExtra)

        } else {
            // Outside show-all mode the activity finishes at once with the result set above.
            finish()
        }
    }



    /**
     * A PagerAdapter for selecting the region by using cards.
     */
    inner class MyPagerAdapter(private val regions: ArrayList<RegionData>): PagerAdapter() {
        /**
         * Returns null for indexes at or past the end of the list, so the confirm handler copes
         * with an empty pager.
         */
        fun getRegionDataOfSelectedView(index: Int): RegionData? {
            if(regions.size > index){
                return regions.get(index)
            }
            return null
        }
        /**
         * Each page's key object is the page view itself, because instantiateItem returns the view
         * it adds.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
        override fun getCount() = this.regions.size
        /**
         * Removes the page view the pager no longer keeps.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        /**
         * Inflates a page and, inside its parent layout, adds the region image, label and
         * sub-label, skipping each one whose value is empty.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            Log.i("InstantiateItem", "Start")
            val view = layoutInflater.inflate(R.layout.region_picker_view_pager_element, container, false)

            if(position < this.regions.size) {

                val layout = view.findViewById<LinearLayout>(R.id.region_picker_element_view_pager_parent_layout)
                if(layout != null) {
                    val region = this.regions.get(position)

                    val regionLabel: String = region.regionLabel
                    val regionSubLabel: String = region.regionSubLabel
                    var regionImageUri: String = region.regionImage
                    if (regionImageUri != "") {

                        val imageView = ImageView(container.context)
                        // A height of 0 with weight 1 gives the image the vertical space left over
                        // by the labels.
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0,
                            1f

                        )
                        // The margin is 16 divided by the screen density, so a density of 2.0
                        // gives 8 px; without display metrics it is 16 px.
                        layoutParams?.bottomMargin = container.context?.resources?.displayMetrics?.density?.let { (16 / it).toInt() } ?: 16
                        imageView.layoutParams = layoutParams
                        // Once the height is known, the image is made square within the parent
                        // width. With a parent 300 px wide, a height of 400 gives 300×300 and a
                        // height of 200 gives a width of 200.
                        imageView.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener{
                            override fun onPreDraw(): Boolean {
                                imageView.viewTreeObserver.removeOnPreDrawListener(this)

                                var widthOfLayout : Int? = ((imageView.parent) as? View)?.width

                                if(widthOfLayout != null){
                                    val height = imageView.height
                                    if(height > widthOfLayout){
                                        imageView.layoutParams.width = widthOfLayout
                                        imageView.layoutParams.height = widthOfLayout
                                    }else{
                                        imageView.layoutParams.width = height
                                    }

                                }else{
                                    // Without a parent view, the width simply follows the height.
                                    imageView.layoutParams.width = imageView.height
                                }
                                imageView.requestLayout()
                                return true
                            }

                        });



                        //calculate url for svg
                        // append scheme if needed
                        val finalRegionImageUri = if (!regionImageUri.startsWith(region.currSchemeAndHost)) {
                            region.currSchemeAndHost + regionImageUri
                        } else {
                            regionImageUri
                        }

                        // A known SVG is rendered at once; otherwise the view joins the pending
                        // list and is rendered when SvgLoader delivers. When the URL has no entry
                        // at all, the view is neither rendered nor queued.
                        val svgDownloadData : HashMap<String, Any?>? = this@RegionPickerActivity.svgDownloadData.get(finalRegionImageUri)
                        val svgString : String? = (svgDownloadData?.get("svgString")) as? String
                        if(svgString != null && svgString != "") {
                            // The generated id is how the render result in onCreate finds this
                            // view again.
                            imageView.id = ViewIdGenerator.generateViewId()
                            this@RegionPickerActivity.imageViewsToSetImage.put(imageView.id, imageView)
                            renderSvgModel?.renderSvgToDrawable(arrayListOf(imageView.id), svgString)
                        }else{
                            val imageViews = (svgDownloadData?.get("imageViewsToSetImage")) as? ArrayList<Any>
                            imageViews?.add(imageView)
                        }




                        // The image is added before the labels, so it sits above them in the page
                        // layout.
                        layout.addView(imageView)
                    }

                    // The main label is bold at 18sp, and the sub-label below it is regular at
                    // 17sp; both are centred.
                    if (regionLabel != "") {
                        val labelTextView = TextView(container.context)
                        labelTextView.text = regionLabel
                        labelTextView.setTypeface(labelTextView.typeface, Typeface.BOLD)
                        labelTextView.textSize = 18f
                        labelTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        layout.addView(labelTextView)
                    }

                    if (regionSubLabel != "") {
                        val subLabelTextView = TextView(container.context)
                        subLabelTextView.text = regionSubLabel
                        subLabelTextView.textSize = 17f
                        subLabelTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        layout.addView(subLabelTextView)

                    }
                }

            }
            // The page is added to the container here and returned, which matches the identity
            // check in isViewFromObject.
            container.addView(view)

            Log.i("InstantiateItem", "Ende")
            return view

        }


    }

}
