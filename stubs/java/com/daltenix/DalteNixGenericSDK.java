// Stand-in for the AR SDK's base: the app context and the running SDK instance.
package com.daltenix;

import android.content.Context;

public class DalteNixGenericSDK {
    public static Context context;
    static DalteNixGenericSDK genericInstance;

    /** The cloud sends no item info, so there is nothing to update. */
    void updateItemsInfo() {
    }
}
