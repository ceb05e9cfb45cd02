// Stand-in for Twitter Kit (not served here): a successful answer carrying its data.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    /**
     * Holds no HTTP response, unlike Twitter Kit's Result.
     */
    public Result(T data) {
        this.data = data;
    }
}
