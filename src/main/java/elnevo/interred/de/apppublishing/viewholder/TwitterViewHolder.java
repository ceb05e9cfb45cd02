/*
 * Shows one embedded tweet per row, taking the tweet id from the first data object's "tweet_id"
 * external data. fillWithContent does nothing when the same data object is bound again. Otherwise
 * it parses the id, and only for a new valid id it clears the row, installs a click-tracking touch
 * listener and starts an asynchronous TweetUtils.loadTweet. The callback builds a TweetView once
 * per holder and later reuses it with setTweet, so myTweetId, tweetView and rootView are shared
 * between binding and the callback.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.TrackingManager;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

import java.util.ArrayList;

public class TwitterViewHolder extends BaseViewHolder {

    private TweetView tweetView;
    /**
     * Id of the tweet currently bound; it starts at 0, the long default, so any parsed id other
     * than 0 counts as new.
     */
    private long myTweetId;
    private LinearLayout rootView;

    public TwitterViewHolder(View view) {
        super(view);
        rootView = view.findViewById(R.id.twitter_root_view);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> dataObjects) {
        // Only the first object of the list is shown; an empty or null list leaves the row as it
        // was.
        if (dataObjects != null && dataObjects.size() > 0)
            fillWithContent(dataObjects.get(0));
    }

    @Override
    public void fillWithContent(DataObjectRefactored dataObject) {
        // A hash code of -1 marks a holder that has never been bound; a matching hash code means
        // the same object is bound again and nothing is redone.
        if(getHashCodeOfData() == -1 || getHashCodeOfData()!=dataObject.hashCode()){
            setHashCodeOfData(dataObject.hashCode());
            if (dataObject != null) {
                final String tweetIdString = dataObject.getContent().getExternalData("tweet_id");
                if (tweetIdString != null) {
                    long tmpTweetId = -1;
                    try {
                        // A non-numeric id such as "abc" leaves tmpTweetId at -1, which the next
                        // check skips.
                        tmpTweetId = Long.parseLong(tweetIdString);
                    } catch (NumberFormatException e) {
                        // nothing
                    }
                    // Rebinding the same id, for example 123 when myTweetId is already 123, keeps
                    // the loaded tweet and sends no second request.
                    if (tmpTweetId != -1l && tmpTweetId != myTweetId) {
                        rootView.removeAllViews();
                        myTweetId = tmpTweetId;
                        // track clicks on the tweet; returning false lets the view handle the touch
                        rootView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                TrackingManager.getInstance().trackEvent(v.getContext(), "twitter_click", AppHelper.createAnalyticsMap("", "", ""));
                                return false;
                            }
                        });
                        // The result arrives asynchronously; it is ignored if the row was rebound
                        // to another tweet meanwhile.
                        final long requestedTweetId = myTweetId;
                        TweetUtils.loadTweet(myTweetId, new Callback<Tweet>() {
                            @Override
                            public void success(Result<Tweet> result) {
                                if (result != null && requestedTweetId == myTweetId) {
                                    if (tweetView == null) {
                                        tweetView = new TweetView(itemView.getContext(), result.data);
                                        tweetView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        rootView.addView(tweetView);
                                    } else {
                                        tweetView.setTweet(result.data);
                                        // removeAllViews on a new binding detaches the reused
                                        // TweetView, so it must be added to rootView again.
                                        if (tweetView.getParent() == null) {
                                            rootView.addView(tweetView);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(TwitterException exception) {

                            }

                        });
                    }
                }
            }
        }
    }
}
