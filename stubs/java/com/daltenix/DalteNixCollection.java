// Stand-in for the AR SDK's collection: the key that signs its items and its local folder (null for a cloud collection).
package com.daltenix;

public class DalteNixCollection {
    private final String mPublicKey;
    private final String mLocalPath;

    DalteNixCollection(String publicKey, String localPath) {
        mPublicKey = publicKey;
        mLocalPath = localPath;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getLocalPath() {
        return mLocalPath;
    }
}
