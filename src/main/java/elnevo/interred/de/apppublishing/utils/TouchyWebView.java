/*
 * A WebView that asks its ancestors not to intercept touch events whenever it receives one, so an
 * enclosing scrolling container leaves gestures inside the page to the WebView.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchyWebView extends WebView {

        public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public TouchyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TouchyWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // This is requested before the superclass handles the event, so ancestors stop
            // intercepting for the rest of the current gesture.
            requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(ev);
        }
    }
