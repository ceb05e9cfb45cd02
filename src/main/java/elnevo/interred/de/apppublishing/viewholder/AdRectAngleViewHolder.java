/*
 * Shows a medium-rectangle ad inside a list row and keeps the row hidden until an ad has loaded.
 * fillWithContent reads an ad unit id from the first data item and builds a fresh PublisherAdView
 * for it. It then wires a listener, starts a performance trace and swaps the view into
 * contentPane. Each callback first checks that its ad view is still the one in contentPane, so
 * only the latest request resizes the row or stops the shared trace. The unitId field remembers
 * the last id, so rebinding the same item does not request a new ad.
 */
package elnevo.interred.de.apppublishing.viewholder;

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
 * ViewHolder for dfp ads rectangle
 */
public class AdRectAngleViewHolder extends BaseViewHolder {
    /**
     * Holds the one ad view currently shown; its child is replaced on each new unit id, and
     * callbacks use it to tell the current ad from replaced ones.
     */
    public LinearLayout contentPane;
    private Trace trace;
    private String unitId;

    public AdRectAngleViewHolder(View itemView) {
        super(itemView);
        this.contentPane = itemView.findViewById(R.id.dfp_rectangle_content_pane);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        // Only the first element is read; a null or empty list leaves the row exactly as it was.
        if (data == null || data.size() <= 0) {
            return;
        }

        DataObjectRefactored obj = findDataObjectByType(data.get(0), 19);
        if (obj != null) {
            // The Android-specific key wins and the generic key is only a fallback; if both are
            // missing, the id stays null.
            String unitId = obj.getContent().getExternalData("unit_id_android");
            if (unitId == null) {
                unitId = obj.getContent().getExternalData("unit_id");
            }

            // Skips reloading when the row is rebound with the id it already shows. A null id
            // never matches, so it triggers a new ad on every call.
            if (this.unitId != null && this.unitId.equals(unitId)) {
                return;
            }

            this.unitId = unitId;

            final PublisherAdView adView = new PublisherAdView(itemView.getContext());
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            // A height of 0 keeps the ad from taking space before it has content; onAdLoaded swaps
            // in wrap-content params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            params.gravity = Gravity.CENTER;
            adView.setLayoutParams(params);
            // The whole row is hidden while the request runs, so an empty slot is not shown.
            itemView.setVisibility(View.GONE);

            adView.setAdUnitId(unitId);

            PublisherAdRequest adRequest =
                    new PublisherAdRequest.Builder().build();

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Ignores results for an ad view that a later fillWithContent call has already
                    // removed from contentPane.
                    if (adView.getParent() != contentPane) {
                        return;
                    }
                    itemView.setVisibility(View.GONE);

                    // Setting the height to 0 as well as hiding the row keeps it from leaving a
                    // gap in the list.
                    itemView.getLayoutParams().height = 0;
                    itemView.invalidate();

                    if (trace != null) {
                        trace.stop();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (adView.getParent() != contentPane) {
                        return;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    adView.setLayoutParams(params);

                    itemView.setVisibility(View.VISIBLE);
                    adView.invalidate();
                    if (trace != null) {
                        trace.stop();
                    }
                }

                @Override
                public void onAdOpened() {
                    TrackingManager.getInstance().trackEvent(itemView.getContext(), "ad_rectangle", AppHelper.createAnalyticsMap("", "", ""));
                }
            });
            // The trace field is overwritten on each new unit id. Callbacks of a replaced ad view
            // return early, so they leave this newer trace alone.
            trace = FirebasePerformance.startTrace("LOAD_AD_RECTANGLE");
            trace.start();
            adView.loadAd(adRequest);

            // Removing the old ad view here is what makes its pending callbacks fail the parent
            // check.
            contentPane.removeAllViews();
            contentPane.addView(adView);
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        // not implemented
    }
}
