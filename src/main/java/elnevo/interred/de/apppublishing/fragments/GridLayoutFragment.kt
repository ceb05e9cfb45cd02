/*
 * Builds one screen of teaser cells. It fetches a content node's JSON and keeps the children that
 * pass the section filter. GridLayoutViewManager then works out the grid for the display, and
 * cells, slot markup and shared counters go to a background runnable that produces the page. Page
 * HTML cached for the current orientation is loaded directly when the view is recreated. In the
 * page, injected JavaScript turns each cell's click into a grid-item URL that the WebViewClient
 * maps to an entry of cells, which openCell opens in ContentActivity.
 */
package elnevo.interred.de.apppublishing.fragments

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import elnevo.interred.de.apppublishing.ContentActivity
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.DataObjectRefactored
import elnevo.interred.de.apppublishing.data.ResponseObject
import elnevo.interred.de.apppublishing.utils.GridLayoutViewManager
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.RessortsManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract
import kotlin.jvm.internal.Ref

/**
 * Shows a content page as a grid of teaser cells in a WebView. The grid layout (cell spans, rows)
 * comes from the config's grid set through GridLayoutViewManager; FillGridWithContentRunnable
 * writes the cells' HTML off the main thread and GridLoadedRunnable loads the page. A tap on a
 * cell opens its article.
 */
class GridLayoutFragment : BaseFragment() {

    /**
     * Slot counter of the current grid; getGrid sets it back to 0 whenever it takes a new grid.
     */
    var gridItemCounter: Int = 0

    /** The cell markup of the current grid, one entry per slot. */
    @JvmField
    var grid: ArrayList<String> = ArrayList()

    var gridLayoutViewManager: GridLayoutViewManager? = null
    var template: String? = null
    var baseUrl: String? = null
    var urlToData: String = ""
    var webView: WebView? = null
    /**
     * Finished page HTML keyed by the orientation number as text, "1" for portrait and "2" for
     * landscape; onCreateView loads an entry instead of fetching again.
     */
    var htmlContentDict: MutableMap<String, String> = HashMap()
    var imageContentDict: MutableMap<String, ArrayList<Any>> = HashMap()
    var imageDownloadArray: ArrayList<Any> = ArrayList()

