// Stand-in for the Vimeo networking library (not served here): a client that cannot reach the Vimeo API and says so.
package com.vimeo.networking;

import android.os.Handler;
import android.os.Looper;

import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.error.VimeoError;

public class VimeoClient {

    private static VimeoClient instance;

    private final Configuration configuration;

    private VimeoClient(Configuration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void initialize(Configuration configuration) {
        instance = new VimeoClient(configuration);
    }

    public static synchronized VimeoClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VimeoClient.initialize must be called first");
        }
        return instance;
    }

    /**
     * No Vimeo service is available, so every request fails; the failure arrives on the main
     * thread, as a network answer would.
     */
    public <T> void fetchNetworkContent(final String uri, final ModelCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new VimeoError("No Vimeo service available for " + uri));
            }
        });
    }
}
