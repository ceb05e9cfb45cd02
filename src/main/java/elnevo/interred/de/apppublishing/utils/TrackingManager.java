/*
 * Sends analytics events and screen views to Google Analytics and Firebase Analytics from one
 * shared singleton. trackEvent looks up its key in the trackingmap XML to get the category, action
 * and label, fills in placeholders from the caller's map, and then sends the event to both
 * services. trackScreen resolves a screen name through AppHelper, fills in one placeholder and
 * sends it only as a Google Analytics screen view. Google Analytics is used only when an xml
 * resource named global_tracker exists. The FirebaseAnalytics instance is created on first use and
 * kept for later calls.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

/**
 *
 * Eventlevel
 *
 * Tregistry.some_event
 *
 * <map>
 *
 *  <entry key="category" value="test">
 *
 *  <entry key="action" value="test">
 *
 *  <entry key="label" value="test">
 *
 * </map>
 *
 * Screenlevel
 *
 * Screens.some_screen
 *
 * test
 */
public class TrackingManager {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static TrackingManager _manager;
    /**
     * Obtained from the context of the first sendEvent or trackEventNew call, then reused for
     * every later event.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public static TrackingManager getInstance() {

        if (_manager == null) {
            _manager = new TrackingManager();
        }

        return _manager;
    }

    /**
     * The translateKey selects an entry in the trackingmap XML, whose values may contain
     * placeholders that are filled from the value map before both services receive the event.
     */
    public void trackEvent(Context context, String translateKey, HashMap<String, String> value) {
        //translateKey is the entry key in the trackingmap xml
        HashMap<String, String> values = setDefaults(context, value);
        HashMap<String, Object> eventValues = getValuesForEvent(context, translateKey, values);
        sendEvent(context, eventValues);
    }

    /**
     * The screen name string comes from AppHelper for the key, and only the first placeholder
     * found in it is replaced before it is sent.
     */
    public void trackScreen(Context context, String translateKey, HashMap<String, String> value) {
        String screen = AppHelper.getStringForScreen(context, translateKey);
        screen = replaceTextInScreen(screen, value);
        sendScreen(context, screen);
    }

