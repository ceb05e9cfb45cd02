/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in step with app state:
 * platform, OS version, download region, purchases, access groups, login state and month of last
 * use. Each method reads the prior state from the "topicsPreferences" file and diffs it against
 * the new state to build a subscribe set and an unsubscribe set. It hands these to subscribe and
 * unsubscribe, which sanitize names and record subscriptions under "savedSubs", so repeated
 * requests make no Firebase calls. The purchase, login-group and login methods then call
 * updateVariousTopics to refresh the derived summary topics.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.PurchaseRefactored;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class does all the stuff related to subscribing/un-/ re-subscribing to ALL Firebase-Topics
 * We are using Preferences to save subscriptions and only subscribe/unsubscribe when there the given state is not equal
 * the previous persisted state.
 * All methods are checking for whether the given app decided to use this Manager which is the "topics_enabled" bool resource*/
public class TopicsManager {
    /**
     * Single shared instance, created lazily. Its activation flag is fixed when it is first built.
     */
    private static TopicsManager instance;
    private boolean topicsActivated = false;

    private TopicsManager() {
    }

    /**
     * The topics_enabled resource is read only on the first call. If that call passes a null
     * Context, the flag stays false for the life of the process, even when later calls pass a
     * Context.
     */
    @NonNull
    public static TopicsManager getInstance(@Nullable Context ctx) {
        if (instance == null) {
            instance = new TopicsManager();
            if(ctx != null && ctx.getResources().getBoolean(R.bool.topics_enabled)) instance.topicsActivated = true;
        }

        return instance;
    }

    /**
     * Subscribes the baseline topics: platform, all devices, device model and, when a preferred
     * edition is stored, its autodownload region topic. These go through subscribe, so they are
     * recorded in savedSubs.
     */
    public void initializeInitialTopics(@Nullable Context ctx) {
        if(!topicsActivated || ctx == null) return;

        SharedPreferences.Editor editor = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE).edit();

        String preferredEdition = UserConfigurationManager.readPreferredEdition(ctx);

        Set<String> topicList = new HashSet<>();
        topicList.add("android");
        topicList.add("allDevices");

        if(!preferredEdition.equals(""))
        {
            topicList.add("autodownloadRegion_" + preferredEdition);
            // This uses the same editor as the firstRun write below, so both values are saved by
            // that single apply.
            editor.putString("autodownloadRegion", preferredEdition);
        }

        topicList.add("device_" + Build.MODEL);
        editor.putBoolean("firstRun", false).apply();

