// Stand-in for the AR SDK's on-device collection: the items of a downloaded bundle (none here).
package com.daltenix;

import java.util.ArrayList;
import java.util.List;

public class DalteNixOnDeviceCollection extends DalteNixCollection {
    DalteNixOnDeviceCollection(String publicKey, String localPath) {
        super(publicKey, localPath);
    }

    public List<String> listItems() {
        return new ArrayList<String>();
    }

    public DalteNixItem getItem(String itemId) {
        return null;
    }
}
