// Stand-in for the AR SDK's recognised item: name, id and URL read from the item's JSON.
package com.daltenix;

import org.json.JSONObject;

public class DalteNixItem {
    private final String mItemId;
    private final String mItemName;
    private final String mUrl;

    public DalteNixItem(DalteNixCollection collection, JSONObject jsonItem) {
        mItemId = jsonItem.optString("uuid");
        mItemName = jsonItem.optString("name");
        mUrl = jsonItem.optString("url");
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Only AR items can be tracked; DalteNixTracking casts after this check. */
    public boolean isAR() {
        return this instanceof DalteNixItemAR;
    }

    protected void trackingStarted() {
    }

    protected void trackingLost() {
    }
}
