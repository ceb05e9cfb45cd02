/*
 * Lets the user switch push topics from the remote config on and off. Each tap on a switch flips
 * the row, subscribes or unsubscribes the topic with Firebase Messaging and writes the updated set
 * of chosen topics back to private preferences. The same preferences tell the adapter which
 * switches start on.
 */
package elnevo.interred.de.apppublishing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import elnevo.interred.de.apppublishing.utils.FirebaseRemoteConfigManager;
import elnevo.interred.de.apppublishing.viewholder.TopicsViewHolder;
import elnevo.interred.de.apppublishing.viewholder.adapters.TopicsActivityAdapter;

/**
 * The push topics of the remote config, one switch each; a switched-on topic is subscribed.
 * The chosen topics are kept in "topicsPreferences" under "pushTopics".
 */
public class TopicsActivity extends ListScreenActivity {

    private static final String SAVED_TOPICS = "pushTopics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = setUpListScreen();
        recyclerView.setAdapter(new TopicsActivityAdapter(FirebaseRemoteConfigManager.getPushTopicsJSONArrayFromConfig(), savedTopics(), true, this));
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // Only rows with a switch and a topic id react; other rows, such as ones without an id,
        // ignore the tap.
        if (holder instanceof TopicsViewHolder && ((TopicsViewHolder) holder).hasSwitch() && ((TopicsViewHolder) holder).getId() != null) {
            String topic = ((TopicsViewHolder) holder).getId();
            // changeState flips the switch and returns its new state, which decides between
            // subscribing and unsubscribing.
            boolean active = ((TopicsViewHolder) holder).changeState();
            Set<String> topics = savedTopics();
            if (active) {
                topics.add(topic);
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                topics.remove(topic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
            getPreferences().edit().putStringSet(SAVED_TOPICS, topics).apply();
        }
    }

    /**
     * Returns a copy, because the set that getStringSet returns must not be modified; callers may
     * change the copy freely and store it again.
     */
    private Set<String> savedTopics() {
        return new HashSet<>(getPreferences().getStringSet(SAVED_TOPICS, new HashSet<String>()));
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
    }
}
