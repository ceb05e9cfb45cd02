// Stand-in for Twitter Kit (not served here): loading a tweet, which fails because no Twitter service is present.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {

    private TweetUtils() {
    }

    /**
     * There is no Twitter service to ask, so the callback always gets a failure, delivered on the
     * main thread as a network answer would be.
     */
    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Tweet " + tweetId + " not loaded: no Twitter service available"));
            }
        });
    }
}
