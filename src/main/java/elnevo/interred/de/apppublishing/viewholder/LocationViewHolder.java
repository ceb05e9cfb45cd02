/*
 * Shows a location marker text and opens the location in Google Maps when the row is tapped. The
 * text comes from the first child's content, while the click handler reads coordinates and URL
 * from the parent's meta. The list overload forwards only its first element.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectContentRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.utils.AppHelper;
import elnevo.interred.de.apppublishing.utils.TrackingManager;

import java.util.ArrayList;

public class LocationViewHolder extends BaseViewHolder {

    private TextView markerTextTextView;

    public LocationViewHolder(View itemView) {
        super(itemView);

        markerTextTextView = itemView.findViewById(R.id.location_marker_text);
    }

    @Override
    public void fillWithContent(ArrayList<DataObjectRefactored> data) {
        if (data != null && data.size() > 0) {
            fillWithContent(data.get(0));
        }
    }

    @Override
    public void fillWithContent(DataObjectRefactored data) {
        // Expects at least one child: the child supplies the visible text and the parent supplies
        // the map data.
        DataObjectRefactored childObject = (DataObjectRefactored) data.getChildren().get(0);
        DataObjectContentRefactored content = childObject.getContent();
        final DataObjectMetaRefactored meta = data.getMeta();

        // Waits for measurement so the left drawable can be sized to the text height.
        markerTextTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The drawable holds no bitmap, so it draws nothing and only reserves a square as
                // tall as the text, e.g. 48x48 px, followed by 20 px of padding.
                BitmapDrawable d = new BitmapDrawable(markerTextTextView.getResources(), (Bitmap) null);
                d.setBounds(0, 0, markerTextTextView.getMeasuredHeight(), markerTextTextView.getMeasuredHeight());
                markerTextTextView.setCompoundDrawables(d, null, null, null);
                markerTextTextView.setCompoundDrawablePadding(20);
                markerTextTextView.getViewTreeObserver().removeOnPreDrawListener(this);

                // After the listener removes itself, returning false cancels this frame so the
                // view is drawn again with the drawable in place.
                return false;
            }
        });

        if (content != null) {
            markerTextTextView.setText(content.getText());
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(meta!=null) {
                    // An event is recorded on every tap that has meta, before the coordinates are
                    // checked.
                    TrackingManager.getInstance().trackEvent(view.getContext(), "map_link_click", AppHelper.createAnalyticsMap("", "", meta.getUrl()));

                    String geo_latitude = meta.getGeo_latitude();
                    String geo_longitude = meta.getGeo_longitude();

                    // Both coordinates must be non-empty, otherwise the tap does nothing more.
                    if((geo_latitude != null && !geo_latitude.equals("")) && (geo_longitude != null && !geo_longitude.equals(""))) {
                        // E.g. latitude "52.5" and longitude "13.4" give "geo:52.5, 13.4?q=52.5,
                        // 13.4".
                        String geoUri = "geo:" + geo_latitude + ", " + geo_longitude + "?q=" + geo_latitude + ", " + geo_longitude;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                        // Restricting the intent to the Google Maps package means no other app is
                        // offered, and without that app the catch below swallows the failure.
                        intent.setPackage("com.google.android.apps.maps");
                        if(meta.getUrl()!=null) {
                            TrackingManager.getInstance().trackEvent(view.getContext(), "map_link_click", AppHelper.createAnalyticsMap("", "", meta.getUrl().toString()));
                        }
                        else {
                            TrackingManager.getInstance().trackEvent(view.getContext(), "map_link_click", AppHelper.createAnalyticsMap("", "", ""));
                        }
                        try
                        {
                            startActivity(intent);
                        }
                        catch(ActivityNotFoundException ex)
                        {
                            // Google Maps is not installed
                        }
                    }
                }
            }
        });
    }
}
