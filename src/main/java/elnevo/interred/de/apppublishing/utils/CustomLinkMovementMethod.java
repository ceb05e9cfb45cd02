/*
 * LinkMovementMethod subclass whose touch handling passes straight to the parent, so links behave
 * exactly as in LinkMovementMethod.
 */
package elnevo.interred.de.apppublishing.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        return super.onTouchEvent(widget, buffer, event);
    }
}
