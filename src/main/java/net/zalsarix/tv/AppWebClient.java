package net.zalsarix.tv;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import net.zalsarix.util.Log;

/**
 * WebViewClient of the app's WebViews: neg://nap/ links are nap commands (run with the origin
 * fragment's tag), tel:, mailto: and web links leave the app. A navbar page that finished loading
 * (it comes with the start data) dismisses the splash screen and starts the content; a finished
 * content page shows its native parts.
 */
public class AppWebClient extends WebViewClient {
	public static final String LOG_TAG = "AppWebClient";

	protected NapController nap;
	protected String origin;

	public AppWebClient(NapController nap, String origin) {
		this.nap = nap;
		this.origin = origin;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.v(LOG_TAG, "url: " + url);
		if (url.startsWith("neg://nap/")) {
			ArrayList<HashMap<String, Object>> commands;
			try {
				commands = nap.decode(url);
			} catch (IllegalArgumentException e) {
				Log.e(LOG_TAG, "bad nap: " + e.getMessage());
				return true;
			}
			for (HashMap<String, Object> command : commands) {
				// The commands run in the order decoded, each with this client's origin.
				nap.run(command, view, origin);
			}
			return true;
		}
		if (url.startsWith("tel:")) {
			nap.tel(url);
			return true;
		}
		if (url.startsWith("mailto:")) {
			nap.mailTo(url);
			return true;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			nap.httpBrowser(url);
			return true;
		}
		// Other schemes load in the WebView itself.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Object tag = view.getTag();
		// The view's tag decides which step runs. Content pages count only when an origin was
		// given.
		if ("actionBar".equals(tag)) {
			nap.dismissSplashShowContent();
		} else if ("content".equals(tag) && origin != null) {
			nap.showContent();
		}
	}
}
