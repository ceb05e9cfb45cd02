// Stand-in for the AR SDK's logger: writes to android.util.Log under the tag "DalteNix".
package com.daltenix;

import android.util.Log;

public class CLog {
    static final String TAG = "DalteNix";

    public static void d(String msg) { Log.d(TAG, msg); }

    public static void v(String msg) { Log.v(TAG, msg); }

    public static void v(String tag, String msg) { Log.v(tag, msg); }

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }
}