        subscribe(ctx, topicList);
    }

    /**
     * Moves the android_<release> topic when the release changes. For example, stored "9" and
     * running "10" unsubscribes android_9 and subscribes android_10. An unchanged release makes no
     * calls, and the first run only subscribes.
     */
    public void updateOSVersion(@Nullable Context ctx) {
        if(!topicsActivated || ctx == null) return;
        Set<String> subList = new HashSet<>(),
                unsubList = new HashSet<>();

        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);

        //We are saving the running OS-Version so when it changes, we can do the correct re-subscription
        String savedVersion = sp.getString("osVersion", ""),
                currentVersion = Build.VERSION.RELEASE;

        //Just initialize the preference
        if (savedVersion.equals("")) {
            sp.edit().putString("osVersion", currentVersion).apply();

            subList.add("android_" + currentVersion);
            subList.add("android_" + currentVersion);
        } else if (!savedVersion.equals(currentVersion)) {
            unsubList.add("android_" + savedVersion);
            subList.add("android_" + currentVersion);
            unsubList.add("android_" + savedVersion);
            subList.add("android_" + currentVersion);

            //In the end, we save the new OS-Version
            sp.edit().putString("osVersion", currentVersion).apply();
        }

        if(!subList.isEmpty()) subscribe(ctx, subList);
        if(!unsubList.isEmpty()) unsubscribe(ctx, unsubList);
    }

    /**
     * A null or empty region returns without any change.
     */
    public void updateAutodownloadRegion(@Nullable Context ctx, @Nullable String saveDataRegion) {
        if(!topicsActivated || ctx == null || saveDataRegion==null || saveDataRegion.equals("")) return;

        final String EXCLUSION_PATTERN = "[^a-zA-Z0-9-_.~%]";
        // The region is sanitized before comparing and storing, so the stored value matches the
        // subscribed topic. For example, "North West" becomes "North_West".
        saveDataRegion = saveDataRegion.replaceAll(EXCLUSION_PATTERN,"_");

        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
        String savedDataRegion = sp.getString("autodownloadRegion", "");

        if(savedDataRegion.equals(""))//writing initially to the pref
        {
            // These calls go straight to FirebaseMessaging instead of through subscribe or
            // unsubscribe, so region topics set here are not recorded in savedSubs.
            FirebaseMessaging.getInstance().subscribeToTopic("autodownloadRegion_" + saveDataRegion);
            sp.edit().putString("autodownloadRegion", saveDataRegion).apply();
        }
        else if (!saveDataRegion.equals(savedDataRegion)) {
            FirebaseMessaging m = FirebaseMessaging.getInstance();
            // The new region is subscribed before the old one is dropped.
            m.subscribeToTopic("autodownloadRegion_" + saveDataRegion);
            m.unsubscribeFromTopic("autodownloadRegion_" + savedDataRegion);
            sp.edit().putString("autodownloadRegion", saveDataRegion).apply();
        }
    }

    /**
     * Diffs purchase ids and their access groups against the sets stored by the previous call.
     * purchases is taken as the full current set, so any stored id missing from it is treated as
     * expired.
     */
    public void updateAllPurchaseTopics(@Nullable Context ctx, @Nullable Set<PurchaseRefactored> purchases) {
        if(!topicsActivated || ctx == null || purchases==null) return;

        //Initializing & Reading saved Values saved in SharedPreferences
        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);

        // Copies are taken because the set returned by getStringSet must not be modified. The
        // copies are edited and written back at the end.
        Set<String> previousActivePurchases = new HashSet<>(sp.getStringSet("activePurchases", new HashSet<String>())),
                previousInactivePurchases = new HashSet<>(sp.getStringSet("inactivePurchases", new HashSet<String>()));

        Set<String> subList = new HashSet<>(),
                unsubList = new HashSet<>();

        Set<String> currentActivePurchases = new HashSet<>();
        for(PurchaseRefactored purchase : purchases) currentActivePurchases.add(purchase.getId());

        //Start to search for expired purchases by checking the previous state of purchases
        Set<String> expiredPurchases = new HashSet<>();
        // Expired ids are collected first and moved in a second loop, because removing from
        // previousActivePurchases while iterating it would throw ConcurrentModificationException.
        // For example, with stored {a, b} and current {b, c}, a moves to inactive, purchase_a is
        // dropped and expiredPurchase_a is added.
        for (String previousPurchase : previousActivePurchases) {
            if (!currentActivePurchases.contains(previousPurchase)) expiredPurchases.add(previousPurchase);
        }
        for (String expiredPurchase : expiredPurchases) {
            previousActivePurchases.remove(expiredPurchase);
            previousInactivePurchases.add(expiredPurchase);
            unsubList.add("purchase_" + expiredPurchase);
            subList.add("expiredPurchase_" + expiredPurchase);
        }

        // In the same example, c is new, so purchase_c is subscribed; had c been inactive before,
        // expiredPurchase_c would also be dropped. After both loops, previousActivePurchases
        // equals the current ids.
        for (String activePurchase : currentActivePurchases) {
            if (!previousActivePurchases.contains(activePurchase)) {
                previousActivePurchases.add(activePurchase);
                subList.add("purchase_" + activePurchase);

                if(previousInactivePurchases.contains(activePurchase)) {
                    previousInactivePurchases.remove(activePurchase);
                    unsubList.add("expiredPurchase_" + activePurchase);
                }
            }
        }

        Set<String> currentActiveAccessGroups = new HashSet<>(),
                previousActiveAccessGroups = new HashSet<>(sp.getStringSet("activePurchaseAccessGroupIds", new HashSet<String>())),
                previousInactiveAccessGroups = new HashSet<>(sp.getStringSet("inactivePurchaseAccessGroupIds", new HashSet<String>()));

        // Access groups of all current purchases are merged, so a group shared by two purchases
        // stays active while either purchase remains.
        for (PurchaseRefactored purchase : purchases) { currentActiveAccessGroups.addAll(purchase.getAccessGroups()); }

        // The expired set is reused for groups, so it must be cleared of purchase ids first.
        expiredPurchases.clear();
        for (String previousAccessGroup : previousActiveAccessGroups) {
            if (!currentActiveAccessGroups.contains(previousAccessGroup)) expiredPurchases.add(previousAccessGroup);
        }

        for (String expiredPurchase : expiredPurchases) {
            previousActiveAccessGroups.remove(expiredPurchase);
            previousInactiveAccessGroups.add(expiredPurchase);

            unsubList.add("purchaseAccessGroup_" + expiredPurchase);
            subList.add("expiredPurchaseAccessGroup_" + expiredPurchase);
        }

        // Unlike the purchase loop, this queues expiredPurchaseAccessGroup_ for every newly active
        // group. unsubscribe ignores topics not in savedSubs, so the call has no effect when the
        // group never expired.
        for (String activeAccessGroup : currentActiveAccessGroups) {
            if (!previousActiveAccessGroups.contains(activeAccessGroup)) {
                previousActiveAccessGroups.add(activeAccessGroup);

                subList.add("purchaseAccessGroup_" + activeAccessGroup);
                unsubList.add("expiredPurchaseAccessGroup_" + activeAccessGroup);
                previousInactiveAccessGroups.remove(activeAccessGroup);
            }
        }

        // With no active purchase, hadInAppPurchase follows whether any purchase ever expired.
        // With an active purchase, hasActivePurchases takes its place.
        if (previousActivePurchases.isEmpty()) // No active purchases
        {
            unsubList.add("hasActivePurchases");

            // Was Inapp before
            if (previousInactivePurchases.size() > 0) {
                subList.add("hadInAppPurchase");
            } else // Wasn´t ever inapp
            {
                unsubList.add("hadInAppPurchase");
            }
        }
        else // Got active purchases
        {
            subList.add("hasActivePurchases");
            unsubList.add("hadInAppPurchase");
        }

        subscribe(ctx, subList);
        unsubscribe(ctx, unsubList);

        // The freshly computed sets are passed in because they are only persisted below; passing
        // null would make it read the old stored sets. The login arguments are null, so the login
        // state comes from preferences.
        updateVariousTopics(ctx, previousActivePurchases, previousInactivePurchases, null, null, null);

        sp.edit().putStringSet("activePurchaseAccessGroupIds", previousActiveAccessGroups)
                .putStringSet("inactivePurchaseAccessGroupIds", previousInactiveAccessGroups)
                .putStringSet("activePurchases", previousActivePurchases)
                .putStringSet("inactivePurchases", previousInactivePurchases)
                .apply();
    }

    /**
     * Derives the summary topics. hasNeverBeenPayingUser is subscribed only when the user is not
     * logged in and has no expired login groups and no purchases, active or inactive; otherwise it
     * is dropped. One of noAccessGroups and hasAccessGroups is subscribed and the other dropped.
     */
    private void updateVariousTopics(Context ctx, @Nullable Set<String> activePurchases, @Nullable Set<String> inactivePurchases,
                                     @Nullable Boolean isLoggedIn, @Nullable Set<String> previouslyLoggedInGroups, @Nullable Set<String> currentLoggedInGroups)
    {
        if(!topicsActivated) return;
        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);

        // If either purchase set is null, both are reloaded from preferences.
        if(activePurchases == null || inactivePurchases == null)
        {
            activePurchases = new HashSet<>(sp.getStringSet("activePurchases", new HashSet<String>()));
            inactivePurchases = new HashSet<>(sp.getStringSet("inactivePurchases", new HashSet<String>()));
        }

        // If any login argument is null, all three are reloaded together, so a caller must pass
        // all three for any of them to be used.
        if(isLoggedIn == null || previouslyLoggedInGroups == null || currentLoggedInGroups == null)
        {
            isLoggedIn = sp.getBoolean("isLoggedIn", false);
            previouslyLoggedInGroups = new HashSet<>(sp.getStringSet("inactiveLoginAccessGroups", new HashSet<String>()));
            currentLoggedInGroups = new HashSet<>(sp.getStringSet("activeLoginAccessGroups", new HashSet<String>()));
        }

        Set<String> subList = new HashSet<>();
        Set<String> unsubList = new HashSet<>();

        if (!isLoggedIn && previouslyLoggedInGroups.isEmpty() && activePurchases.isEmpty() && inactivePurchases.isEmpty()) {
            subList.add("hasNeverBeenPayingUser");
        } else {
            unsubList.add("hasNeverBeenPayingUser");
        }

        // Purchase access groups are not consulted here; only active purchase ids and active login
        // groups decide.
        if (activePurchases.isEmpty() && currentLoggedInGroups.isEmpty()) {
            subList.add("noAccessGroups");
            unsubList.add("hasAccessGroups");
        } else {
            subList.add("hasAccessGroups");
            unsubList.add("noAccessGroups");
        }
        subscribe(ctx, subList);
        unsubscribe(ctx, unsubList);
    }

    /*Login-accessgroups are tracked separately from purchase-accessgroups*/
    void setLoginAccessGroupTopics(@Nullable Context ctx, @NonNull Set<String> accessGroupIds) {
        // Replaces the stored active login groups with accessGroupIds. For example, with stored
        // {g1, g2} and new {g2, g3}, g1 moves to inactive, loginAccessGroup_g1 is dropped and
        // expiredLoginAccessGroup_g1 is added, while g2 and g3 are queued as active.
        if(!topicsActivated || ctx == null) return;
        Set<String> subList = new HashSet<>();
        Set<String> unsubList = new HashSet<>();

        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
        Set<String> currentLoginAccessgroups = new HashSet<>(sp.getStringSet("activeLoginAccessGroups", new HashSet<String>())),
                previousLoginAccessgroups = new HashSet<>(sp.getStringSet("inactiveLoginAccessGroups", new HashSet<String>()));

        // This is the state last saved by setLoggedInTopics. When it is false, expiredLoginRights
        // is left untouched below.
        boolean isLoggedIn = sp.getBoolean("isLoggedIn",false);

        Set<String> changedItems = new HashSet<>();

        //remove unused ids
        for (String id : currentLoginAccessgroups) {
            if (!accessGroupIds.contains(id)) {
                unsubList.add("loginAccessGroup_" + id);
                subList.add("expiredLoginAccessGroup_" + id);
                previousLoginAccessgroups.add(id);
                changedItems.add(id);
            }
        }
        // Removal happens after the loop to avoid ConcurrentModificationException on the set being
        // iterated.
        for (String id : changedItems) currentLoginAccessgroups.remove(id);

        //add new ids
        for (String id : accessGroupIds) {
            // Every passed id is queued, not only new ones. subscribe skips topics already in
            // savedSubs, so a repeated call makes no Firebase calls for them.
            currentLoginAccessgroups.add(id);
            subList.add("loginAccessGroup_" + id);
            unsubList.add("expiredLoginAccessGroup_" + id);
            previousLoginAccessgroups.remove(id);
        }

        //remove or add login based topics based on login and accessgroups
        if(isLoggedIn && currentLoginAccessgroups.isEmpty())
            subList.add("expiredLoginRights");
        else if(isLoggedIn && !currentLoginAccessgroups.isEmpty())
            unsubList.add("expiredLoginRights");

        subscribe(ctx, subList);
        unsubscribe(ctx, unsubList);

        // The fresh login sets are passed because they are only saved below; the purchase sets
        // come from preferences.
        updateVariousTopics(ctx, null, null, isLoggedIn, previousLoginAccessgroups, currentLoginAccessgroups);

        sp.edit().putStringSet("activeLoginAccessGroups",currentLoginAccessgroups)
                .putStringSet("inactiveLoginAccessGroups",previousLoginAccessgroups)
                .apply();
    }

    /**
     * On a state change, logging in subscribes loggedIn and drops loggedOut, wasLoggedIn and
     * expiredLoginRights. Logging out subscribes loggedOut and wasLoggedIn and drops loggedIn.
     */
    void setLoggedInTopics(@Nullable Context ctx, boolean isLoggedIn) {
        if(!topicsActivated || ctx == null) return;
        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
        boolean previouslyLoggedIn = sp.getBoolean("isLoggedIn",false);
        Set<String> subList = new HashSet<>(),
                unsubList = new HashSet<>();

        //state changed
        if (previouslyLoggedIn != isLoggedIn) {
            if (isLoggedIn) {
                subList.add("loggedIn");

                unsubList.add("loggedOut");
                unsubList.add("expiredLoginRights");
                unsubList.add("wasLoggedIn");
            } else {
                subList.add("loggedOut");

                unsubList.add("loggedIn");
                subList.add("wasLoggedIn");
            }
        }
        //state was not changed
        else {
            // While logged out, loggedOut is requested again on each call, which is a no-op once
            // it is in savedSubs. A first call with false lands here because the stored default is
            // false.
            if (!isLoggedIn) subList.add("loggedOut");
        }
        subscribe(ctx, subList);
        unsubscribe(ctx, unsubList);

        updateVariousTopics(ctx, null, null, isLoggedIn, null, null);

        sp.edit().putBoolean("isLoggedIn",isLoggedIn).apply();
    }

    /*This saves the year and month of the last usage of the App as a topic
    *
    * The algorithm is pretty much the same as in updateOSVersion()*/
    public void setTopicForLastUsage(@Nullable Context ctx) {
        if(!topicsActivated || ctx == null) return;

        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
        // The topic suffix is a two-digit year, an underscore and a two-digit month, so it changes
        // at most once a month.
        String currentDate = new SimpleDateFormat ("yy_MM", Locale.GERMANY).format(Calendar.getInstance(Locale.GERMANY).getTime()),
                savedDate = sp.getString("currentDate", "");

        if(savedDate.equals(""))//writing initially to the pref
        {
            sp.edit().putString("currentDate", currentDate).apply();
            // As in updateAutodownloadRegion, direct Firebase calls keep lastUsed_ topics out of
            // savedSubs.
            FirebaseMessaging.getInstance().subscribeToTopic("lastUsed_" + currentDate);
        }
        else if (!savedDate.equals(currentDate)) {
            //Keep track of the previously used dates
            Set<String> topicList = new HashSet<>(sp.getStringSet("oldDatesSet", new HashSet<String>()));
            // Each month left behind is added to oldDatesSet, which this method only stores.
            topicList.add(savedDate);

            FirebaseMessaging m = FirebaseMessaging.getInstance();
            m.subscribeToTopic("lastUsed_" + currentDate);
            m.unsubscribeFromTopic("lastUsed_" + savedDate);

            sp.edit().putString("currentDate", currentDate).putStringSet("oldDatesSet", topicList).apply();
        }
    }

    /**
     * Subscribes each sanitized topic not yet in savedSubs, records it there and removes it from
     * savedUnsubs. A null or empty set does nothing.
     */
    private void subscribe(Context ctx, Set<String> subList) {
        if(!topicsActivated) return;
        boolean valueChanged = false;
        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);
        Set<String>
                savedSubList = new HashSet<>(sp.getStringSet("savedSubs", new HashSet<String>())),
                savedUnsubList = new HashSet<>(sp.getStringSet("savedUnsubs", new HashSet<String>()));

        if(subList != null && !subList.isEmpty())
        {
            FirebaseMessaging m = FirebaseMessaging.getInstance();

            for (String firebaseTopic : subList) {
                // Characters outside letters, digits and the few allowed symbols become
                // underscores, so "device_A B" becomes "device_A_B". The sanitized name is both
                // sent and recorded.
                String sanitizedFirebaseTopic = firebaseTopic.replaceAll("[^a-zA-Z0-9-_.~%]","_");

                if (!savedSubList.contains(sanitizedFirebaseTopic)) {
                    valueChanged = true;
                    savedSubList.add(sanitizedFirebaseTopic);
                    m.subscribeToTopic(sanitizedFirebaseTopic);
                    savedUnsubList.remove(sanitizedFirebaseTopic);
                }
            }
            // Preferences are written only when at least one topic was new.
            if(valueChanged) sp.edit().putStringSet("savedSubs", savedSubList).putStringSet("savedUnsubs", savedUnsubList).apply();
        }
    }

    /**
     * Unsubscribes only topics recorded in savedSubs and moves them to savedUnsubs. Topics
     * subscribed only through direct FirebaseMessaging calls are ignored here.
     */
    private void unsubscribe(Context ctx, Set<String> unsubList) {
        if(!topicsActivated) return;
        boolean valueChanged = false;
        SharedPreferences sp = ctx.getSharedPreferences("topicsPreferences", Context.MODE_PRIVATE);

        Set<String>
                savedUnsubList = new HashSet<>(sp.getStringSet("savedUnsubs", new HashSet<String>())),
                savedSubList = new HashSet<>(sp.getStringSet("savedSubs", new HashSet<String>()));

        if(unsubList != null)
        {
            FirebaseMessaging m = FirebaseMessaging.getInstance();

            for (String firebaseTopic : unsubList) {
                String sanitizedFirebaseTopic = firebaseTopic.replaceAll("[^a-zA-Z0-9-_.~%]","_");

                if (savedSubList.contains(sanitizedFirebaseTopic)) {
                    valueChanged = true;
                    savedUnsubList.add(sanitizedFirebaseTopic);
                    savedSubList.remove(sanitizedFirebaseTopic);
                    m.unsubscribeFromTopic(sanitizedFirebaseTopic);
                }
            }

            if(valueChanged) sp.edit().putStringSet("savedUnsubs", savedUnsubList).putStringSet("savedSubs", savedSubList).apply();
        }
    }
}
