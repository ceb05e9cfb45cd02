// Stand-in for the AR SDK's on-device collection manager: the folder that holds downloaded collections.
package com.daltenix;

import java.io.File;

public class DalteNixOnDeviceCollectionManager {
    private static DalteNixOnDeviceCollectionManager instance;

    public String collectionsRoot;

    public static DalteNixOnDeviceCollectionManager Instance() {
        if (instance == null) {
            instance = new DalteNixOnDeviceCollectionManager();
            if (DalteNixGenericSDK.context != null) {
                instance.collectionsRoot = new File(DalteNixGenericSDK.context.getFilesDir(), "collections").getPath();
            }
        }
        return instance;
    }
}
