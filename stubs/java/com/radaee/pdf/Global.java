// Stand-in for the Radaee PDF SDK (not served here): its global settings.
package com.radaee.pdf;

import android.content.Context;

public final class Global {

    /** The zoom a double tap goes to, and the most a PDFLayoutView zooms in. */
    public static float zoomLevel = 3f;

    private Global() {
    }

    /** The real SDK loads its native renderer here; this stand-in has nothing to load. */
    public static void Init(Context context) {
    }
}
