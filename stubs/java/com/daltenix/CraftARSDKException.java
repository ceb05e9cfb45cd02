// Stand-in for the AR SDK's checked exception (code and message).
package com.daltenix;

public class CraftARSDKException extends Exception {
    public CraftARSDKException(int code, String msg) {
        super(msg);
    }
}