    private void sendEvent(Context context, HashMap<String, Object> value) {
        // getIdentifier returns 0 when no global_tracker xml resource exists, so Google Analytics
        // is skipped and only Firebase receives the event.
        int trackerResId = context.getResources().getIdentifier("global_tracker", "xml", context.getPackageName());
        if (trackerResId > 0) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker = analytics.newTracker(trackerResId);

            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory((String) value.get("category"))
                            .setAction((String) value.get("action"))
                            .setLabel((String) value.get("label"))
                            .setValue(0)
                            .build());
        }

        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        Bundle params = new Bundle();
        // The XML category, action and label are mapped to Firebase's item_category, item_id and
        // item_name and logged under the select_content event.
        params.putString("item_category", (String) value.get("category"));
        params.putString("item_id", (String) value.get("action"));
        params.putString("item_name", (String) value.get("label"));

        firebaseAnalytics.logEvent("select_content", params);
    }

    private void sendScreen(Context context, String screenName) {
        //send tracker
        int trackerResId = context.getResources().getIdentifier("global_tracker", "xml", context.getPackageName());
        if (trackerResId > 0) {

            //set tracking
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker = analytics.newTracker(trackerResId);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private HashMap<String, Object> getValuesForEvent(Context context, String translateKey, HashMap<String, String> value) {
        //return event key values.
        Object rawEntry = AppHelper.getMapFromXML(R.xml.trackingmap, context).get(translateKey);
        HashMap<String, Object> eventValues = new HashMap();

        // A missing key or an entry that is not a map yields an empty map, and entries whose keys
        // are not strings are dropped.
        if (rawEntry instanceof HashMap) {
            HashMap<Object, Object> eventMap = (HashMap<Object, Object>) rawEntry;

            for (Object eventKey : eventMap.keySet()) {

                if (eventKey instanceof String) {
                    eventValues.put((String) eventKey, eventMap.get(eventKey));
                }

            }
        }
        // Placeholder substitution runs on the raw XML values after they have been copied out of
        // the parsed map.
        eventValues = replaceTextInEvent(eventValues, value);

        return eventValues;
    }

    private HashMap<String, Object> replaceTextInEvent(HashMap<String, Object> eventValues, HashMap<String, String> params) {
        //replace text in event values
        String eventValue = null;
        String replaced = null;

        for (String eventKey : eventValues.keySet()) {
            eventValue = eventValues.get(eventKey).toString();

            // Each value gets at most one kind of placeholder replaced, checked in the order
            // #text, #article_headline, #article_url. For example, "Share #article_headline" with
            // article_headline="Foo" becomes "Share Foo", but in a value holding both #text and
            // #article_url only #text is replaced.
            if (eventValue.contains("#text")) {
                replaced = eventValue.replace("#text", params.get("text"));
                eventValues.put(eventKey, replaced);
            } else if (eventValue.contains("#article_headline")) {
                replaced = eventValue.replace("#article_headline", params.get("article_headline"));
                eventValues.put(eventKey, replaced);
            } else if (eventValue.contains("#article_url")) {
                replaced = eventValue.replace("#article_url", params.get("article_url"));
                eventValues.put(eventKey, replaced);
            } else {
                // Values without placeholders are stored back as their toString form.
                eventValues.put(eventKey, eventValue);
            }

        }

        return eventValues;

    }

    /**
     * Uses the same single-placeholder priority as replaceTextInEvent: #text first, then
     * #article_headline, then #article_url.
     */
    private String replaceTextInScreen(String screenName, HashMap<String, String> params) {
        //replace text in screenname

        if (screenName.contains("#text")) {
            screenName = screenName.replace("#text", params.get("text"));
        } else if (screenName.contains("#article_headline")) {
            screenName = screenName.replace("#article_headline", params.get("article_headline"));
        } else if (screenName.contains("#article_url")) {
            screenName = screenName.replace("#article_url", params.get("article_url"));
        }

        return screenName;

    }

    private HashMap<String, String> setDefaults(Context context, HashMap<String, String> keys) {
        //set event default values

        HashMap<String, Object> xmlMaps = AppHelper.getMapFromXML(R.xml.trackingdefaults, context);
        HashMap<String, Object> merged = new HashMap<>();

        // The defaults are read from the "defaults" entry of the trackingdefaults XML, and only
        // its string keys are copied.
        Object defaultsEntry = xmlMaps.get("defaults");

        if (defaultsEntry instanceof HashMap) {

            HashMap<Object, Object> defaultsMap = (HashMap<Object, Object>) defaultsEntry;

            for (Object defaultKey : defaultsMap.keySet()) {
                if (defaultKey instanceof String) {

                    merged.put((String) defaultKey, defaultsMap.get(defaultKey));

                }
            }
        }

        String value = null;

        for (String paramKey : keys.keySet()) {

            value = keys.get(paramKey);
            // Empty-string parameters are skipped so that they do not overwrite a default, while
            // null values are still put.
            if (value != null && value.equals("")) {
            } else {
                merged.put(paramKey, value);
            }

        }

        return keys;
    }

    /**
     * Returns silently on a null context. The caller supplies the category, action and label
     * directly, with no XML lookup or placeholder step. The int value goes into the Firebase
     * bundle, while the Google Analytics hit still carries 0.
     */
    public void trackEventNew(@Nullable Context context, @NonNull String category, @NonNull String action, @NonNull String label, int value) {
        if (context == null) {
            return;
        }

        int trackerResId = context.getResources().getIdentifier("global_tracker", "xml", context.getPackageName());
        // As in sendEvent, the Google Analytics hit is sent only when the global_tracker xml
        // resource exists; the Firebase event is logged either way.
        if (trackerResId > 0) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker = analytics.newTracker(trackerResId);

            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(0)
                            .build());

        }


        //send to FireAnalyticsManager (Firebase)

        Bundle params = new Bundle();
        params.putString("item_category", category);
        params.putString("item_id", action);
        params.putString("item_name", label);
        params.putInt("value", value);

        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        firebaseAnalytics.logEvent("select_content", params);

    }

}
