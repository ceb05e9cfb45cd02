// Stand-in for the camera/GL framework's gesture listener: passes clicks and touches to the native app, which is missing here.
package cc.midevia;

import android.view.View;

public class OFGestureListener implements View.OnClickListener {
    public View.OnTouchListener touchListener;

    @Override
    public void onClick(View v) {
    }
}
