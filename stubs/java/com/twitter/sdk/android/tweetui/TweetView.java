// Stand-in for Twitter Kit (not served here): the view of one tweet, here a plain empty layout.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {

    private Tweet tweet;

    public TweetView(Context context, Tweet tweet) {
        super(context);
        setOrientation(VERTICAL);
        this.tweet = tweet;
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
    }
}
