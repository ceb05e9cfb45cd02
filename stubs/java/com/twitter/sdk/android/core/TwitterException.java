// Stand-in for Twitter Kit (not served here): why a request failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }
}
