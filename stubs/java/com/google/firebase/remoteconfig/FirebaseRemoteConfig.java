// Stand-in for Firebase Remote Config (not served here): answers from the defaults XML.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    /** The defaults are kept here, so a process started later (e.g. by a push) sees them too. */
    private static final String PREFS_NAME = "firebase_remote_config_defaults";

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    private static SharedPreferences values() {
        return FirebaseApp.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Reads {@code <defaultsMap><entry><key/><value/></entry>...</defaultsMap>} from res/xml. */
    public void setDefaults(int resourceId) {
        Context context = FirebaseApp.getApplicationContext();
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults XML", e);
            return;
        }
        SharedPreferences.Editor editor = values().edit().clear();
        for (Map.Entry<String, String> e : parsed.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    /**
     * The settings are ignored here.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** There is no Remote Config server: the fetch completes, with nothing new. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Task.forResult(null);
    }

    /** Nothing was ever fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        String value = values().getString(key, "").trim();
        // Only "true" (any case) and "1" count as true here; the real client also accepts "t",
        // "yes", "y" and "on", in any case.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public String getString(String key) {
        return values().getString(key, "");
    }
}
