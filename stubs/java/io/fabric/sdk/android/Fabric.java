// Stand-in for the Fabric SDK (not served here): starts no kits.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Starts nothing here; Fabric.with initialises the given kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
