/*
 * Loads a page into a WebView with the X-TOKEN and x-client headers. A relative address is
 * resolved against the base URL from the config provider, or against the base_url string when the
 * provider has none. The URL arrives through setArguments, which newInstance fills. The
 * WebViewClient resends the headers on each link to the first page's host, ends the refresh
 * spinner on every finished page, and answers HTTP auth with credentials from string resources.
 * Pull to refresh reloads the current page.
 */
package elnevo.interred.de.apppublishing.fragments

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import elnevo.interred.de.apppublishing.R
import elnevo.interred.de.apppublishing.data.RegionData
import elnevo.interred.de.apppublishing.utils.AppUtils
import elnevo.interred.de.apppublishing.utils.NetworkUtils
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract

/**
 * A web page of the navigation, with the same X-TOKEN header as the in-app browser. A relative
 * address is resolved against the server's base URL.
 */
class WebViewFragment : BaseFragment() {

    private var url = ""

    /**
     * Overridden so that url follows the arguments each time they are set, including the bundle
     * from newInstance. A missing or null URL becomes the empty string, which leaves the WebView
     * blank.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        url = args?.getString("URL", "") ?: ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.web_view_fragment, container, false)
        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.web_view_fragment_swipe_refresh_layout)
        val webView = view.findViewById<WebView>(R.id.web_view_fragment_web_view)

        val regionData = UserConfigurationManager.getPropertySerializable(context, "user_selected_region") as? RegionData
        val headers = HashMap<String, String>()
        // The X-TOKEN value is AppUtils.sha512 of getTheToken joined with the region's
        // currSchemeAndHost. With no saved region, Kotlin string concatenation appends the text
        // "null".
        headers["X-TOKEN"] = AppUtils.sha512(NetworkUtils.getTheToken() + regionData?.currSchemeAndHost)
        headers["x-client"] = "wrapper-app"

        // Stays null until the first address is loaded. Until then shouldOverrideUrlLoading
        // returns false for every link.
        var homeHost: String? = null
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView follow the link itself, without the headers. A
                // link whose host equals homeHost, ignoring case, is loaded here with the headers
                // instead. For example, with homeHost "a.test", a link to "A.TEST/x" gets the
                // headers and a link to "b.test" does not.
                if (url == null || homeHost == null || !Uri.parse(url).host.equals(homeHost, true)) return false
                view?.loadUrl(url, headers)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                refreshLayout.isRefreshing = false
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                handler.proceed(getString(R.string.htaccess_username), getString(R.string.htaccess_password))
            }
        }
        refreshLayout.setOnRefreshListener { webView.reload() }

        var address = url
        // Anything not starting with "http" counts as relative. For example, "news/1" is passed to
        // NetworkUtils.buildNetworkUri together with the base.
        if (address.isNotEmpty() && !address.startsWith("http")) {
            var base = getString(R.string.base_url)
            // The provider row whose KEY is "base" overrides the base_url resource. A missing row,
            // a null VALUE or a null context keeps the resource value.
            context?.contentResolver?.query(ConfigContract.UrlEntry.CONTENT_URI, arrayOf("VALUE"), "KEY= ?", arrayOf("base"), null)?.use { c ->
                if (c.moveToFirst() && c.getString(c.getColumnIndex("VALUE")) != null) base = c.getString(c.getColumnIndex("VALUE"))
            }
            address = NetworkUtils.buildNetworkUri(base, address).toString()
        }
        // An empty URL loads nothing and leaves homeHost null, so the spinner never starts and no
        // link gets the headers.
        if (address.isNotEmpty()) {
            refreshLayout.isRefreshing = true
            // homeHost is taken from this first address only. Later navigation never changes which
            // host receives the headers.
            homeHost = Uri.parse(address).host
            webView.loadUrl(address, headers)
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String?): WebViewFragment {
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString("URL", url ?: "")
            fragment.arguments = bundle
            return fragment
        }
    }
}
