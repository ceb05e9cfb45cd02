// Stand-in for the Google Ad Manager banner view (no ad server here): an empty view whose every request gets no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * Sizes and unit ID are ignored; loadAd never checks they were set, unlike the SDK.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** No ad comes: the listener hears of no fill, on the main thread, after the current message. */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
