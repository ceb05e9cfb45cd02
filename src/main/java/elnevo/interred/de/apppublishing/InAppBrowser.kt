/*
 * Shows one web page inside the app, with a title area and buttons for close, share, reload, back
 * and forward. The start URL and the two title lines are read from the saved instance state first
 * and from the launching intent's extras otherwise, and onSaveInstanceState writes them back under
 * the same keys. A nested helper decides for each load whether to attach the token, client and
 * permission headers, and it attaches them only when the target host matches the user's selected
 * region. The initial load, the reload button and both link-interception overloads all go through
 * that helper, while the swipe-refresh spinner follows page start and finish.
 */
package elnevo.interred.de.apppublishing

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.FontManager
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager

class InAppBrowser: BaseActivity() {

    var refreshLayout: SwipeRefreshLayout? = null
    /**
     * The start URL is never updated after onCreate, so share and reload always use it even after
     * the user has followed links elsewhere.
     */
    var mUrl: String = ""
    /**
     * Also acts as the "nothing stored" marker, because a saved state holding this value falls
     * through to the intent extras.
     */
    val DEFAULT_URL: String = "about:blank"

    var overlineText = ""
    var headlineText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.in_app_browser_layout)
        // The saved state wins over the intent, so a recreated activity reopens its own URL rather
        // than whatever the intent carried.
        mUrl = savedInstanceState?.getString("URL", DEFAULT_URL) ?: DEFAULT_URL
        if (mUrl.equals(DEFAULT_URL)) {
            mUrl = intent.extras?.getString("URL", DEFAULT_URL) ?: DEFAULT_URL
        }
        //Fullscreen
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        // Unlike the URL, a saved bundle returns "" rather than null here, so the intent is
        // consulted only when there is no saved state at all.
        overlineText = savedInstanceState?.getString("overline", "") ?: intent.extras?.getString("overline", "") ?: ""
        headlineText = savedInstanceState?.getString("headline", "") ?: intent.extras?.getString("headline", "") ?: ""
        val webView = findViewById<WebView>(R.id.content_web_view)
        val closeWebView = findViewById<ImageView>(R.id.web_view_close_button)
        closeWebView?.setOnClickListener({
            finish()
        }
        )
        val overlineTextview = findViewById<TextView>(R.id.webview_overline)
        val headlineTextView = findViewById<TextView>(R.id.webview_headline)
        overlineTextview?.text = overlineText
        headlineTextView?.text = headlineText
        overlineTextview?.typeface = FontManager.getInstance(this).getOnboardingTextFont()
        headlineTextView?.typeface = FontManager.getInstance(this).getOnboardingTextFont()
        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        val regionData: RegionData? = UserConfigurationManager.getPropertySerializable(this, "user_selected_region") as? RegionData
        // The region's scheme-and-host string is appended to the NetworkUtils token, and the
        // SHA-512 of the result is sent as X-TOKEN.
        val token = NetworkUtils.getTheToken() + regionData?.currSchemeAndHost
        val additionalHeaders = HashMap<String, String>()
        val sha512Hash = AppUtils.sha512(token)
        additionalHeaders["X-TOKEN"] = sha512Hash
        additionalHeaders["HTTP-X-CLIENT"] = "wrapper-app"
        additionalHeaders["x-client"] = "wrapper-app"
        //Comma separated list of the user's permissions, without the remaining subscription days
        val permissions: ArrayList<String>? = UserConfigurationManager.getPropertySerializable(this, "user_selected_permissions") as? ArrayList<String>
        // Joins the remaining entries with commas, so ["a", "remaining_subscription_days:5", "b"]
        // first builds "a,b," and the step below trims it to "a,b".
        val permissionsFormatted = StringBuilder()
        permissions?.forEach { permission ->
            if (permission is String && !permission.contains("remaining_subscription_days")) {
                permissionsFormatted.append(permission + ",")
            }
        }
        if (permissionsFormatted.isNotEmpty()) {
            // This runs only when at least one permission was appended, so a list that is empty or
            // null leaves the header as an empty string.
            permissionsFormatted.deleteCharAt(permissionsFormatted.lastIndexOf(","))
        }
        val permissionsNew = permissionsFormatted.toString()
        additionalHeaders["x-permissions"] = permissionsNew
        // The token headers go only to the region's own host; any other page is loaded without them.
        fun loadWithOwnHostHeaders(view: WebView?, url: String?) {
            // A null URL is never loaded, and the header map is shared by every call.
            if (isOwnHost(url, regionData?.currSchemeAndHost)) view?.loadUrl(url, additionalHeaders) else if (url != null) view?.loadUrl(url)
        }
        webView?.webViewClient = object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Links clicked inside the page get the same header decision as the initial load.
                loadWithOwnHostHeaders(view, request?.url.toString())
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                loadWithOwnHostHeaders(view, url)
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The spinner shows during every page load, including loads the user starts by
                // tapping links.
                refreshLayout?.isRefreshing = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                refreshLayout?.isRefreshing = false
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                // Every HTTP auth challenge is answered with the credentials from string
                // resources, whatever the host or realm.
                handler.proceed(getString(R.string.htaccess_username), getString(R.string.htaccess_password))
            }
        }
        webView?.webChromeClient = WebChromeClient()
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.useWideViewPort = true
        // Cached responses are used even when they have expired, and the network is used only when
        // there is no cache entry.
        webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        loadWithOwnHostHeaders(webView, mUrl)
        val shareWebView = findViewById<ImageView>(R.id.share_web_view)
        shareWebView?.setOnClickListener({
            startShare("", mUrl)
        })
        val refreshWebView = findViewById<ImageView>(R.id.refresh_web_view)
        refreshWebView?.setOnClickListener({
            loadWithOwnHostHeaders(webView, mUrl)
        })
        val navigateBackWebView = findViewById<ImageView>(R.id.navigation_web_view_back)
        val navigateForwardWebView = findViewById<ImageView>(R.id.navigation_web_view_forward)
        navigateBackWebView?.setOnClickListener({
            // Going back is allowed only when there is an earlier history entry, that is, when the
            // current index is above zero.
            val historyPosition = webView?.copyBackForwardList()?.currentIndex ?: 0
            if (historyPosition > 0) {
                webView?.goBack()
            }
        })
        navigateForwardWebView?.setOnClickListener({
            val pages = webView?.copyBackForwardList()?.size ?: 0
            val currentPage = webView?.copyBackForwardList()?.currentIndex ?: 0
            if (pages > currentPage) {
                webView?.goForward()
            }
        })
        super.onCreate(savedInstanceState)
    }

    private fun isOwnHost(url: String?, schemeAndHost: String?): Boolean {
        if (url == null || schemeAndHost.isNullOrEmpty()) return false
        val host = Uri.parse(url).host ?: return false
        val ownHost = Uri.parse(schemeAndHost).host ?: schemeAndHost
        return host.equals(ownHost, ignoreCase = true)
    }

    /**
     * Sends the URL as plain text through the system chooser, with the title as the subject; the
     * share button passes an empty title.
     */
    private fun startShare(title: String, url: String) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        sendIntent.type = "text/plain"
        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        startActivity(Intent.createChooser(sendIntent, "TEILEN"))
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones onCreate reads, or a recreated activity falls back to the
        // intent extras.
        outState?.putString("URL", mUrl)
        outState?.putString("overline", overlineText)
        outState?.putString("headline", headlineText)
        super.onSaveInstanceState(outState)
    }
}
