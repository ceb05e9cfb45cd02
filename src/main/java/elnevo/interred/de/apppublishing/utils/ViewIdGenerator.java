package elnevo.interred.de.apppublishing.utils;

import android.view.View;

/**
 * Ids for views built in code, unique among the ids aapt gives the layouts.
 */
public class ViewIdGenerator {

    public static int generateViewId() {
        // View.generateViewId needs API 17 or higher.
        return View.generateViewId();
    }
}
