// Stand-in for the AR SDK's callback for loading an on-device collection.
package com.daltenix;

import java.util.List;

public interface SetOnDeviceCollectionListener {
    void setCollectionProgress(double progress);

    void collectionReady(List<DalteNixError> errors);
}
