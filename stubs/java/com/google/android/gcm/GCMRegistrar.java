// Stand-in for the GCM client library (no push service on this device): the device does not support GCM.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** There is no push service here, as on a device without it. */
    public static void checkDevice(Context context) {
        throw new UnsupportedOperationException("Device does not have the push service");
    }

    public static void checkManifest(Context context) {
    }

    /** Empty: never registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }

    /** No service to register with: nothing happens. */
    public static void register(Context context, String... senderIds) {
    }

    /**
     * Does nothing, unlike the GCM library, which sends an unregistration request.
     */
    public static void unregister(Context context) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ON_SERVER, flag).apply();
    }
}
