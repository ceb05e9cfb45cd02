/*
 * Runs the app's launch screen: it sets up crash reporting, the analytics opt-out, remote config
 * and the PDF library, moves a login and stored PDFs out of older storage formats, reschedules a
 * daily auto-download alarm and purges offline issues past their retention interval. When online
 * it binds ContentService and listens for local "CONFIG_DOWNLOAD_INTENT" broadcasts; a success, a
 * no-update or a non-200 error then triggers the navigation JSON fetch, a stored login and the
 * download of icons whose saved path is still null. When offline it continues after a delay if a
 * cached config exists, and otherwise shows a dialog that closes the screen. startContentActivity
 * picks the next screen into intentToStart, and tryStartingActivity launches it only once icons
 * are done or the device is offline, so either the fetched-JSON callback or the last icon callback
 * may be the one that starts it. The static receiver and handlers reach the activity through weak
 * references and do nothing once it is gone.
 */
package elnevo.interred.de.apppublishing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.data.old.AccessGroup;
import elnevo.interred.de.apppublishing.data.old.DataObjectContent;
import elnevo.interred.de.apppublishing.data.old.PdfWrapper;
import elnevo.interred.de.apppublishing.data.old.UserLoginRefactored;
import elnevo.interred.de.apppublishing.utils.AlarmReceiver;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.CustomObjectInputStream;
import elnevo.interred.de.apppublishing.utils.FirebaseRemoteConfigManager;
import elnevo.interred.de.apppublishing.utils.ImageLoader;
import elnevo.interred.de.apppublishing.utils.NetworkUtils;
import elnevo.interred.de.apppublishing.utils.RessortsManager;
import elnevo.interred.de.apppublishing.utils.TopicsManager;
import elnevo.interred.de.apppublishing.utils.UserConfigurationManager;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;
import elnevo.interred.de.apppublishing.utils.database.standard.DatabaseStandard;
import elnevo.interred.de.apppublishing.utils.database.standard.EntityOfflineCache;
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelDeleteIssueOrPdf;
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelRemoteMediaJson;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.radaee.pdf.Global;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import kotlin.Triple;

/**
 * All launch-time flags below are written by callbacks that run on the main thread (service
 * connection, local broadcast receiver, handlers, LiveData observer) and are read together by
 * tryStartingActivity.
 */
@SuppressWarnings({"deprecation"})
public class SplashActivity extends BaseActivity {

    // Loader id sent with the navigation JSON request; handleFetchedJson does not look at it and
    // moves on for any fetched JSON.
    private static final int NAVIGATION_LOADER_ID = 100;
    private static final int MEDIA_JSON_LOADER_ID = 200;

    // Target URL taken from the "URL" extra of the launching intent, such as a push notification;
    // it stays empty when there is no such extra.
    private String theUrlToTheData = "";
    // True only when the "URL" extra was non-empty; it later decides whether that URL is forwarded
    // to the next screen.
    private boolean pushReceived = false;
    // Set when an auto-download is requested before the service is bound, so that
    // onServiceConnected can start it once the binder exists.
    private boolean shouldStartAutoDownload = false;

    // Becomes true when there are no icon rows to fetch, when the media URL rows are missing, when
    // no icon URL is found, or when the last icon callback arrives; online launches wait for it.
    private boolean iconDownloadFinished = false;
    // The screen chosen by startContentActivity; null means nothing is chosen yet and blocks
    // tryStartingActivity.
    private Intent intentToStart = null;
    // Transition animations for intentToStart; -1 means unset, and tryStartingActivity requires
    // both to be set.
    private int enterAnim = -1;
    private int exitAnim = -1;

    // Number of icon downloads started but not yet answered; each IconDownloadHandler message
    // decrements it and zero marks the icons as done.
    private int iconsToDownload = 0;

    // Created and registered only in the online branch of onCreate, so it stays null when the app
    // starts offline.
    private ConfigBroadcastReceiver mBroadcastReceiver;
    // Set in onServiceConnected and cleared on disconnect; every use checks it for null because
    // binding completes only after onCreate has returned.
    private ContentServiceInterface mBinder;

