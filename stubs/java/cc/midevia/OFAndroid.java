// Stand-in for the camera/GL framework's app host: keeps the activity and its GL view, and tells the activity onPostCreate once it is set up (there is no native app to run).
package cc.midevia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OFAndroid {
    private static Activity activity;
    private static OFGLCameraView glView;
    private final Activity mActivity;

    public OFAndroid(final Activity activity) {
        mActivity = activity;
        OFAndroid.activity = activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (OFAndroid.activity == activity && activity instanceof OFActivity) {
                    ((OFActivity) activity).onPostCreate();
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
        if (activity == mActivity) {
            activity = null;
            glView = null;
        }
    }

    public static void setGLView(OFGLCameraView view) {
        glView = view;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public static String getAppDataDirectory() {
        return activity == null ? null : activity.getFilesDir().getPath();
    }
}
