/*
 * Keeps the app's user settings in one private SharedPreferences file, whose name comes from a
 * string resource, and mirrors many of them in static fields so later reads can skip the file.
 * Some getters fill their cache once and then keep returning it (username, password hash,
 * editions, cache size, user permissions). Others reread the file on every call with a non-null
 * Context and refresh the field (ads, rating, analytics, auto-download flags). Setters that have a
 * cache write the file and the field together, and some also push the change out: to the analytics
 * SDKs, to TopicsManager, or to ContentService through a bound service connection that starts the
 * auto-download. setProperty routes a few generic keys to these typed setters before it stores the
 * raw string.
 */
package elnevo.interred.de.apppublishing.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.ContentService;
import elnevo.interred.de.apppublishing.ContentServiceInterface;
import elnevo.interred.de.apppublishing.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class UserConfigurationManager {


    /**
     * Preference keys. The strings are the names stored on disk, so renaming one leaves values
     * already saved under the old name unread.
     */
    private static final String LAST_LOCAL_EDITION = "pref_last_local_edition";
    private static final String PREFERRED_LOCAL_EDITION = "pref_local_edition";
    private static final String AUTO_DOWNLOAD_WIFI_ONLY = "auto_download_wifi_only";

    /**
     * Public, unlike the other keys, so code outside this class can refer to the cache size entry.
     */
    public static final String USER_CACHE_SIZE = "CACHE_SIZE_USER";


    private static final String SHOULD_SHOW_TARGETING = "TARGETING";
    private static final String THE_TARGET = "the_target";
    private static final String USER_ACCEPT_GDPR = "gdpr_acepted";
    private static final String USER_ACCESS_GROUPS = "user_access_groups";
    private static final String USER_LOGIN_ACCESS_GROUPS = "user_login_access_groups";
    private static final String USERNAME = "username";
    private static final String PASSWORDHASH = "password_hash";
    private static final String USER_VALID_LOGIN = "user_valid_login";
    private static final String AUTO_DOWNLOAD_ACTIVE = "auto_download_active";
    private static final String ANALYTICS_ENABLED = "analytics_enabled";
    private static final String RATING_DONE = "rating_done";
    private static final String SHOW_AD = "should_shown_ad";
    private static final String AUTODOWNLOAD_LAST_RUN = "autodownload_last_run";

    /**
     * In-memory caches shared by all callers in the process. For the strings, null means not
     * loaded yet. The sets are created lazily as TreeSets, which keeps their entries sorted and
     * free of duplicates.
     */
    private static Set<String> setUserPermissions;
    private static Set<String> setLoginPermissions;
    private static String strPasswordHash;
    private static String strUsername;
    private static String userLastLocalEdition;
    private static String userPreferredEdition;
    private static String userAgent;

    /**
     * -1 marks the cache size as not read yet; readUserCacheSize loads it on any call while this
     * is below zero.
     */
    private static int cacheSize = -1;

    private static boolean autoDownloadActive;
    private static boolean autoDownloadWifiOnly;
    private static boolean analyticsEnabled;
    /**
     * Holds whatever value setCurrentConnectionType was last given, and -1 until then. It is kept
     * only in memory and never written to the preferences file.
     */
    private static int CURRENT_CONNECTION_TYPE =-1;

    /**
     * Starts as true, the same default getShouldShowAd uses for a missing entry, so before any
     * read or write the field agrees with an empty file.
     */
    private static boolean shouldShowAd = true;
    private static boolean ratingHasBeenDone;

    /**
     * Set when the ContentService binding connects and cleared on disconnect; initAutoDownload
     * does nothing while it is null.
     */
    private static ContentServiceInterface mBinder;
    /**
     * One connection object reused by every bindService call in setAutoDownloadActive.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires ContentService to return a binder implementing
            // ContentServiceInterface, otherwise a ClassCastException is thrown. Auto-download
            // starts as soon as the connection is made, even when the network check in
            // setAutoDownloadActive was false.
            mBinder = (ContentServiceInterface) service;
            {
                try {
                    mBinder.startAutoDownload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the binder makes later initAutoDownload calls no-ops until the service
            // connects again.
            mBinder = null;
        }
    };

    /**
     * Returns defaultValue when the key is missing. A key written by setPropertySerializable comes
     * back as its Base64 text. A key holding a non-string value, such as the booleans the typed
     * setters write, makes getString throw ClassCastException.
     */
    public static String getProperty(Context context, String property, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        String strProperty = prefs.getString(property, defaultValue);
        return strProperty;
    }

    /**
     * Stores any key as a string, but first runs side effects for a few known keys. Values are
     * parsed with Boolean.parseBoolean, so anything other than a case-insensitive "true" counts as
     * false. Example: setProperty(ctx, "config_ad", "TRUE") stores SHOW_AD=true through
     * setShouldShowAd and also stores "config_ad"="TRUE" under its own key.
     */
    public static void setProperty(Context context, String strProperty, String strValue) {

        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if("epaper_auto_download".equals(strProperty)){
            setAutoDownloadActive(context,Boolean.parseBoolean(strValue));
        }
        if("config_ad".equals(strProperty)){
            setShouldShowAd(context,Boolean.parseBoolean(strValue));
        }

        // Recognised but without a side effect; the value is still stored as a plain string below.
        if("allow_push".equals(strProperty)){
            //NOP
        }
        if("allowedAnalyticsTracking".equals(strProperty)){
            setGoogleAnalytics(context,Boolean.parseBoolean(strValue));
        }

        // Both key spellings map to the same Wi-Fi-only flag.
        if("epaper_only_wlan".equals(strProperty) || "epaper_download_only_wlan".equals(strProperty)){
            setAutoDownloadWifiOnly(context,Boolean.parseBoolean(strValue));
        }
        if("epaper_delete_interval".equals(strProperty)){
            //NOP
        }
        // The raw string is stored under the caller's key in every case. It is separate from the
        // typed keys the setters above write.
        editor.putString(strProperty, strValue);
        editor.apply();
    }

    /**
     * Java-serializes the value and stores it as Base64 text. If serialization fails,
     * objectToString returns null and putString receives null, which SharedPreferences treats as
     * removing the key.
     */
    public static void setPropertySerializable(Context context, String property, Serializable oValue) {

        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String strValue = objectToString(oValue);
        editor.putString(property, strValue);
        editor.apply();
    }
    @Nullable
    public static Serializable getPropertySerializable(@Nullable Context context, @Nullable String property) {
        Serializable oValue = null;

        if(context != null && property != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            String strValue = prefs.getString(property, "");
            oValue = stringToObject(strValue);
        }
        return oValue;
    }

    /**
     * Serializes the object into memory and Base64-encodes the bytes. On an IOException, such as a
     * NotSerializableException from a field, it prints the stack trace and returns null.
     * Base64.DEFAULT inserts line breaks, which Base64.decode with the same flag accepts, so the
     * pair round-trips.
     */
    private static String objectToString(Serializable object){
        String result = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ObjectOutputStream objectOutput = new ObjectOutputStream(output);
            objectOutput.writeObject(object);
            objectOutput.close();
            result = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        }catch (IOException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses objectToString. I/O, class-not-found and cast failures all return null silently.
     * Base64.decode runs outside the try, so malformed Base64 throws IllegalArgumentException to
     * the caller.
     */
    private static Serializable stringToObject(String object){
        Serializable result = null;
        byte[] data = Base64.decode(object, Base64.DEFAULT);
        try {

            ObjectInputStream objectInput = new ObjectInputStream(new ByteArrayInputStream(data));
            result = (Serializable) objectInput.readObject();
        } catch (IOException e)         {
            /* NOP */
        } catch (ClassNotFoundException e) {
            /* NOP */
        }catch (ClassCastException e){
            /* NOP */
        }
        return result;
    }

    /**
     * Loads the preferred edition once. After the first call with a non-null Context, the cached
     * value is returned even if the file changes, and only savePrefferedLocalEdition updates it.
     * With a null Context before any load, it returns null.
     */
    public static String readPreferredEdition(Context context) {
        if (userPreferredEdition == null){
            if (context != null){
                SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
                userPreferredEdition = prefs.getString(PREFERRED_LOCAL_EDITION, "");
                if (userPreferredEdition.equals("")){

                    // The fallback result is non-null and is cached, so the file is not read again
                    // on later calls.
                    userPreferredEdition = setDefaultPreferredLocalEdition(context);
                }
            }
        }

        return userPreferredEdition;
    }

    private static String setDefaultPreferredLocalEdition(Context context) {
        return "";
    }


    /**
     * Two gates apply. The target_chooser boolean resource must be true, and SHOULD_SHOW_TARGETING
     * must not have been cleared by setTargetingDone. A missing entry counts as true, so targeting
     * shows until that call.
     */
    public static boolean shouldShowTargeting(Context context) {
        if(context.getResources().getBoolean(R.bool.target_chooser)) {
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            return preferences.getBoolean(SHOULD_SHOW_TARGETING, true);
        }else {
            return false;
        }
    }
    /**
     * Stored without a cache, so getTarget rereads the file each time. A null Context skips the
     * write.
     */
    public static void setTarget(Context context, String strTarget) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(THE_TARGET, strTarget);
            editor.apply();
        }
    }


    /**
     * Never null, because a literal default is passed; a null Context throws NullPointerException.
     */
    @NonNull
    public static String getTarget(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        return preferences.getString(THE_TARGET,"");
    }

    /**
     * Only ever writes false; no method in this class sets the flag back to true.
     */
    public static void setTargetingDone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOULD_SHOW_TARGETING, false);
        editor.apply();
    }

    /**
     * Skips both cache and file when the name equals the cached one. The cache updates even when
     * Context is null. The new name then lives only in memory, and a later call with a Context and
     * the same name will not write it either.
     */
    public static void setUsername(Context context, String strUsername) {
        if(UserConfigurationManager.strUsername == null || !UserConfigurationManager.strUsername.equals(strUsername)) {
            UserConfigurationManager.strUsername = strUsername;
            if(context != null) {
                SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(USERNAME, UserConfigurationManager.strUsername);
                editor.apply();
            }
        }
    }

    /**
     * The caller's api_key is itself the preference key, so each key has its own consent flag.
     * Returns false for a null Context or a key never marked.
     */
    public static boolean hasGdprAccepted(Context context, String api_key){
        if(context != null){
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            return preferences.getBoolean(api_key, false);
        }
        return false;
    }

    /**
     * Returns the stored text as it was given to setAutodownloadLastRun, or "" if never set.
     */
    @NonNull
    public static String autoDownloadLastRun(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        return preferences.getString(AUTODOWNLOAD_LAST_RUN,"");
    }

    /**
     * Overwrites the stored last-run text. There is no cache, so autoDownloadLastRun sees the
     * change on its next read.
     */
    public static void setAutodownloadLastRun(@NonNull Context context, @NonNull String strValue){
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AUTODOWNLOAD_LAST_RUN,strValue);
        editor.apply();
    }

    /**
     * Marks consent for this api_key, after which hasGdprAccepted returns true for the same key.
     */
    public static void setGdprAccepted(Context context, String api_key) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(api_key, true);
            editor.apply();
        }
    }


    /**
     * Reads the file only while the cache is null, and the default "" is cached too, so after the
     * first call the file is not consulted again. A null Context on that first call throws.
     */
    public static String getUsername(Context context) {
        if(UserConfigurationManager.strUsername == null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            strUsername = prefs.getString(USERNAME, "");
        }
        return strUsername;
    }

    /**
     * Uses the same change check as setUsername, but uses the Context unconditionally. A null
     * Context therefore throws after the cache has already been updated.
     */
    public static void setPasswordHash(Context context, String strPasswordHash) {
        if(UserConfigurationManager.strPasswordHash == null || !UserConfigurationManager.strPasswordHash.equals(strPasswordHash)) {
            UserConfigurationManager.strPasswordHash = strPasswordHash;

            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PASSWORDHASH, UserConfigurationManager.strPasswordHash);

            editor.apply();
        }
    }

    /**
     * Loads once, like getUsername, and returns "" when nothing was stored.
     */
    public static String getPasswordHash(Context context) {
        if(strPasswordHash == null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            strPasswordHash = prefs.getString(PASSWORDHASH, "");
        }
        return strPasswordHash;
    }

    /**
     * Replaces the cached set's contents rather than the set object, so a reference handed out
     * earlier by getUserPermissions sees the change. A null argument empties it, and an empty set
     * is then stored.
     */
    public static void setUserPermissions(Context context, Set<String> strUserPermissions) {
        if(setUserPermissions == null){
            setUserPermissions = new TreeSet<>();
        }
        setUserPermissions.clear();
        if(strUserPermissions != null) {
            setUserPermissions.addAll(strUserPermissions);
        }
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();


            editor.putStringSet(USER_ACCESS_GROUPS, setUserPermissions);

            editor.apply();
        }
    }

    /**
     * Returns the live cached set, not a copy, so callers that change it change the cache. The
     * file is read only while the cache is empty, so an empty cache triggers a reload on every
     * call. Stored entries are added to the cache, not swapped in for it.
     */
    public static Set<String> getUserPermissions(Context context) {
        if(setUserPermissions == null){
            setUserPermissions = new TreeSet<>();
        }
        if(setUserPermissions.size() == 0 && context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            Set<String> savedUserPermissions = prefs.getStringSet(USER_ACCESS_GROUPS, null);
            if(savedUserPermissions != null) {
                setUserPermissions.addAll(savedUserPermissions);
            }
        }
        return setUserPermissions;
    }

    /**
     * True when the onboarding_active resource switches onboarding off; otherwise true only after
     * setOnboardingStarted stored true.
     */
    public static boolean onboardingAllreadyStarted(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        return !context.getResources().getBoolean(R.bool.onboarding_active) || preferences.getBoolean("onboarding_started",false);
    }


    /**
     * Stores the flag under the literal key that onboardingAllreadyStarted reads. Passing false
     * makes onboarding count as not started again while the resource enables it.
     */
    public static void setOnboardingStarted(@NonNull Context context,boolean strValue){
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("onboarding_started",strValue);
            editor.apply();
        }
    }

    /**
     * Merges the stored login groups into the cached set on every call with a Context. It only
     * adds, so entries still cached stay even if the file no longer holds them. Example: cache
     * {a}, file {b} gives {a, b}, and the cache keeps both.
     */
    @NonNull
    public static Set<String> getLoginPermissions(@Nullable Context context)
    {
        if(setLoginPermissions == null){
            setLoginPermissions = new TreeSet<>();
        }
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            Set<String> savedLoginPermissions = prefs.getStringSet(USER_LOGIN_ACCESS_GROUPS, null);
            if(savedLoginPermissions != null) {
                setLoginPermissions.addAll(savedLoginPermissions);
            }
        }
        return setLoginPermissions;
    }

    /**
     * If the login cache is empty, it starts from a copy of the set that getUserPermissions
     * returns. Later additions to it do not change the user permissions.
     */
    public static void addLoginPermission(Context context, String...strLoginPermissions){
        if(setLoginPermissions == null) {
            setLoginPermissions = new TreeSet<>(UserConfigurationManager.getUserPermissions(context));
        }

        setLoginPermissions.addAll(Arrays.asList(strLoginPermissions));
        if(context != null) {
            // TopicsManager receives the whole merged cache before the preferences write.
            TopicsManager.getInstance(context).setLoginAccessGroupTopics(context,setLoginPermissions);
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Only the groups passed in this call are written, replacing the stored set, while the
            // cache and the topics get the merged set. Example: cache null, user permissions {u},
            // call with b: the cache becomes {b, u}, topics get {b, u}, and the file holds {b}.
            Set<String> saveSet = new TreeSet<>(Arrays.asList(strLoginPermissions));
            editor.putStringSet(USER_LOGIN_ACCESS_GROUPS, saveSet);
            editor.apply();
        }
    }
    /**
     * Builds a new set on each call, so changing the result leaves both caches untouched. With a
     * Context, the login read merges stored login groups into its cache first.
     */
    public static Set<String> getAllUserAccessGroups(Context context){
        Set<String> allUserAccessGroups = new TreeSet<>();
        allUserAccessGroups.addAll(UserConfigurationManager.getLoginPermissions(context));
        allUserAccessGroups.addAll(UserConfigurationManager.getUserPermissions(context));
        return allUserAccessGroups;
    }



    /**
     * Read from the file every time, with no cache. Returns false for a null Context or a missing
     * entry.
     */
    public static boolean hasValidLogin(@Nullable Context context){
        boolean hasValidLogin = false;
        if(context != null) {

            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            hasValidLogin = preferences.getBoolean(USER_VALID_LOGIN, false);
        }
        return hasValidLogin;
    }

    /**
     * TopicsManager hears about the change before it is stored; with a null Context neither
     * happens.
     */
    public static void setValidLogin(@Nullable Context context, boolean login){
        if(context != null) {
            TopicsManager.getInstance(context).setLoggedInTopics(context,login);
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(USER_VALID_LOGIN, login);

            editor.apply();
        }
    }

    /**
     * Removes from the cache every group currently stored under USER_LOGIN_ACCESS_GROUPS, then
     * stores what remains under that key. Example: cache {a, u}, file {a}: the cache and the file
     * both become {u}.
     */
    public static void removeLoginPermission(@Nullable Context context) {
        if(setLoginPermissions == null) {
            // getLoginPermissions creates and fills the cache itself, so this assignment stores
            // the same set it already set.
            setLoginPermissions = UserConfigurationManager.getLoginPermissions(context);
        }

        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            Set<String> savedLoginGroups = preferences.getStringSet(UserConfigurationManager.USER_LOGIN_ACCESS_GROUPS, null);
            // With nothing stored, neither the cache, the topics nor the file change.
            if(savedLoginGroups != null) {
                setLoginPermissions.removeAll(savedLoginGroups);
                TopicsManager.getInstance(context).setLoginAccessGroupTopics(context, setLoginPermissions);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet(UserConfigurationManager.USER_LOGIN_ACCESS_GROUPS, setLoginPermissions);
                editor.apply();
            }
        }
    }

    /**
     * Adds to the cached set, then rewrites the file through setUserPermissions. The copy is
     * needed because setUserPermissions clears its target before adding. Passing the cache itself
     * would empty it, and an empty set would be stored.
     */
    public static void addUserPermission(Context ctx, String...strUserPermissions){
        if(setUserPermissions == null) {
            // Called only for its side effect of creating and loading the cache.
            UserConfigurationManager.getUserPermissions(ctx);
        }
        if(setUserPermissions != null) {
            setUserPermissions.addAll(Arrays.asList(strUserPermissions));
        }
        UserConfigurationManager.setUserPermissions(ctx, new TreeSet<>(UserConfigurationManager.setUserPermissions));
    }


    /**
     * Uses the same copy-then-store pattern as addUserPermission. Names not present in the set are
     * ignored.
     */
    public static void removeUserPermission(Context context, String...strUserPermissions) {
        if(setUserPermissions == null) {
            UserConfigurationManager.getUserPermissions(context);
        }

        if(setUserPermissions != null) {
            setUserPermissions.removeAll(Arrays.asList(strUserPermissions));
        }
        UserConfigurationManager.setUserPermissions(context, new TreeSet<>(setUserPermissions));
    }

    /**
     * Joins app name, version name, device model and OS release with slashes, for example
     * "AppName/1.0/Model/13", and caches the result for getUserAgent. A failed package lookup
     * leaves the version empty, giving "AppName//Model/13".
     */
    public static void buildStaticUserAgent(Context context) {
        String strUserAgent = "";

        String strAppName = context.getResources().getString(R.string.app_name);
        String strAppVesion = "";
        String strDeviceModel = Build.MODEL;
        String strOSVersion = Build.VERSION.RELEASE;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo != null) {
            strAppVesion = pInfo.versionName;
        }

        strUserAgent += strAppName;
        strUserAgent += "/";
        strUserAgent += strAppVesion;
        strUserAgent += "/";
        strUserAgent += strDeviceModel;
        strUserAgent += "/";
        strUserAgent += strOSVersion;

        userAgent = strUserAgent;

    }

    /**
     * Until buildStaticUserAgent has run, falls back to the http.agent system property, which may
     * itself be null.
     */
    public static String getUserAgent(){
        if(userAgent == null){
            return System.getProperty("http.agent");
        }
        return userAgent;
    }

    /**
     * Memory only, so the value returns to -1 when the process restarts.
     */
    public static int getCurrentConnectionType(){
        return CURRENT_CONNECTION_TYPE;
    }

    public static void setCurrentConnectionType(int strValue){
        CURRENT_CONNECTION_TYPE = strValue;
    }

    /**
     * Warms the caches by calling the readers for their side effects and discards the results. On
     * a first run readUserCacheSize also stores its default of 25. Reading the analytics flag
     * refreshes only the field; the SDK opt-out state changes only in setGoogleAnalytics.
     */
    public static void initAll(Context context) {
        String strRes;
        strRes = UserConfigurationManager.readLastLocalEdition(context);
        strRes = UserConfigurationManager.readPreferredEdition(context);
        int iRes = UserConfigurationManager.readUserCacheSize(context);

        boolean bRes;
        bRes = UserConfigurationManager.getGoogleAnalyticsActive(context);

        bRes = UserConfigurationManager.getAutoDownloadActive(context);

        bRes = UserConfigurationManager.getAutoDownloadWifiOnly(context);
    }
    /**
     * Same logic and the same cache as readPreferredEdition, so both always return the same value.
     */
    public static String getEpaperLocalEdition(Context context) {
        if (userPreferredEdition == null){
            if (context != null){
                SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
                userPreferredEdition = prefs.getString(PREFERRED_LOCAL_EDITION, "");
                if (userPreferredEdition.equals("")){

                    userPreferredEdition = setDefaultPreferredLocalEdition(context);
                }
            }
        }

        return userPreferredEdition;
    }

    /**
     * Cached after the first call with a Context, and later calls return it without rereading.
     * Null while nothing has been loaded or saved.
     */
    public static String readLastLocalEdition(Context context) {
        if (userLastLocalEdition == null){
            if (context != null){
                SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
                userLastLocalEdition = prefs.getString(LAST_LOCAL_EDITION, "");
            }
        }

        return userLastLocalEdition;
    }

    /**
     * Updates the cache together with the file, which keeps the load-once readers current. apply
     * and then commit both run, and commit blocks the calling thread until the write finishes.
     */
    public static void savePrefferedLocalEdition(Context context, String strPreferedEdition){
        if (context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PREFERRED_LOCAL_EDITION, strPreferedEdition);
            userPreferredEdition = strPreferedEdition;
            editor.apply();
            editor.commit();
        }
    }

    public static void saveEpaperLocalEdition(Context context, String strDefaultLocalEditon) {

    }

    /**
     * Same pattern for the last edition, so readLastLocalEdition then returns this value without a
     * file read.
     */
    public static void saveLastLocalEdition(Context context, String strLastEdition){
        if (context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(LAST_LOCAL_EDITION, strLastEdition);
            userLastLocalEdition = strLastEdition;
            editor.apply();
            editor.commit();
        }
    }


    /**
     * Lazy load with a default. A missing entry reads as -1, becomes 25 and is written back, so
     * later reads find it. A stored 40 is cached and returned. A stored negative other than -1,
     * such as -5, is returned but stays below zero, so every call rereads it.
     */
    public static int readUserCacheSize(Context context) {
        if(cacheSize < 0) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(context.getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            cacheSize = prefs.getInt(USER_CACHE_SIZE, -1);
            if(cacheSize == -1){
                cacheSize = 25;
                saveUserCacheSize(context.getApplicationContext(),cacheSize);
            }
        }
        return cacheSize;

    }
    /**
     * Uses the application context's preferences. A null Context skips both the write and the
     * cache update.
     */
    public static void saveUserCacheSize(Context context, int iCacheSize){
        if (context != null){
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putInt(USER_CACHE_SIZE, iCacheSize);
            cacheSize = iCacheSize;
            editor.apply();
            editor.commit();
        }
    }


    /**
     * Writes the file and the field together; a null Context leaves both untouched.
     */
    public static void setRatingHasBeenDone(Context context, boolean ratingHasBeenDone) {
        if(context != null) {
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putBoolean(RATING_DONE, ratingHasBeenDone);
            UserConfigurationManager.ratingHasBeenDone = ratingHasBeenDone;
            editor.apply();
            editor.commit();
        }
    }
    /**
     * Rereads on every call with a Context, so writes to RATING_DONE from anywhere are seen. With
     * null it returns the last cached value, false at start.
     */
    public static boolean getRatingHasBeenDone(Context context){
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            ratingHasBeenDone = sharedPref.getBoolean(RATING_DONE, false);
        }
        return ratingHasBeenDone;
    }

    /**
     * Also reached from setProperty with the "config_ad" key.
     */
    public static void setShouldShowAd(Context context, boolean shouldShowAd) {
        if(context != null) {
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putBoolean(SHOW_AD, shouldShowAd);
            UserConfigurationManager.shouldShowAd = shouldShowAd;
            editor.apply();
            editor.commit();
        }
    }

    /**
     * A missing entry means true, matching the field's initial value.
     */
    public static boolean getShouldShowAd(Context context) {
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            shouldShowAd = sharedPref.getBoolean(SHOW_AD, true);
        }
        return shouldShowAd;
    }
    /**
     * Stores the flag and binds ContentService on every call, whichever value is passed, and the
     * shared connection starts auto-download once connected. If the network is online and a binder
     * from an earlier binding is already held, auto-download also starts right away. The editor is
     * applied after these steps.
     */
    public static void setAutoDownloadActive(Context context, boolean autoDownloadActive) {
        if(context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putBoolean(AUTO_DOWNLOAD_ACTIVE, autoDownloadActive);
            UserConfigurationManager.autoDownloadActive = autoDownloadActive;
            Intent intent = new Intent(context, ContentService.class);
            context.bindService(intent, UserConfigurationManager.mServiceConnection, Context.BIND_AUTO_CREATE);
            if(AppUtils.isNetworkOnline(context)) {
                initAutoDownload();
            }
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Works only when a binding has already connected. A RemoteException is printed and swallowed.
     */
    private static void initAutoDownload() {
        if(mBinder != null){
            try {
                mBinder.startAutoDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing entry means false, so auto-download stays off until it is enabled.
     */
    public static boolean getAutoDownloadActive(Context context) {
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            autoDownloadActive = sharedPref.getBoolean(AUTO_DOWNLOAD_ACTIVE, false);
        }
        return autoDownloadActive;
    }

    /**
     * The flag is stored before the analytics SDKs are told. The opt-out call receives the inverse.
     */
    public static void setGoogleAnalytics(Context context, boolean bAnalyticsEnabled) {
        if(context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putBoolean(ANALYTICS_ENABLED, bAnalyticsEnabled);
            analyticsEnabled = bAnalyticsEnabled;
            editor.apply();
            editor.commit();
            GoogleAnalytics.getInstance(context).setAppOptOut(!bAnalyticsEnabled);
            // Firebase collection follows the flag directly, so both SDKs either collect or stop
            // together.
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(bAnalyticsEnabled);
        }
    }

    /**
     * A missing entry means true, so analytics count as enabled until turned off. Only the field
     * is refreshed here; the SDKs are not told.
     */
    public static boolean getGoogleAnalyticsActive(Context context) {
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            analyticsEnabled = sharedPref.getBoolean(ANALYTICS_ENABLED, true);
        }
        return analyticsEnabled;
    }

    /**
     * A missing entry means false. The file is read on every call with a Context; the null case
     * returns the last value seen.
     */
    public static boolean getAutoDownloadWifiOnly(@Nullable Context context) {
        if (context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);
            autoDownloadWifiOnly = sharedPref.getBoolean(AUTO_DOWNLOAD_WIFI_ONLY, false);
        }

        return autoDownloadWifiOnly;
    }


    /**
     * Reached from setProperty under either Wi-Fi key. It only stores the flag and does not bind
     * or start the service.
     */
    public static void setAutoDownloadWifiOnly(@Nullable Context context, boolean bAutoDownloadWifiOnly){
        if(context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_file_name), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putBoolean(AUTO_DOWNLOAD_WIFI_ONLY, bAutoDownloadWifiOnly);
            autoDownloadWifiOnly = bAutoDownloadWifiOnly;
            editor.apply();
            editor.commit();
        }
    }
}
