// Stand-in for the old Play services client library (no Play services here): the outcome of a connection attempt.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }

    /** Nothing the user could do brings the missing service. */
    public boolean hasResolution() { return false; }
}
