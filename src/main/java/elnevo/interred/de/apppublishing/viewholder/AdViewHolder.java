/*
 * Shows a standard banner ad in a list row, following the same flow as the rectangle holder. It
 * reads a unit id from the first data item, builds and loads a PublisherAdView, and shows the row
 * only after the load succeeds. Callbacks compare the ad view's parent with contentPane, so stale
 * ads from earlier binds change nothing. adUnitId is stored only after the new view is attached.
 * dpToPx is a standalone helper for converting density-independent pixels.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.TrackingManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;

/**
 * ViewHolder for google dfp banner ad
 */
public class AdViewHolder extends BaseViewHolder {
    private LinearLayout contentPane;
    private String adUnitId;
    private Trace trace;

    public AdViewHolder(View itemView) {
        super(itemView);
        this.contentPane = itemView.findViewById(R.id.dfp_banner_content_pane);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        if (data == null || data.size() <= 0) {
            return;
        }

        DataObjectRefactored obj = findDataObjectByType(data.get(0), 19);
        if (obj != null) {
            String unitId = obj.getContent().getExternalData("unit_id_android");
            if (unitId == null) {
                unitId = obj.getContent().getExternalData("unit_id");
            }

            // Skips reloading when the row is rebound with its current id. A null id never
            // matches, so each call with a null id requests again.
            if (this.adUnitId != null && this.adUnitId.equals(unitId)) {
                return;
            }

            final PublisherAdView adView = new PublisherAdView(itemView.getContext());
            adView.setAdSizes(AdSize.BANNER);

            // Unlike the rectangle, the banner starts with wrap-content height; instead, the row
            // itself stays hidden until the ad loads.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            adView.setLayoutParams(params);

            adView.setAdUnitId(unitId);

            PublisherAdRequest adRequest =
                    new PublisherAdRequest.Builder()
                            .build();

            itemView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Only the still-attached view stops the trace; a failure reported by a
                    // replaced view is ignored.
                    if (adView.getParent() != contentPane) {
                        return;
                    }
                    if (trace != null) {
                        trace.stop();
                    }
                    super.onAdFailedToLoad(errorCode);
                    itemView.setVisibility(View.GONE);

                    // Height 0 together with GONE removes the row's space when no ad is available.
                    itemView.getLayoutParams().height = 0;
                    itemView.invalidate();
                }

                @Override
                public void onAdLoaded() {
                    if (adView.getParent() != contentPane) {
                        return;
                    }
                    if (trace != null) {
                        trace.stop();
                    }
                    // Restores the row height that an earlier failure may have set to 0.
                    itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    itemView.setVisibility(View.VISIBLE);
                    itemView.invalidate();
                }

                @Override
                public void onAdOpened() {
                    TrackingManager.getInstance().trackEvent(itemView.getContext(), "ad_banner_click", AppHelper.createAnalyticsMap("", "", ""));
                }
            });

            // Each new unit id starts a fresh trace in the shared field, and only callbacks of the
            // attached view stop it.
            trace = FirebasePerformance.startTrace("LOAD_AD_BANNER");
            trace.start();
            adView.loadAd(adRequest);

            contentPane.removeAllViews();
            contentPane.addView(adView);

            // Recorded last, after the new view is attached; the early-return check at the top
            // compares against this value.
            this.adUnitId = unitId;
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        // not implemented
    }

    /**
     * Scales by the system display density and truncates the result. For example, 50 dp at density
     * 2.0 gives 100 px, while 3 dp at density 1.5 gives 4.5, which the cast cuts to 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
