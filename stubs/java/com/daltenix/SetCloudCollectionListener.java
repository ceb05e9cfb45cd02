// Stand-in for the AR SDK's callback for setting a cloud collection.
package com.daltenix;

public interface SetCloudCollectionListener {
    void collectionReady();

    void setCollectionFailed(DalteNixError error);
}
