/*
 * Wraps Firebase Remote Config for push topics. fetchTopicsJSON fetches values in the background
 * and activates them only when the fetch succeeds. The two readers parse the "push_topics"
 * parameter from the activated values and count the rows it yields. A reader called right after
 * fetchTopicsJSON may still see the old or default values, because activation happens later in the
 * callback.
 */
package elnevo.interred.de.apppublishing.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigManager {

    /**
     * Passed to fetch as the cache expiration: values cached less than 300 seconds ago are served
     * without going to the network.
     */
    private static final int REMOTE_CONFIG_TIMEOUT = 300; // in seconds (5 minutes)

    private static final String TAG = FirebaseRemoteConfigManager.class.getSimpleName();

    public static void fetchTopicsJSON() {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // A builder with no options set, so the default settings apply.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        config.setConfigSettings(remoteConfigSettings);

        // get the new data (cache expiration of five minutes)
        config.fetch(REMOTE_CONFIG_TIMEOUT).addOnCompleteListener
                (new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Firebase Remoteconfig fetched");
                    // Activation makes the fetched values visible to getString and getBoolean. The
                    // auto download flag in FirebaseMessagingService is read this way.
                    config.activateFetched();
                } else {
                    Log.d(TAG, "Firebase Remoteconfig not fetched");
                }
            }
        });
    }

    public static @NonNull JSONArray
    getPushTopicsJSONArrayFromConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Expects a JSON object whose "push_topics" key holds the array of groups. A missing
        // parameter or invalid JSON ends in the catch below.
        String topics = config.getString("push_topics");
        try {
            JSONObject jsonObject = new JSONObject(topics);
            return jsonObject.getJSONArray("push_topics");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned after any parse failure, so callers never receive null.
        return new JSONArray();
    }

    public static int getTotalItemCount(@NonNull JSONArray pushTopicsJSONArray) {
        int itemCount = 0;
        for (int i = 0; i < pushTopicsJSONArray.length(); i++) {
            try {
                // A group with no valid "items" array throws, is skipped and adds nothing. For
                // example, groups with 3 and 0 items give (3+1)+(0+1) = 5.
                JSONArray topicsArray = pushTopicsJSONArray.getJSONObject(i).getJSONArray
                        ("items");
                // every topic group counts its items plus one for the heading itself
                itemCount += topicsArray.length() + 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemCount;
    }

}
