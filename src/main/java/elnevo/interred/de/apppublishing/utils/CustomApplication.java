/*
 * Process-wide setup: sizes ImageLoader's bitmap cache from the device memory class, initialises
 * Mobile Ads, installs default HTTP credentials from string resources and subscribes to the
 * allDevices messaging topic. The low-memory and terminate callbacks trim or tear down the cache.
 */
package elnevo.interred.de.apppublishing.utils;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import elnevo.interred.de.apppublishing.R;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CustomApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        final ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        int cacheSize = 0;
        if (am != null) {
            // A quarter of the large memory class in bytes, so 256 MB gives 67,108,864. Without an
            // ActivityManager the cache is not initialised.
            float deviceMemory = (am.getLargeMemoryClass() * 1024 * 1024);
            cacheSize = Math.round(deviceMemory / 4);
            ImageLoader.initLruCache(cacheSize);
        }
        MobileAds.initialize(getApplicationContext());

        // The default Authenticator answers authentication challenges from java.net connections
        // across the whole process.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(getString(R.string.htaccess_username), getString(R.string.htaccess_password).toCharArray());
            }
        });

        FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
    }

    @Override
    public void onLowMemory() {
        ImageLoader.trimLruCache();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        ImageLoader.terminate();
        super.onTerminate();
    }

}
