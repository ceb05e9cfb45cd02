// Stand-in for the AR SDK's search result: the matched item.
package com.daltenix;

public class DalteNixResult {
    private final DalteNixItem mItem;

    DalteNixResult(DalteNixItem item) {
        mItem = item;
    }

    public DalteNixItem getItem() {
        return mItem;
    }
}
