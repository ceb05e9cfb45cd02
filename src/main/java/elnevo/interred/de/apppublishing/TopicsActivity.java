package elnevo.interred.de.apppublishing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import elnevo.interred.de.apppublishing.utils.FirebaseRemoteConfigManager;
import elnevo.interred.de.apppublishing.utils.ItemClickSupport;
import elnevo.interred.de.apppublishing.viewholder.TopicsViewHolder;
import elnevo.interred.de.apppublishing.viewholder.adapters.TopicsActivityAdapter;

/**
 * The push topics of the remote config, one switch each; a switched-on topic is subscribed.
 * The chosen topics are kept in "topicsPreferences" under "pushTopics".
 */
public class TopicsActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    private static final String SAVED_TOPICS = "pushTopics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        Toolbar toolbar = findViewById(R.id.list_screen_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.list_screen_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TopicsActivityAdapter(FirebaseRemoteConfigManager.getPushTopicsJSONArrayFromConfig(), savedTopics(), true, this));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof TopicsViewHolder && ((TopicsViewHolder) holder).hasSwitch() && ((TopicsViewHolder) holder).getId() != null) {
            String topic = ((TopicsViewHolder) holder).getId();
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

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Set<String> savedTopics() {
        return new HashSet<>(getPreferences().getStringSet(SAVED_TOPICS, new HashSet<String>()));
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
    }
}
