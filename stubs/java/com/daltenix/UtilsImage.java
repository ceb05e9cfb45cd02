// Stand-in for the AR SDK's image helpers: ARGB pixels to 8-bit gray.
package com.daltenix;

import android.content.Context;

class UtilsImage {
    private static UtilsImage instance;
    private Context mContext;

    static UtilsImage Instance() {
        if (instance == null) {
            instance = new UtilsImage();
        }
        return instance;
    }

    void setContext(Context context) {
        mContext = context;
    }

    static void argb2gray(int[] argb, byte[] gray) {
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            gray[i] = (byte) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
        }
    }
}
