// Stand-in for the Radaee PDF SDK (not served here): the reader's show/close notifications, which no plugin listens to here.
package com.radaee.util;

public final class RadaeePluginCallback {

    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    private RadaeePluginCallback() {
    }

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void didShowReader() {
    }

    public void didCloseReader() {
    }
}
