/*
 * Builds a WebView in code as the whole content view, enables JavaScript and loads the video
 * markup passed in the intent.
 */
package elnevo.interred.de.apppublishing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video from its embed markup ({"HTML_PAYLOAD"}) in a full-screen WebView.
 */
public class VimeoVideoActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        String html = getIntent().getStringExtra("HTML_PAYLOAD");
        // The markup gets an https base URL instead of a blank origin; a missing payload loads an
        // empty page.
        webView.loadDataWithBaseURL("https://localhost/", html == null ? "" : html, "text/html", "UTF-8", null);
    }
}
