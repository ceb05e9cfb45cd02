// Stand-in for the Google Mobile Ads SDK (not served here): there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty, unlike the Mobile Ads SDK, which starts itself here.
     */
    public static void initialize(Context context) {
    }
}
