/*
 * Receives Firebase Cloud Messaging pushes and sends them down one of two paths. A data push that
 * carries the key "content_available" starts the auto download, but only when the remote config
 * flag "p2d_autodownload_enabled" is true. Any other push that has a notification payload is shown
 * as a system notification that opens BaseActivity when tapped. For the auto download, the base
 * and epaper URLs are read from the URL table through the content resolver. They are combined with
 * the output query parameter into the URI handed to AppUtils.initAutoDownload.
 */
package elnevo.interred.de.apppublishing.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import elnevo.interred.de.apppublishing.BaseActivity;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.ref.WeakReference;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    private static final String NOTIFICATION_CHANNEL_ID = "default";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Only the presence of the key matters; its value is never read. Because of the else
        // branch, a push with this key never shows a notification, even if it also carries a
        // notification payload.
        if (remoteMessage.getData().keySet().contains("content_available")) {
            // a "content_available" data push triggers the auto download

            FirebaseApp.initializeApp(this);
            // getBoolean reads the values that were last activated; nothing is fetched here. If
            // the flag has never been activated, it reads as false and the push is ignored.
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

            // the auto download only runs if it is enabled in the remote config
            if (config.getBoolean("p2d_autodownload_enabled")) {

                // The trace is stopped right after it starts, so it marks that a download push
                // arrived rather than timing any work.
                Trace trace = FirebasePerformance.startTrace("DOWNLOAD_PUSH_RECEIVED");
                trace.stop();
                // log analytics event for the auto download
                Answers.getInstance().logCustom(new CustomEvent("Autodownload Push Initialized"));

                // get the base url from database
                String[] projection = new String[]{"VALUE"};
                // The "?" is bound to selectionArgs, which is reassigned further down so the same
                // projection and selection can serve the second lookup.
                String selection = "KEY = ?";
                String[] selectionArgs = new String[]{"base"};
                String baseUrl = null;
                // Only the VALUE of the first matching row is used. The cursor is closed whether
                // or not it had rows, and a null cursor leaves baseUrl null.
                Cursor cursor = getContentResolver().query(
                        ConfigContract.UrlEntry.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null
                );
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        baseUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
                    }
                    cursor.close();
                }

                // if there is no base url in db we take the base url from strings.xml instead
                if (baseUrl == null) {
                    // A missing or null database value falls back to the bundled resource, so
                    // baseUrl is never null past this point.
                    baseUrl = getString(R.string.base_url);
                }

                // get the epaper url from database
                selectionArgs = new String[]{"epaper"};
                // Unlike baseUrl, epaperUrl has no fallback and reaches buildNetworkUri as null
                // when the table has no "epaper" row.
                String epaperUrl = null;
                cursor = getContentResolver().query(
                        ConfigContract.UrlEntry.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null
                );
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        epaperUrl = cursor.getString(cursor.getColumnIndex("VALUE"));
                    }
                    cursor.close();
                }

                // generate the URI for the server
                Uri builtUri = NetworkUtils.buildNetworkUri(baseUrl, epaperUrl).buildUpon()
                        .appendQueryParameter(getString(R.string.server_app_output_param_key), getString(R.string
                                .server_app_output_param_value))
                        .build();
                // start the auto download with the built uri
                AppUtils.initAutoDownload(getApplicationContext(), builtUri);
            }
        } else {
            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                // Body and title are passed through as they are, so either may be null in the
                // shown notification.
                sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
            }
        }
    }

    // Called when a new FCM registration token is generated.
    @Override
    public void onNewToken(String token) {
        // The token is only logged here.
        Log.d("FBM", "Refreshed token: " + token);
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody, String title) {
        // CLEAR_TOP brings an existing BaseActivity forward and finishes any activities above it,
        // instead of stacking a new copy on top.
        Intent intent = new Intent(this, BaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, so a second tap on the same
        // notification starts nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating a channel whose id already
        // exists does not add a second one, so running this for every notification leaves a single
        // "default" channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 0 makes each new notification replace the one before instead of stacking
        // beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    static class AutoDownloadHandler extends Handler {

        private WeakReference<FirebaseMessagingService> parent;

        public AutoDownloadHandler(FirebaseMessagingService parent) {
            this.parent = new WeakReference<>(parent);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
