// Stand-in for Twitter Kit (not served here): a tweet; without the Twitter service none is ever loaded.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
