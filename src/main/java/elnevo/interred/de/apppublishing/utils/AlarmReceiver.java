/*
 * Handles a daily alarm. It can start an automatic e-paper download, and it then schedules its own
 * next broadcast, so each delivery chains the next one. Firebase Remote Config decides whether to
 * download. The server base URL and the e-paper path come from the config content provider, with a
 * string resource as fallback for the base. The next alarm falls on a random hour and minute
 * within resource-defined bounds, today or tomorrow, using the most exact alarm call the platform
 * version offers.
 */
package elnevo.interred.de.apppublishing.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        FirebaseApp.initializeApp(ctx);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // fetch runs asynchronously and activates new values only on success, so the read below
        // sees values activated earlier or the XML defaults set just above.
        remoteConfig.fetch(3600L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }
                    }
                });
        boolean autodownloadEnabled = remoteConfig.getBoolean("scheduled_autodownload_enabled");

        Intent alarmIntent = new Intent(ctx, AlarmReceiver.class);

        if (autodownloadEnabled) {
            String urlString = null;
            String epaperPath = null;
            String[] projection = {"VALUE"};
            String selection = "KEY = ?";
            String[] selectionArgs = {"base"};
            // Reads the VALUE column of the row whose KEY is "base"; a null or empty cursor leaves
            // urlString null.
            Cursor cursor = ctx.getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    urlString = cursor.getString(cursor.getColumnIndex("VALUE"));
                }
                cursor.close();
            }
            // Falls back to the bundled base URL; epaperPath below has no fallback and may stay
            // null.
            urlString = urlString == null? ctx.getString(R.string.base_url) : urlString;

            selectionArgs = new String[]{"epaper"};
            cursor = ctx.getContentResolver().query(ConfigContract.UrlEntry.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    epaperPath = cursor.getString(cursor.getColumnIndex("VALUE"));
                }
                cursor.close();
            }

            Uri requestUri = NetworkUtils.buildNetworkUri(urlString, epaperPath)
                    .buildUpon()
                    .appendQueryParameter(ctx.getString(R.string.server_app_output_param_key), ctx.getString(R.string.server_app_output_param_value)).build();

            AppUtils.initAutoDownload(ctx, requestUri);

        }

        // Cancels any pending alarm with request code 0 and this intent before scheduling, so
        // repeated deliveries do not stack alarms.
        AppUtils.cancelAlarmIfExists(ctx, 0, alarmIntent);
        AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        Calendar alarmDate = Calendar.getInstance();
        alarmDate.setTimeInMillis(System.currentTimeMillis());
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(ctx, 0, alarmIntent, 0);
        // Hour and minute are drawn independently, each between bounds taken from integer
        // resources.
        int alarmHour = AppUtils.getRandom(ctx.getResources().getInteger(R.integer.auto_download_hour_start), ctx.getResources().getInteger(R.integer.auto_download_hour_end));
        int alarmMinutes = AppUtils.getRandom(ctx.getResources().getInteger(R.integer.auto_download_minute_start), ctx.getResources().getInteger(R.integer.auto_download_minute_end));

        if (Build.VERSION.SDK_INT >= 23) {
            // Moves the date to tomorrow once the current hour reaches auto_download_hour. With
            // auto_download_hour 5, a run at 07:30 schedules tomorrow and a run at 03:00 schedules
            // today. A lenient Calendar rolls day 32 over into the next month.
            if (alarmDate.get(Calendar.HOUR_OF_DAY) > ctx.getResources().getInteger(R.integer.auto_download_hour) - 1) {
                alarmDate.set(Calendar.DAY_OF_MONTH, alarmDate.get(Calendar.DAY_OF_MONTH) + 1);
            }
            alarmDate.set(Calendar.HOUR_OF_DAY, alarmHour);
            alarmDate.set(Calendar.MINUTE, alarmMinutes);

            if (alarmMgr != null) {
                // setExactAndAllowWhileIdle lets the alarm fire even while the device is idle on
                // API 23 and later.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), alarmPendingIntent);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                if (alarmDate.get(Calendar.HOUR_OF_DAY) > ctx.getResources().getInteger(R.integer.auto_download_hour) - 1) {
                    alarmDate.set(Calendar.DAY_OF_MONTH, alarmDate.get(Calendar.DAY_OF_MONTH) + 1);
                }
                alarmDate.set(Calendar.HOUR_OF_DAY, alarmHour);
                alarmDate.set(Calendar.MINUTE, alarmMinutes);
                if (alarmMgr != null) {
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), alarmPendingIntent);
                }
            } else {
                // Below API 19 there is no shift to tomorrow; the alarm repeats daily by itself,
                // and a time already past today fires soon after it is set.
                alarmDate.set(Calendar.HOUR_OF_DAY, alarmHour);
                alarmDate.set(Calendar.MINUTE, alarmMinutes);
                if (alarmMgr != null) {
                    alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmPendingIntent);
                }
            }
        }
    }
}