    private var set: String? = null
    private var ressortFilter = false
    private var refreshable = true
    private var cellHeight: Int? = null
    private var gridLayoutObject: GridLayoutViewManager.GridLayoutObject? = null
    private var cells: ArrayList<DataObjectRefactored> = ArrayList()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Arguments are copied into fields as soon as they are set, so newInstance returns a fragment
     * that is configured before onCreateView runs.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            urlToData = it.getString("URL", "") ?: ""
            template = it.getString("template", "")
            set = it.getString("set", "")
            ressortFilter = it.getBoolean("ressort_filter", false)
            refreshable = it.getBoolean("refreshable", true)
            // Without a "height" key, cellHeight stays null and handleFetchedJson measures against
            // the display height.
            cellHeight = if (it.containsKey("height")) it.getInt("height") else null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.grid_layout_fragment, container, false)
        swipeRefreshLayout = view.findViewById(R.id.grid_swipe_refresh_layout)
        // A non-refreshable grid disables the pull gesture entirely; otherwise a pull runs
        // loadData again.
        swipeRefreshLayout?.isEnabled = refreshable
        swipeRefreshLayout?.setOnRefreshListener { loadData() }

        webView = view.findViewById(R.id.grid_web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after each finished load, so the spinner stops and the click handlers are
                // installed again on the new page.
                swipeRefreshLayout?.isRefreshing = false
                // Every cell leads to "grid-item://<index>", which shouldOverrideUrlLoading opens.
                view?.evaluateJavascript("document.querySelectorAll(\"[id^='content-item-'],[id^='image-div-content-item-']\").forEach(function(e){" +
                        "e.onclick=function(){location.href='grid-item://'+e.id.substring(e.id.lastIndexOf('-')+1);};});", null)
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("grid-item://")) {
                    url.removePrefix("grid-item://").toIntOrNull()?.let { openCell(it) }
                    // Returning true keeps the WebView from trying to load the custom scheme; any
                    // other URL returns false and loads in the WebView.
                    return true
                }
                return false
            }
        }

        // The stored "base" entry is used, or the base_url resource when that entry is empty.
        baseUrl = readUrlEntry("base").ifEmpty { getString(R.string.base_url) }
        // Orientation is part of the key because the grid is computed from the current width,
        // height and portrait flag.
        val cachedHtml = htmlContentDict[resources.configuration.orientation.toString()]
        if (cachedHtml != null) {
            webView?.loadDataWithBaseURL("file://", cachedHtml, "text/html", "UTF-8", "")
        } else {
            loadData()
        }
        return view
    }

    private fun loadData() {
        // Without a URL there is nothing to fetch; stopping the spinner keeps a pull from hanging.
        if (urlToData.isEmpty()) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }
        var url = urlToData
        // A relative URL such as "news/list" is combined with baseUrl through
        // NetworkUtils.buildNetworkUri.
        if (!url.startsWith("http")) {
            url = NetworkUtils.buildNetworkUri(baseUrl ?: getString(R.string.base_url), url).toString()
        }
        // The app-output parameter is appended only when its key text appears nowhere in the URL
        // yet, so a URL that already carries it does not get a second one.
        if (!url.contains(getString(R.string.server_app_output_param_key))) {
            url = android.net.Uri.parse(url).buildUpon().appendQueryParameter(getString(R.string.server_app_output_param_key),
                    getString(R.string.server_app_output_param_value)).build().toString()
        }
        fetchJson(url, GRID_JSON_LOADER, 2, 1, true)
    }

    override fun handleFetchedJson(url: String?, strategy: Int, jsonType: Int, json: Any?) {
        // Only results of this fragment's grid loader are handled, and only while the fragment is
        // attached to an activity, because requireActivity is called below.
        if (strategy != GRID_JSON_LOADER || json !is ResponseObject || activity == null) {
            return
        }
        val children = json.dataObject?.children ?: return
        // cells is replaced on every load, and a clicked index is looked up in this filtered list.
        cells = ArrayList(children.filter { showCell(it) })
        if (cells.isEmpty()) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }

        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        // Anything other than landscape, including an undefined orientation, is treated as
        // portrait.
        val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        // A cell height passed in the arguments, such as 600, replaces the display height in the
        // Triple below.
        val height = cellHeight ?: metrics.heightPixels
        gridLayoutViewManager = GridLayoutViewManager(Triple(metrics.widthPixels, height, metrics.density), GRID_CSS,
                isTablet(), isPortrait, requireContext().contentResolver, template ?: "")
        gridLayoutObject = gridLayoutViewManager?.getGrid(set, context)
        // getGrid must run after gridLayoutObject is set, because it takes the first grid from it
        // and resets the slot counter.
        getGrid()

        // Kotlin Ref boxes give the runnable mutable holders for the page HTML and the counters,
        // which it can update from its thread.
        val htmlGrid = Ref.ObjectRef<String>()
        htmlGrid.element = gridLayoutViewManager?.getGridContainerHTML() ?: ""
        val numberOfGridItems = Ref.IntRef()
        numberOfGridItems.element = grid.size
        val runnable = FillGridWithContentRunnable(this, cells, numberOfGridItems, Ref.IntRef(), htmlGrid, "</div>", ArrayList())
        Thread(runnable).start()
    }

    /**
     * Takes the next grid of the layout sequence and starts counting its slots anew.
     */
    fun getGrid() {
        // Leaves grid and counter unchanged when there is no manager or no further grid.
        val manager = gridLayoutViewManager ?: return
        val set = gridLayoutObject?.getGrid() ?: return
        grid = manager.createGridLayout(set)
        gridItemCounter = 0
    }

    /**
     * Image first, then overline, headline and teaser; other children keep their order after them.
     */
    fun reorderItemsBySlotDefinition(children: ArrayList<DataObjectRefactored>?): List<DataObjectRefactored> {
        // sortedBy is stable, and types outside the list get index 4, so they follow in their old
        // order; for example, types 7, 3, 11, 5 become 11, 5, 7, 3. A null list yields an empty
        // one.
        val order = listOf(11, 5, 6, 7)
        return (children ?: ArrayList()).sortedBy { order.indexOf(it.type).let { i -> if (i < 0) order.size else i } }
    }

    /**
     * The first match of the regex in the cell markup (its first group if it has one), e.g. the
     * span "2-1" of a cell class; "1-1" when there is none.
     */
    fun getPositionFor(cell: String, regex: String): String {
        // For cell markup with class cell-2-1 and the regex cell-(\d-\d), the first group gives
        // "2-1"; without a group, the whole match is returned.
        val match = Regex(regex).find(cell) ?: return "1-1"
        return if (match.groupValues.size > 1) match.groupValues[1] else match.value
    }

    /**
     * The badges as HTML: each one's text, and its icon when the icon is stored locally.
     */
    fun createBadgesString(resolver: ContentResolver?, badges: ArrayList<HashMap<String, HashMap<String, String>>>?): String {
        val result = StringBuilder()
        // Each badge map may hold several named definitions, and each becomes one div; name "new"
        // with text "New" gives a div with classes badge and badge-new around New. Name, text and
        // icon path are HTML-escaped.
        badges?.forEach { badge ->
            badge.forEach { (name, definition) ->
                result.append("<div class='badge badge-").append(TextUtils.htmlEncode(name)).append("'>")
                // The icon is looked up by name in the media table, and the image is added only
                // when a row with a non-null path exists; a null resolver skips icons, and use
                // closes the cursor.
                definition["icon"]?.let { icon ->
                    resolver?.query(ConfigContract.MediaEntry.CONTENT_URI, arrayOf("path"), "name = ?", arrayOf(icon), null)?.use { c ->
                        if (c.moveToFirst() && c.getString(c.getColumnIndex("path")) != null) {
                            result.append("<img class='badge-icon' src='file://").append(TextUtils.htmlEncode(c.getString(c.getColumnIndex("path")))).append("'>")
                        }
                    }
                }
                result.append(TextUtils.htmlEncode(definition["text"] ?: "")).append("</div>")
            }
        }
        return result.toString()
    }

    private fun showCell(cell: DataObjectRefactored): Boolean {
        // A cell stays visible unless filtering is on, the cell names a section and that section's
        // entity is switched off; an unknown section or a missing context also keeps it.
        if (!ressortFilter) return true
        val ressort = cell.meta?.ressort ?: return true
        val entity = context?.let { RessortsManager.getUserSortedRessortEntities(it) }?.firstOrNull { it.ressortId == ressort }
        return entity?.active ?: true
    }

    private fun openCell(index: Int) {
        // getOrNull makes an out-of-range index from the page do nothing.
        val url = cells.getOrNull(index)?.meta?.url
        if (url.isNullOrEmpty() || context == null) return
        val intent = Intent(context, ContentActivity::class.java)
        intent.putExtra("URL", url)
        // The source type is forwarded only when present and not empty.
        cells[index].meta?.source_type?.let { if (it.isNotEmpty()) intent.putExtra("SOURCE_TYPE", it) }
        startActivity(intent)
    }

    /**
     * Reads the VALUE of the first UrlEntry row for the key; no context, no row or a null value
     * all give an empty string, and use closes the cursor.
     */
    private fun readUrlEntry(key: String): String {
        var value = ""
        context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, arrayOf("VALUE"), "KEY= ?", arrayOf(key), null)?.use { c ->
            if (c.moveToFirst()) value = c.getString(c.getColumnIndex("VALUE")) ?: ""
        }
        return value
    }

    companion object Factory {
        /**
         * Loader id that handleFetchedJson checks before using a result.
         */
        private const val GRID_JSON_LOADER = 4711

        /**
         * Stylesheet handed to GridLayoutViewManager for every grid page.
         */
        private const val GRID_CSS = ".content-block{padding:4px;font-family:sans-serif;}" +
                ".overline{font-size:12px;margin:0;color:#555;}.headline{font-size:16px;font-weight:bold;margin:2px 0;}" +
                ".teaser{font-size:13px;margin:0;}.media_item{width:100%;height:100%;object-fit:cover;}" +
                ".image-container{width:100%;height:100%;}.media-item-container{width:100%;height:100%;}" +
                ".top-image{height:50%;}.image-full{position:absolute;bottom:0;width:100%;}.with-image-overline,.with-image-headline,.with-image-teaser{color:#fff;}" +
                ".badge{display:inline-block;padding:2px 4px;font-size:11px;background:#E8A33D;color:#000;}.badge-icon{height:14px;}"

        /**
         * @param isMainGrid whether the grid is a main screen of its own (false inside a segment)
         * @param height the screen height to measure the cells against, or null for the display's
         * @param refreshable whether pulling down reloads the page
         */
        fun newInstance(sourceType: String, template: String?, set: String?, isMainGrid: Boolean, url: String,
                        height: Int?, refreshable: Boolean, ressortFilter: Boolean, orientation: Int): GridLayoutFragment {
            val fragment = GridLayoutFragment()
            val bundle = Bundle()
            bundle.putString("SOURCE_TYPE", sourceType)
            bundle.putString("template", template ?: "")
            bundle.putString("set", set ?: "")
            bundle.putBoolean("is_main_grid", isMainGrid)
            bundle.putString("URL", url)
            // Height is stored only when given, so a null height reaches setArguments as an absent
            // key.
            height?.let { bundle.putInt("height", it) }
            bundle.putBoolean("refreshable", refreshable)
            bundle.putBoolean("ressort_filter", ressortFilter)
            bundle.putInt("orientation", orientation)
            fragment.arguments = bundle
            return fragment
        }
    }
}