    // Once connected, the service is asked to fetch the remote config and collect garbage, then to
    // start an auto-download if one was deferred before the binding existed.
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (ContentServiceInterface) service;
            try {
                // A RemoteException from any of these calls skips the remaining calls in this
                // block, but the permission fetch below still gets its own attempt.
                mBinder.getConfigFromRemote();
                mBinder.collectGarbage();
                if (shouldStartAutoDownload) {
                    mBinder.startAutoDownload();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Permissions are fetched here only when shouldFetchPermissions is true at the moment
            // the connection arrives.
            if(shouldFetchPermissions) {
                try {
                    mBinder.fetchPermissions();
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, later login, permission and auto-download requests skip the
            // service instead of calling a lost connection.
            mBinder = null;
        }
    };

    // These two flags record which special screen startContentActivity chose, so the onboarding,
    // login and push choices are skipped once the kill screen or the GDPR screen won.
    private boolean oldVersionActivityStarted = false;
    private boolean gdprActivityStarted = false;
    private boolean shouldFetchPermissions = false;

    // Enables Crashlytics through Fabric with its core explicitly not disabled, and turns on
    // Firebase crash collection; it runs before the rest of the launch sequence.
    private void configureCrashReporting() {
        final CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
            .disabled(false)
            .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());
        FirebaseCrash.setCrashCollectionEnabled(true);
    }

    // Runs the whole launch sequence on the main thread; BaseActivity's onCreate is called only at
    // the very end, after the window, migrations, network branch, alarm and cleanup are done.
    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {


        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        configureCrashReporting();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Phones are locked to portrait here; tablets keep whatever orientation the device has.
        if (!AppUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Initialises the PDF library's global state with the application context.
        Global.Init(getApplicationContext());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The launching intent may carry a "URL" extra; its presence is what later routes the user
        // to the linked content.
        final Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            final Bundle tmpExtras = tmpIntent.getExtras();
            if (tmpExtras != null) {
                theUrlToTheData = tmpExtras.getString("URL", "");
                if (!theUrlToTheData.equals("")) {
                    pushReceived = true;
                }
            }
        }

        //Set Authentication for Auth Enabled CMS

        NetworkUtils.setHtAccessUsername(getString(R.string.htaccess_username));
        // Basic-auth credentials for the CMS are read from string resources and handed to
        // NetworkUtils for its later requests.
        NetworkUtils.setHtAccessPassword(getString(R.string.htaccess_password));

        // The token given to NetworkUtils is the two error-message string resources joined in
        // order; the null check covers only the first part.
        final String theUnescapedString = getString(R.string.error_message_string);
        if (theUnescapedString != null) {
           final String theString = theUnescapedString + getString(R.string.error_message_string_the_second);
            NetworkUtils.setTheToken(theString);
        }

        // Fetch Firebase Remote Config
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Set default Remote Config Parameter values and fetch
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch(3600) reuses values cached less than 3600 seconds ago, and fetched values become
        // active only when the task succeeds. The fetch completes asynchronously, so the
        // autodownload flag read further down in onCreate still sees the defaults or values
        // activated on an earlier launch.
        mFirebaseRemoteConfig.fetch(3600).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                }

            }
        });

        //Migrate a login stored in the old cache directory
        final File oldFileRessources = getFilesDir();
        File localCacheDir;
        // The old cache lives in an "ir-cache" folder under the files directory; the check avoids
        // a double slash when the path already ends in one, so "files" and "files/" both become
        // "files/ir-cache/".
        if(oldFileRessources.getAbsolutePath().endsWith("/")){
            localCacheDir = new File(oldFileRessources + "ir-cache/");
        }else{
            localCacheDir = new File(oldFileRessources + "/ir-cache/");
        }


        // Active analytics means the app has not opted out.
        boolean optedOut = ! UserConfigurationManager.getGoogleAnalyticsActive(getApplicationContext());
        // Applied on every launch, so a changed analytics preference takes effect at the next
        // start.
        GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(optedOut);
        // A login left in the old cache is moved into UserConfigurationManager: username and
        // password hash are copied, its access groups are translated into local permission ids,
        // and the old file is cleared so later launches find nothing to migrate.
        UserLoginRefactored oldLogin = AppUtils.getOldUserLogin(localCacheDir);
        if(oldLogin != null){
            oldLogin.clearInAppPurchases();
            final String theUsername = oldLogin.getUsername();
            final String thePasswordHash = oldLogin.getPassword();
            final ArrayList<AccessGroup> oldAccessGroups = oldLogin.getAllAccessGroups();
            UserConfigurationManager.setUsername(getApplicationContext(), theUsername);
            UserConfigurationManager.setPasswordHash(getApplicationContext(), thePasswordHash);

            // Each local access-group row whose API "id" matches an old group id contributes its
            // local "_id"; the TreeSet drops duplicates and sorts. For rows (_id 1, id "7") and
            // (_id 2, id "9") with a single old group "7", the result is the permission "1".
            TreeSet<String> newPermissions = new TreeSet<>();
            String theCursorProjection[] = {"_id", "id"};
            Cursor theCursor = getContentResolver().query(ConfigContract.AccessGroupsEntry.CONTENT_URI, theCursorProjection, null, null, null);
            if(theCursor != null) {
                if(theCursor.getCount() > 0){
                    theCursor.moveToFirst();
                    do{
                        final String theApiId = theCursor.getString(theCursor.getColumnIndex("id"));
                        boolean wasFound = false;
                        for(AccessGroup accessGroup : oldAccessGroups){
                            // Old groups with a null id never match any row.
                            if(accessGroup.getId() != null && accessGroup.getId().equals(theApiId)){
                                wasFound = true;
                                break;
                            }
                        }
                        if(wasFound){
                            final String theId = theCursor.getString(theCursor.getColumnIndex("_id"));
                            newPermissions.add(theId);
                        }
                    }while(theCursor.moveToNext());
                }
                theCursor.close();
            }

            // When nothing matched, an empty array is still passed on.
            final String [] thePermissions = newPermissions.toArray(new String[newPermissions.size()]);
            UserConfigurationManager.addLoginPermission(getApplicationContext(), thePermissions);

            AppUtils.clearOldUserLogin(localCacheDir);
        }
        // PDFs stored in the old table as serialized PdfWrapper blobs keyed by URL are converted
        // into rows of the PDF contract.
        Cursor theCursorToOldPdfUri = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.OLD_PDF_URI, null, null, null, null);
        HashMap<String, PdfWrapper> pdfMap = new HashMap<>();
        if(theCursorToOldPdfUri != null){
            if(theCursorToOldPdfUri.getCount() > 0){
                theCursorToOldPdfUri.moveToFirst();
                do {
                    String theUrlToPdf = theCursorToOldPdfUri.getString(theCursorToOldPdfUri.getColumnIndex("url"));
                    final byte[] theBlobString = theCursorToOldPdfUri.getBlob(theCursorToOldPdfUri.getColumnIndex("blob"));
                    PdfWrapper theWrapper =  null;
                    try {
                        // A blob that fails to deserialize, or holds something other than a
                        // PdfWrapper, is skipped; when two rows share a URL the later decoded one
                        // wins in the map.
                        theWrapper = deserializePdfWrapper(theBlobString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(theWrapper != null){
                        pdfMap.put(theUrlToPdf, theWrapper);
                    }
                } while(theCursorToOldPdfUri.moveToNext());
            }
            theCursorToOldPdfUri.close();
        }

        // The old table is emptied only after the decoded wrappers have been inserted; if no blob
        // decoded, the old rows stay where they are.
        if(pdfMap.size() > 0){
            for(String url : pdfMap.keySet()){
                ContentValues newValues= new ContentValues();
                newValues.put("file_path", pdfMap.get(url).getLocalPath());
                newValues.put("pdf_url", url);
                newValues.put("pdf_date", pdfMap.get(url).getCreationTime());
                newValues.put("pdf_region", pdfMap.get(url).getEdition());
                // Content objects of types 11, 6 and 5 from the wrapper's data object fill the
                // thumbnail URL, headline and overline columns; a missing object, or a thumbnail
                // object without a URL, leaves its column unset.
                DataObjectContent theObjectContent = findContentObjectInDataObject(pdfMap.get(url).getDataObject(), 11);
                if(theObjectContent != null) {
                    if(theObjectContent.getUrl() != null) {
                        newValues.put("pdf_thumbnail", theObjectContent.getUrl());
                    }
                }
                theObjectContent = findContentObjectInDataObject(pdfMap.get(url).getDataObject(), 6);
                if(theObjectContent != null) {
                    newValues.put("pdf_headline", theObjectContent.getText());
                }
                theObjectContent = findContentObjectInDataObject(pdfMap.get(url).getDataObject(), 5);
                if(theObjectContent != null) {
                    newValues.put("pdf_overline", theObjectContent.getText());
                }
                getContentResolver().insert(PdfContract.PdfEntry.CONTENT_URI, newValues);
            }
            getContentResolver().delete(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.OLD_PDF_URI, null, null);
        }

        final ImageView theImageView = (ImageView) findViewById(R.id.splashscreen_image_view);
        int theDrawableId = R.drawable.splashscreen;

        // With the target chooser enabled, the stored target "AN" switches to the alternative
        // splash image; any other target keeps the default.
        if(getResources().getBoolean(R.bool.target_chooser)){
            final String theTargetId = UserConfigurationManager.getTarget(SplashActivity.this);
            if(theTargetId.equals("AN")){
                theDrawableId = R.drawable.splashscreen_alt;
            }
        }

        final Bitmap theBitmap = ImageLoader.loadImageResource(getResources(), theDrawableId);
        theImageView.setImageBitmap(theBitmap);
        LocalBroadcastManager theBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Online, the service's config download drives the flow; offline, only a config already
        // cached in the content provider lets the app continue.
        if(AppUtils.isNetworkOnline(this)) {
            // Registering the receiver before binding means any config broadcast the service sends
            // already has a listener.
            mBroadcastReceiver = new ConfigBroadcastReceiver(this);
            theBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("CONFIG_DOWNLOAD_INTENT"));
            Intent theServiceIntent = new Intent(this, ContentService.class);
            bindService(theServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

            // Auto-download on launch is controlled by the remote config flag; the value read here
            // comes from the defaults or an earlier activated fetch, not from the fetch started
            // above.
            if (mFirebaseRemoteConfig.getBoolean("startup_autodownload_enabled")) {

                initAutoDownload();
            }
        }else{
            // Offline path: any row under the "config" path counts as a usable cached config.
            final Uri theGetDataUri = elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.BASE_URI
                .buildUpon()
                .appendEncodedPath("config").build();
            Cursor theCursor = getContentResolver().query(theGetDataUri, null, null, null, null);
            if(theCursor != null){
                if(theCursor.getCount() > 0){
                    // The cursor is closed before the delayed start; the isClosed check below
                    // avoids closing it a second time.
                    theCursor.close();
                    startContentActivityDelayed();
                }else{
                    showNoDataAvailableDialog();
                }
                if(! theCursor.isClosed()){
                    theCursor.close();
                }
            }else{
                showNoDataAvailableDialog();
            }
        }
        // A daily auto-download alarm is rescheduled on every launch: an existing alarm for
        // AlarmReceiver with request code 0 is cancelled first, then one is set at an hour and
        // minute picked by AppUtils.getRandom from the configured start and end bounds.
        AlarmManager theAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar theCalendar = Calendar.getInstance();
        theCalendar.setTimeInMillis(System.currentTimeMillis());
        final Intent theIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Request code 0 with the same AlarmReceiver intent yields the same PendingIntent each
        // launch, so setting the alarm replaces the previous one instead of adding another.
        final PendingIntent theAlarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, theIntent, 0);

        AppUtils.cancelAlarmIfExists(getApplicationContext(), 0, theIntent);
        int startHour = AppUtils.getRandom(getResources().getInteger(R.integer.auto_download_hour_start), getResources().getInteger(R.integer.auto_download_hour_end));
        int minute = AppUtils.getRandom(getResources().getInteger(R.integer.auto_download_minute_start), getResources().getInteger(R.integer.auto_download_minute_end));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the current hour is at or past auto_download_hour the alarm moves to tomorrow,
            // since hour > h - 1 is the same as hour >= h. With h = 5, a launch at 14:00 schedules
            // tomorrow and a launch at 03:00 schedules today; the lenient Calendar rolls day 31 +
            // 1 into the next month.
            if(theCalendar.get(Calendar.HOUR_OF_DAY) > getResources().getInteger(R.integer.auto_download_hour) - 1){
                theCalendar.set(Calendar.DAY_OF_MONTH, theCalendar.get(Calendar.DAY_OF_MONTH) + 1);
            }
            theCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            theCalendar.set(Calendar.MINUTE, minute);
            if(theAlarmManager != null) {
                // From Android M an exact alarm that may also fire during Doze is used; it fires
                // once, and this code sets only that single occurrence.
                theAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, theCalendar.getTimeInMillis(), theAlarmPendingIntent);
            }

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(theCalendar.get(Calendar.HOUR_OF_DAY) > getResources().getInteger(R.integer.auto_download_hour) - 1){
                theCalendar.set(Calendar.DAY_OF_MONTH, theCalendar.get(Calendar.DAY_OF_MONTH) + 1);
            }
            theCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            theCalendar.set(Calendar.MINUTE, minute);
            if(theAlarmManager != null) {
                // On KitKat up to Lollipop an exact one-shot alarm is set, using the same next-day
                // rule as above.
                theAlarmManager.setExact(AlarmManager.RTC_WAKEUP, theCalendar.getTimeInMillis(), theAlarmPendingIntent);
            }
        } else {
            // Before KitKat no day shift is made; setInexactRepeating repeats daily by itself, and
            // a start time already in the past fires soon after.
            theCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            theCalendar.set(Calendar.MINUTE, minute);
            if(theAlarmManager != null) {
                theAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, theCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, theAlarmPendingIntent);
            }
        }

        try {
            getAndSaveMaxTextureSize();
        } catch (LinkageError e) {
            // A host without OpenGL (such as a test runtime) measures nothing.
            e.printStackTrace();
        }

        // Runs last before the superclass call; a missing or non-numeric interval setting makes it
        // do nothing.
        deleteOverdueIssuesAndSupplements();

        super.onCreate(savedInstanceState);
    }

    // Deletes offline issues and PDFs whose cache entry is older than the "epaper_delete_interval"
    // setting, counted in days back from now.
    private void deleteOverdueIssuesAndSupplements() {
        int downloadIntervalDays;
        String intervalDays = UserConfigurationManager.getProperty(this, "epaper_delete_interval", "");
        try {
            // Every character other than digits, '-' and '?' is stripped before parsing, so "30
            // days" parses as 30; an empty or digit-free setting throws and the method returns
            // without deleting anything.
            downloadIntervalDays = Integer.parseInt(intervalDays.replaceAll("[^-?0-9]+", ""));
        } catch (NumberFormatException nfe) {
            return;
        }

        final long currentTimeMillis = System.currentTimeMillis();
        // The int day count is widened to long by the multiplication with INTERVAL_DAY: 30 days
        // puts the cutoff 2,592,000,000 ms before now.
        final long maxCacheValidTimeMillis = currentTimeMillis - downloadIntervalDays * AlarmManager.INTERVAL_DAY;
        DatabaseStandard mDb = DatabaseStandard.Companion.getInstance(this);

        List<EntityOfflineCache> oldOfflineCaches;
        if(mDb != null) {
            oldOfflineCaches = mDb.databaseDao().getAllEntitiesOfflineCacheOlderThan(maxCacheValidTimeMillis);

            // The database instance is destroyed right after the query; the deletions below work
            // only from the list the query returned.
            DatabaseStandard.Companion.destroyInstance();

            if(!oldOfflineCaches.isEmpty()) {
                ViewModelDeleteIssueOrPdf mViewModelDeleteIssueOrPdf = ViewModelProviders.of(this).get(ViewModelDeleteIssueOrPdf.class);
                for (EntityOfflineCache oldOfflineCache : oldOfflineCaches) {
                    // Entries lacking an offline URL or a region are left alone.
                    if(oldOfflineCache.getOfflineUrl() != null && oldOfflineCache.getRegion() != null) {
                        mViewModelDeleteIssueOrPdf.deleteIssueOrPdf(oldOfflineCache.getOfflineUrl(), oldOfflineCache.getRegion(), this);
                    }
                }
            }
        }
    }

    // Shown offline when there is no cached config; pressing OK dismisses the dialog and finishes
    // the splash screen, so no next screen is started.
    private void showNoDataAvailableDialog(){
        AlertDialog.Builder theBuilder = new AlertDialog.Builder(this);
        theBuilder.setMessage(getString(R.string.dialog_offline_message_no_data))
            .setTitle(getString(R.string.dialog_offline_title))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        theBuilder.show();
    }

    // Offline start happens 2500 ms later through DelayedHandler, which holds the activity weakly,
    // so a splash screen destroyed in the meantime starts nothing.
    private void startContentActivityDelayed(){
        DelayedHandler mHandler = new DelayedHandler(this);
        mHandler.sendEmptyMessageDelayed(0, 2500);
    }

    // Reached after the service reports a new, an unchanged or a non-200 config. The navigation
    // URI is fetched with NAVIGATION_LOADER_ID, and the fetched-JSON callback, handleFetchedJson,
    // then moves on to startContentActivity.
    private void onConfigReceived(){
        final Bundle theBundle = new Bundle();
        theBundle.putString("URL", createNavigationUri().toString());
        fetchJson(createNavigationUri().toString(), NAVIGATION_LOADER_ID, 1, 0, true);
        final String theUsername = UserConfigurationManager.getUsername(getApplicationContext());
        final String theHash = UserConfigurationManager.getPasswordHash(getApplicationContext());
        // A stored login is replayed only when both username and hash are non-empty and the
        // service is already bound.
        if(theUsername != null && theHash != null && ! theUsername.equals("") && ! theHash.equals("")) {
            if(mBinder != null) {
                try {
                    mBinder.performLogin(theUsername, theHash);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Icon downloads start here alongside the navigation fetch; tryStartingActivity waits for
        // both the chosen screen and the icons.
        loadIconsWithSavedNullPath();
        RessortsManager.INSTANCE.updateRessortEntities(getApplicationContext());
    }

    // Finds icon rows in the media table whose local path is still null and requests the remote
    // media JSON for them; each branch that has nothing to download marks the icons finished so
    // the start is not held back.
    private void loadIconsWithSavedNullPath(){
        final String theProjection[] = {"_id", "name", "type"};
        Cursor theCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.MediaEntry.CONTENT_URI, theProjection, "path is null AND type = ?", new String[] {"icon"}, null);
        if(theCursor != null){
            if(theCursor.getCount() > 0){
                String baseUrl = null;
                // The media URL template is built from the "base" and "media" URL rows: a value
                // beginning with "http" is put at the front and any other value at the end,
                // whatever the cursor order. For a base H beginning with http and a media value M,
                // the template is H followed by M either way.
                Cursor theUrlCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.UrlEntry.CONTENT_URI, new String[] {"VALUE"}, "KEY = ? OR KEY = ?", new String[] {"base", "media"}, null);
                // An empty result is treated like a missing cursor, so no template is built and
                // the icons count as finished.
                if(theUrlCursor != null && theUrlCursor.getCount() == 0) {
                    theUrlCursor.close();
                    theUrlCursor = null;
                }
                if(theUrlCursor != null) {
                    theUrlCursor.moveToFirst();
                    StringBuilder theUrlBuilder = new StringBuilder();
                    do {
                        String value = theUrlCursor.getString(theUrlCursor.getColumnIndex("VALUE"));
                        if(value.startsWith("http")){
                            theUrlBuilder.insert(0, value);
                        }else{
                            theUrlBuilder.append(value);
                        }
                        theUrlCursor.moveToNext();
                    } while(!theUrlCursor.isAfterLast());
                    baseUrl = theUrlBuilder.toString();
                    theUrlCursor.close();
                }
                if(baseUrl != null){
                    theCursor.moveToFirst();
                    final ArrayList<Triple<Integer, String, String>> theBasicInformationList = new ArrayList<>();
                    do{
                        Integer iconId = theCursor.getInt(theCursor.getColumnIndex("_id"));
                        String type = theCursor.getString(theCursor.getColumnIndex("type"));
                        String name = theCursor.getString(theCursor.getColumnIndex("name"));
                        // Each icon's URL replaces "{icon}" with the row's type, which the query
                        // fixes to "icon", and "{ident}" with its name; the triple carries the row
                        // id, the name and that URL.
                        String url = baseUrl.replace("{icon}", type);
                        url = url.replace("{ident}", name);
                        theBasicInformationList.add(new Triple<>(iconId, name, url));
                        theCursor.moveToNext();
                    }while(! theCursor.isAfterLast());

                    final ViewModelRemoteMediaJson mViewModelRemoteMediaJson = ViewModelProviders.of(SplashActivity.this).get(ViewModelRemoteMediaJson.class);
                    final Observer<ResponseObject> theMediaObserver = new Observer<ResponseObject>() {
                        @Override
                        public void onChanged(final @Nullable ResponseObject mediaJson) {
                            if (mediaJson != null) {
                                // Observers are removed on the first non-null response, so the
                                // images are downloaded once even if the LiveData emits again.
                                ViewModelProviders.of(SplashActivity.this).get(ViewModelRemoteMediaJson.class).getData().removeObservers(SplashActivity.this);
                                downloadMediaImages(mediaJson);
                            }
                        }
                    };

                    mViewModelRemoteMediaJson.getData().observe(SplashActivity.this, theMediaObserver);
                    mViewModelRemoteMediaJson.loadRemoteMediaJson(getApplicationContext().getString(R.string.server_preferred_request_method), theBasicInformationList);
                }else{
                    // Without a media url nothing can be downloaded.
                    iconDownloadFinished = true;
                }
            }else{
                // No icon rows with a null path means nothing to download.
                iconDownloadFinished = true;
            }
            theCursor.close();
        }else{
            iconDownloadFinished = true;
        }
    }

    // Chooses the next screen and stores it in intentToStart. Priority is the kill screen when
    // this version code is listed, then the GDPR screen when the current data-protection text is
    // not accepted, and otherwise onboarding, login or the main screen, where a push may redirect
    // to its own target.
    @SuppressWarnings("VisibleForTests")
    private void startContentActivity(){
        FirebaseRemoteConfigManager.fetchTopicsJSON();

        // Initial topics are set up while the "firstRun" flag in the "topicsPreferences" store is
        // true or absent.
        if(FirebaseInstanceId.getInstance().getInstanceId() != null && getSharedPreferences("topicsPreferences", 0).getBoolean("firstRun", true)) {
            TopicsManager.getInstance(getApplicationContext()).initializeInitialTopics(getApplicationContext());
        }
        //Update last usage and OS version topics
        TopicsManager.getInstance(getApplicationContext()).setTopicForLastUsage(this);
        TopicsManager.getInstance(getApplicationContext()).updateOSVersion(this);
        Class<?> theActivityToStart;
        // Tablets and phones get different main screens; the choice below may still replace this
        // one.
        if(AppUtils.isTablet(this)){
            theActivityToStart = MainContentActivityTablet.class;
        }else{
            theActivityToStart = MainContentActivity.class;
        }

        // Kill-screen rows hold version strings; an exact string match with the installed
        // versionCode, such as "42" for code 42, selects KillScreenActivity.
        final String[] theVersionProjection = {"version"};
        Cursor mCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.KillScreenEntry.CONTENT_URI, theVersionProjection, null, null, null);
        ArrayList<String> theVersionList = new ArrayList<>();
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                Integer theIndex;
                mCursor.moveToFirst();
                do {
                    theIndex = mCursor.getColumnIndex("version");
                    theVersionList.add(mCursor.getString(theIndex));
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            // If the package info cannot be read, no version can match and the kill screen is not
            // chosen.
            PackageInfo theInfo = null;
            try {
                theInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            boolean versionExistsInKillScreenSupportWebsite = false;
            if(theInfo != null) {
                int currentVersion = theInfo.versionCode;
                for (String theKillScreenEntryVersion : theVersionList) {
                    if(theKillScreenEntryVersion.equals(currentVersion + "")){
                        versionExistsInKillScreenSupportWebsite = true;
                        break;
                    }
                }
            }
            if(versionExistsInKillScreenSupportWebsite){
                oldVersionActivityStarted = true;
                Intent theIntent = new Intent(this, KillScreenActivity.class);
                // A push URL is handed on to the kill screen as its "URL" extra.
                if(pushReceived){
                    Bundle theBundle = new Bundle();
                    theBundle.putString("URL", theUrlToTheData);
                    theIntent.putExtras(theBundle);
                }
                intentToStart = theIntent;
                enterAnim = R.anim.slide_in_from_right;
                exitAnim = R.anim.slide_out_to_left;
            }
        }
        // GDPR, onboarding and login are considered only when the kill screen was not chosen.
        if(! oldVersionActivityStarted) {
            mCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.DataProtectionEntry.CONTENT_URI, null, null, null, null);
            String oldestDate = null;
            boolean dataProtectionExists = false;
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    int theColumnIndex;
                    mCursor.moveToFirst();
                    do {
                        theColumnIndex = mCursor.getColumnIndex("date");
                        String theDateToTest = mCursor.getString(theColumnIndex);
                        // The oldest date is the lexicographically smallest string among the rows;
                        // with no rows it stays null and dataProtectionExists stays false.
                        if (oldestDate == null) {
                            oldestDate = theDateToTest;
                        } else {
                            if (oldestDate.compareTo(theDateToTest) > 0) {
                                oldestDate = theDateToTest;
                            }
                        }
                    } while (mCursor.moveToNext());
                    dataProtectionExists = true;
                }
                mCursor.close();
            }
            // Stays -1 when the package info cannot be read, and that -1 then becomes part of the
            // acceptance key.
            int versionCode = -1;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Acceptance is stored per key "gpdr_" + oldest date + version code, so a date string
            // D and code 42 give "gpdr_D42"; a new app version or a new oldest date therefore asks
            // again.
            if (dataProtectionExists && ! UserConfigurationManager.hasGdprAccepted(getApplicationContext(), "gpdr_" + oldestDate + versionCode)) {
                gdprActivityStarted = true;
                Intent theIntent = new Intent(this, GDPRActivity.class);
                if(pushReceived){
                    Bundle theBundle = new Bundle();
                    theBundle.putString("URL", theUrlToTheData);
                    theIntent.putExtras(theBundle);
                }
                intentToStart = theIntent;
                enterAnim = R.anim.slide_in_from_right;
                exitAnim = R.anim.slide_out_to_left;
            }

            // WelcomeScreenActivity is picked first when onboarding has not started; the login or
            // registration screen below then overrides it when that feature is enabled and no
            // "username_set" property exists.
            if (! gdprActivityStarted) {
                if(! UserConfigurationManager.onboardingAllreadyStarted(this)){
                    theActivityToStart = WelcomeScreenActivity.class;
                }
                if (getResources().getBoolean(R.bool.login_register_startup_enabled)) {
                    final String username = UserConfigurationManager.getProperty(SplashActivity.this, "username_set", null);

                    if (username == null) {
                        if (isTablet()) {
                            theActivityToStart = RegisterLoginActivityTablet.class;
                        } else {
                            theActivityToStart = RegisterLoginActivity.class;
                        }
                    }
                }
                // A push of type "external" with a URL keeps the chosen screen but adds the
                // "boolean", "type" and "URL" extras, while an "external" push without a URL adds
                // nothing. Any other push type replaces the chosen screen with ContentActivity
                // opening the push URL.
                Intent theIntent =  new Intent(this, theActivityToStart);
                if(pushReceived){
                    final Intent tmpIntent = getIntent();
                    if(tmpIntent != null) {
                        final Bundle tmpExtras = tmpIntent.getExtras();
                        if (tmpExtras != null) {
                            final String bundleType = tmpExtras.getString("type", "");
                            if (!"".equals(bundleType) && bundleType.equals("external")) {
                                String url = tmpExtras.getString("URL", "");
                                if (!"".equals(url)) {
                                    theIntent.putExtra("boolean", true);
                                    theIntent.putExtra("type", bundleType);
                                    theIntent.putExtra("URL", url);
                                }
                            } else {
                                theIntent = new Intent(this, ContentActivity.class);
                                Bundle theBundle = new Bundle();
                                theBundle.putString("URL", theUrlToTheData);
                                theBundle.putString("type", getIntent().getStringExtra("type"));
                                theIntent.putExtras(theBundle);
                            }
                        }
                    }
                }
                intentToStart = theIntent;
                enterAnim = R.anim.slide_in_from_right;
                exitAnim = R.anim.slide_out_to_left;

                // When the stored id property is non-empty and the service is already bound,
                // permissions are refreshed; with no binder yet, no request is made here.
                final String plenigoId = UserConfigurationManager.getProperty(this, "plenigo_id", "");
                if (! plenigoId.equals("")) {
                    if(mBinder != null) {
                        try {
                            mBinder.fetchPermissions();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else{

                // When the GDPR screen was chosen and targeting should be shown, ChooseAppActivity
                // replaces it, started with SHOULD_RETURN_RESULT set to false.
                if(UserConfigurationManager.shouldShowTargeting(this)) {
                    theActivityToStart = ChooseAppActivity.class;
                    final Bundle theRestartBundle = new Bundle();
                    theRestartBundle.putBoolean("SHOULD_RETURN_RESULT", false);
                    Intent theIntent = new Intent(this, theActivityToStart);
                    theIntent.putExtras(theRestartBundle);
                    intentToStart = theIntent;
                    enterAnim = R.anim.slide_in_from_right;
                    exitAnim = R.anim.slide_out_to_left;
                }
            }
        }

        // Online this may still do nothing while icons are pending; the last icon callback calls
        // tryStartingActivity again.
        tryStartingActivity();
    }

    // Starts the chosen screen only when it and both animations are set and either the device is
    // offline or icon downloads have finished. Online, whichever of startContentActivity and the
    // last icon callback comes second launches it, and finish() takes the splash screen off the
    // back stack.
    private final void tryStartingActivity(){
        if(intentToStart != null && enterAnim != -1 && exitAnim != -1 && (! AppUtils.isNetworkOnline(getApplicationContext()) || iconDownloadFinished)) {
            startActivity(intentToStart);
            overridePendingTransition(enterAnim, exitAnim);
            finish();
        }
    }

    // Any error code other than 200 still continues with the config already stored, so 500 leads
    // to onConfigReceived; a 200 reported as an error starts nothing.
    private void onConfigError(final int code){
        if(code != 200){
            onConfigReceived();
        }
    }

    // Every fetched JSON, whatever its url, loader id or type, leads to startContentActivity.
    @Override
    protected void handleFetchedJson(final String url, final int loaderId, final int type, final Object theObject){
        startContentActivity();
    }

    // Downloads the icon of each media child that has a content URL, counting each started
    // download in iconsToDownload for IconDownloadHandler to count down.
    private void downloadMediaImages(ResponseObject theResponse) {
        boolean iconLoadingStarted = false;
        final DataObjectRefactored theDataObject = theResponse.getDataObject();
        if(theDataObject != null) {
            final ArrayList<DataObjectRefactored> theDataObjectChildren = theDataObject.getChildren();
            if (theDataObjectChildren != null) {
                String baseUrl = null;
                for (DataObjectRefactored theMediaDataObject : theDataObjectChildren) {
                    final DataObjectContentRefactored theContent = theMediaDataObject.getContent();
                    if (theContent != null) {
                        String theIconUrl = theContent.getUrl();
                        if (theIconUrl != null) {
                            // Relative URLs are prefixed with the "base" URL row, looked up once
                            // and reused for later children, and ".png" is added when missing;
                            // base B and "icons/home" give "Bicons/home.png", since no separator
                            // is inserted.
                            if (! theIconUrl.startsWith("http")) {
                                if(baseUrl == null) {
                                    Cursor theCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.UrlEntry.CONTENT_URI, null, "KEY = ?", new String[]{"base"}, null);
                                    if (theCursor != null) {
                                        if (theCursor.getCount() > 0) {
                                            theCursor.moveToFirst();
                                            baseUrl = theCursor.getString(theCursor.getColumnIndex("VALUE"));
                                        }
                                        theCursor.close();
                                    }
                                }
                                theIconUrl = baseUrl + theIconUrl;
                            }
                            if(! theIconUrl.endsWith(".png")){
                                theIconUrl += ".png";
                            }
                            final Integer theIconType = theMediaDataObject.getType();
                            // Raised once per started download; the matching handler message
                            // lowers it again.
                            iconsToDownload += 1;
                            if(! iconLoadingStarted) {
                                iconLoadingStarted = true;
                            }
                            ImageLoader.loadBitmapFromRemote(theIconUrl, getString(R.string.server_preferred_request_method), getFilesDir().getAbsolutePath(), theIconType, new IconDownloadHandler(this));
                        }
                    }
                }
            }
        }
        // With no icon URL found, icons count as finished at once; otherwise the flag stays false
        // until the counter returns to zero. tryStartingActivity runs here in case the screen has
        // already been chosen.
        iconDownloadFinished = ! iconLoadingStarted;
        tryStartingActivity();
    }

    // The receiver is unregistered and the service unbound when a binder exists, so a destroyed
    // splash screen gets no further config broadcasts.
    @Override
    protected void onDestroy() {
        final LocalBroadcastManager theManager = LocalBroadcastManager.getInstance(getApplicationContext());
        theManager.unregisterReceiver(mBroadcastReceiver);
        if(mBinder != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    // Called from onCreate right after bindService, when the connection callback has not run yet,
    // so it normally takes the flag branch and onServiceConnected starts the download.
    private void initAutoDownload(){
        if(mBinder != null) {
            try {
                mBinder.startAutoDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            shouldStartAutoDownload = true;
        }
    }

    // Reads a single object from the blob with CustomObjectInputStream; any other type yields
    // null, while I/O and class-lookup errors propagate to the caller.
    private PdfWrapper deserializePdfWrapper(byte [] theByteArray) throws IOException, ClassNotFoundException {
        ByteArrayInputStream theByteArrayInputStream = new ByteArrayInputStream(theByteArray);
        CustomObjectInputStream theObjectInputStream = new CustomObjectInputStream(theByteArrayInputStream);
        final Object theResultObject = theObjectInputStream.readObject();
        if(theResultObject instanceof PdfWrapper){
            final PdfWrapper theWrapper = (PdfWrapper) theResultObject;
            return theWrapper;
        }
        return null;
    }

    // Builds the navigation request URI from the "navigation" and "base" URL rows, then adds the
    // output parameter and, only if it is not already there, the request parameter.
    @NonNull
    private Uri createNavigationUri(){

        String theBasePathString = "";
        String theNavigationPathString = "";
        Cursor theUrlCursor = null;

        String [] selectionArgs = {"navigation"};
        theUrlCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.UrlEntry.CONTENT_URI, null, "KEY= ?", selectionArgs, null);
        if(theUrlCursor != null){
            if(theUrlCursor.getCount() > 0){
                theUrlCursor.moveToFirst();
                Integer theColumnIndex = theUrlCursor.getColumnIndex("VALUE");
                theNavigationPathString = theUrlCursor.getString(theColumnIndex);
                theUrlCursor.close();
            }
        }

        if(theNavigationPathString != null){
            String theKeyToPerform = "base";
            String[] theSelectionArgs = {theKeyToPerform};

            theUrlCursor = getContentResolver().query(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.UrlEntry.CONTENT_URI, null, "KEY = ?", theSelectionArgs, null);

            if(theUrlCursor != null){
                if(theUrlCursor.getCount() > 0){
                    theUrlCursor.moveToFirst();
                    Integer theColumnIndex = theUrlCursor.getColumnIndex("VALUE");
                    theBasePathString = theUrlCursor.getString(theColumnIndex);
                    theUrlCursor.close();
                    // An empty stored base falls back to the base_url resource; with no base row
                    // at all the base stays empty.
                    if(theBasePathString.equals("")){
                        theBasePathString = getString(R.string.base_url);
                    }
                }
            }
        }
        //Append params to navigation
        Uri theOutputUri = NetworkUtils.buildNetworkUri(theBasePathString, theNavigationPathString);
        // The output parameter is always appended, while the request parameter is added only when
        // the navigation path does not already carry it, so it never appears twice.
        theOutputUri = theOutputUri.buildUpon().appendQueryParameter(getString(R.string.server_app_output_param_key), getString(R.string.server_app_output_param_value)).build();
        final String theRequestParam = theOutputUri.getQueryParameter(getString(R.string.app_server_request_param_key));
        if(theRequestParam == null) {
            theOutputUri = theOutputUri.buildUpon().appendQueryParameter(getString(R.string.app_server_request_param_key), getString(R.string.app_server_request_param_value)).build();
        }
        return theOutputUri;
    }

    // Relays the service's config status broadcasts to the activity through a weak reference, so a
    // destroyed activity is simply skipped.
    static class ConfigBroadcastReceiver extends BroadcastReceiver {

        private WeakReference<SplashActivity> parent;

        public ConfigBroadcastReceiver(SplashActivity parent){
            this.parent = new WeakReference<>(parent);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(intent.getAction() != null){
                if(intent.getAction().equals("CONFIG_DOWNLOAD_INTENT")){
                    final Bundle theIntentExtras = intent.getExtras();
                    if(theIntentExtras != null){
                        // CONFIG_SUCCESS and CONFIG_NO_UPDATE both continue with onConfigReceived;
                        // CONFIG_ERROR forwards its code only when present, since a missing code
                        // reads as -1. Unknown statuses and broadcasts without extras are ignored.
                        final String theBroadcastStatus = theIntentExtras.getString("CONFIG_DOWNLOAD_STATUS");
                        if(theBroadcastStatus != null){
                            switch(theBroadcastStatus){
                                case "CONFIG_SUCCESS":
                                    SplashActivity theActivity = parent.get();
                                    if(theActivity != null) {
                                        theActivity.onConfigReceived();
                                    }
                                    break;
                                case "CONFIG_ERROR":
                                    final int theErrorCode = theIntentExtras.getInt("CONFIG_ERROR", -1);
                                    if(theErrorCode > -1){
                                        theActivity = parent.get();
                                        if(theActivity != null) {
                                            theActivity.onConfigError(theErrorCode);
                                        }
                                    }
                                    break;
                                case "CONFIG_NO_UPDATE":
                                    theActivity = parent.get();
                                    if(theActivity != null) {
                                        theActivity.onConfigReceived();
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /***
     * Starts the content activity once the delayed message arrives.
     */
    static class DelayedHandler extends Handler {

        /**
         * A weak reference lets a pending delayed message outlive the activity without keeping it
         * alive.
         */
        private WeakReference<SplashActivity> parent;

        DelayedHandler(final SplashActivity parent){
            this.parent = new WeakReference<>(parent);
        }

        /**
         * Any message, whatever its what value, starts the content activity if the splash screen
         * still exists.
         */
        @Override
        public void handleMessage(final Message msg) {
            SplashActivity theParent = parent.get();
            if(theParent != null) {
                theParent.startContentActivity();
            }
        }
    }

    // Receives one message per finished icon download, writes the local path into the matching
    // media row and, when the last one arrives, marks the icons finished and retries the start.
    static class IconDownloadHandler extends Handler {

        private WeakReference<SplashActivity> parent;

        IconDownloadHandler(final SplashActivity parent){
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if(parent.get() != null) {
                // The counter drops for every message, even one without data, so each started
                // download has to answer exactly once for the count to reach zero.
                parent.get().iconsToDownload -= 1;
                Bundle theMessageBundle = msg.getData();
                if(theMessageBundle != null) {
                    String theLocalUrl = theMessageBundle.getString("localpath");
                    Integer theViewId = theMessageBundle.getInt("view_id");
                    // The row is updated only with a local path and a non-zero "view_id"; getInt
                    // returns 0 for a missing key, so such messages change no row but still count
                    // down.
                    if (theLocalUrl != null && theViewId != 0) {
                        ContentValues theUpdateValues = new ContentValues();
                        theUpdateValues.put("path", theLocalUrl);
                        String theSelection = "_id = ?";
                        String[] theSelectionArgs = {theViewId.toString()};
                        try {
                            parent.get().getContentResolver().update(elnevo.interred.de.apppublishing.utils.contracts.ConfigContract.MediaEntry.CONTENT_URI, theUpdateValues, theSelection, theSelectionArgs);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only the final answer marks icons finished and retries the start; earlier
                // answers just lower the count.
                if (parent.get().iconsToDownload == 0) {
                    parent.get().iconDownloadFinished = true;
                    parent.get().tryStartingActivity();
                }
            }
        }
    }

    // Measures GL_MAX_TEXTURE_SIZE once by creating a throwaway 64x64 pbuffer surface and an EGL
    // context, querying the limit and tearing everything down; the result is cached as a string in
    // the "texture" preferences so later launches skip the measurement.
    private void getAndSaveMaxTextureSize() {
        final String CHANNEL_TEXTURE_SHARED_PREF = "texture";
        final SharedPreferences sharedPreferences = getSharedPreferences(CHANNEL_TEXTURE_SHARED_PREF, MODE_PRIVATE);
        String getTextureSettings = sharedPreferences.getString("texture_max_size", "");
        // An empty stored value means the limit has not been measured yet.
        if("".equals(getTextureSettings)){
            String TEXTURE_MAX_SIZE_KEY  = "texture_max_size";
            final EGL10 egl = (EGL10) EGLContext.getEGL();

            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            egl.eglInitialize(display, version);

            int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            // Only the first matching config is requested, and it must support pbuffer surfaces so
            // no window is needed.
            egl.eglChooseConfig(display, configAttr, configs, 1, numConfig);

            EGLConfig config = configs[0];

            int[] surfaceAttr = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
            };
            EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, config, surfaceAttr);

            // The context attribute list asks for client version 1, matching the GLES10 query made
            // below.
            final int EGL_CONTEXT_CLIENT_VERSION = 12440;
            int[] attrib_list = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, config,
                EGL10.EGL_NO_CONTEXT, attrib_list);
            // The context has to be current on this thread for glGetIntegerv to report a value.
            egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // Teardown releases the current context first, then the surface and context, and
            // finally the display connection.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, eglSurface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);

            // A zero result is not stored, so the measurement runs again on the next launch.
            if(maxSize[0] != 0) {
                sharedPreferences
                    .edit()
                    .putString(TEXTURE_MAX_SIZE_KEY, String.valueOf(maxSize[0]))
                    .apply();
            }
        }
    }
}
