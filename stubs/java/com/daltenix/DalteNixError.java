// Stand-in for the AR SDK's error value: a code and a message.
package com.daltenix;

public class DalteNixError {
    public enum ERROR_CODES {
        DALTENIX_ITEM_AR_ALREADY_ADDED,
        DALTENIX_ITEM_AR_ERROR_INVALID_DATA,
        DALTENIX_ITEM_AR_ERROR_LIMIT_EXCEEDED,
        DALTENIX_ITEM_AR_ERROR_INTERNAL,
        DALTENIX_ITEM_AR_ERROR_WRONG_LICENSE
    }

    private final ERROR_CODES mCode;
    private final String mMessage;

    public DalteNixError(ERROR_CODES code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
