/*
 * Exposes postMessage to page JavaScript and forwards swipes to a Handler: swipe_left sends what
 * 1, swipe_right sends what 2, and any other text sends 0.
 */
package elnevo.interred.de.apppublishing.utils

import android.os.Handler
import android.os.Message
import android.webkit.JavascriptInterface

class JavaScriptWebInterface(private val messageHandler: Handler) {

    @JavascriptInterface
    fun postMessage(article: String){
        val message = Message()
        if (article == "swipe_left")
            message.what = 1
        if (article == "swipe_right")
            message.what = 2
        messageHandler.sendMessage(message)
    }

}
