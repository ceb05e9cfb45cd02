/*
 * Lets the user scan an object and then opens its content or tracks it in AR. onPostCreate starts
 * camera capture, sets the cloud collection and routes searches and their results back to this
 * activity. Tapping "Tap to scan" swaps in the scanning layout and runs one search. searchResults
 * then opens ContentActivity with each non-AR item's URL, or tracks the first AR item whose isAR
 * is true and that addItem accepts. When nothing is shown, a dialog appears whose Ok restores "Tap
 * to scan"; dialogs are only built while mIsActivityRunning, which onStart sets and onStop clears.
 */
package elnevo.interred.de.apppublishing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.daltenix.DalteNixActivity;
import com.daltenix.DalteNixCamera;
import com.daltenix.DalteNixCloudRecognition;
import com.daltenix.DalteNixError;
import com.daltenix.DalteNixItem;
import com.daltenix.DalteNixItemAR;
import com.daltenix.DalteNixResult;
import com.daltenix.CraftARSDK;
import com.daltenix.DalteNixSearchResponseHandler;
import com.daltenix.DalteNixTracking;
import com.daltenix.SetCloudCollectionListener;

import java.util.ArrayList;

public class ARActivity extends DalteNixActivity implements DalteNixSearchResponseHandler, SetCloudCollectionListener, View.OnClickListener {

    private CraftARSDK mCraftARSDK;
    private DalteNixCloudRecognition mCloudIR;
    private DalteNixTracking mTracking;
    private View mTapToScanLayout;
    private DalteNixCamera mCamera;
    private View mScanningLayout;
    /**
     * True between onStart and onStop; the dialog methods return early while it is false.
     */
    private boolean mIsActivityRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate() {
        setContentView(getLayoutInflater().inflate(R.layout.ar_activity, null));
        mCraftARSDK = CraftARSDK.Instance();

        /** Start image acquisition (of camera) */
        mCraftARSDK.startCapture(this);

        /** Retrieve singletons */
        mCloudIR = DalteNixCloudRecognition.Instance();
        // The collection id comes from a string resource, and the outcome is reported to
        // collectionReady or setCollectionFailed on this activity.
        mCloudIR.setCollection(getString(R.string.collection_id), this);
        mTracking = DalteNixTracking.Instance();
        mCamera = mCraftARSDK.getCamera();

        /** Link search controller */
        mCraftARSDK.setSearchController(mCloudIR.getSearchController());
        // With the cloud search controller linked and this activity as handler, singleShotSearch
        // in onClick ends in searchResults or searchFailed.
        mCloudIR.setDalteNixSearchResponseHandler(this);

        /** Set AR view layout **/
        mScanningLayout = findViewById(R.id.layout_scanning);
        mTapToScanLayout = findViewById(R.id.tap_to_scan);
        mTapToScanLayout.setClickable(true);
        // Only this view is registered, so onClick only has to react to it.
        mTapToScanLayout.setOnClickListener(this);
    }

    @Override
    public void onCameraOpenFailed() {
        Toast.makeText(getApplicationContext(), "Camera error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPreviewStarted(int previewWidth, int previewHeight) {
    }

    @Override
    public void collectionReady() {
    }

    @Override
    public void setCollectionFailed(DalteNixError error) {
    }

    @Override
    public void searchResults(ArrayList<DalteNixResult> results, long elapsedTimeInMillisec, int resultSource) {

        // No match: say so; the dialog's button brings back "Tap to scan"
        if (results.isEmpty()) {
            showNoObjectsDialog();
            return;
        }

        // Check results
        boolean handled = false;
        for (DalteNixResult result : results) {

            // All items
            if (!(result.getItem() instanceof DalteNixItemAR)) {
                // This branch does not break, so each non-AR result starts its own
                // ContentActivity.
                DalteNixItem item = result.getItem();
                // Create intent -> Open content activity, add item.url as source text
                Intent gotoNextActivity = new Intent(ARActivity.this, ContentActivity.class);
                // Open content part
                Bundle bundle = new Bundle();
                // ContentActivity gets the first entry of NAVIGATION_ITEM_TYPES as SOURCE_TYPE
                // together with the item URL.
                bundle.putString("SOURCE_TYPE", Constants.NAVIGATION_ITEM_TYPES[0]);
                bundle.putString("URL", item.getUrl());
                gotoNextActivity.putExtras(bundle);
                // Go to next activity
                startActivity(gotoNextActivity);
                handled = true;
            }

            // AR items
            else {
                /** Check for Full overlay AR */
                DalteNixItemAR item = (DalteNixItemAR) result.getItem();
                // AR items whose isAR is false are skipped and do not count as handled; if every
                // result is such an item, the no-objects dialog appears.
                if (!item.isAR()) {
                    continue;
                }
                /** Stop camera updates */
                mCraftARSDK.stopFinder();
                /** Add item and start tracking */
                if (mTracking.addItem(item) == null) {
                    // Tracking starts only when addItem returns null, and the break that follows
                    // means at most one AR item is tracked per search.
                    mTracking.startTracking();
                    // Start camera updates again
                    mCamera.restartCapture();
                    // The tap-to-scan view is already hidden by onClick, so only the tracked
                    // camera view remains.
                    mScanningLayout.setVisibility(View.GONE);
                    handled = true;
                    break;
                }
            }
        }

        // Nothing could be shown: say so; the dialog's button brings back "Tap to scan"
        if (!handled) {
            showNoObjectsDialog();
        }
    }

    @Override
    public void searchFailed(DalteNixError error, int resultSource) {
        // A failed search is treated like an empty one, so the user can tap to scan again.
        showNoObjectsDialog();
    }

    /**
     * Show a dialog telling that no objects were found
     */
    private void showNoObjectsDialog() {

        /** Check instance */
        if (!mIsActivityRunning) {
            // While stopped, neither the dialog nor the Ok path back to "Tap to scan" runs.
            return;
        }

        /** Show instructions to scan an object */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No objects found");
        builder.setMessage("Point to an object of the  collection");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTapToScan();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Start showing preview and "Tap to scan" views
     */
    private void showTapToScan() {
        // Undoes what onClick set up: the scanning indicator goes away and the tap target comes
        // back.
        mCamera.restartCapture();
        mScanningLayout.setVisibility(View.GONE);
        mTapToScanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Show search results in Dialog
     */
    private void showResultDialog(ArrayList<DalteNixResult> results) {

        /** Check instance */
        if (!mIsActivityRunning) {
            return;
        }

        /** Show search results */
        String resultsMessage = "";
        for (DalteNixResult result : results) {
            // Names are joined one per line, e.g. items A and B give "A\nB\n".
            resultsMessage += (result.getItem().getItemName() + "\n");
        }
        // Drops the final newline, turning "A\nB\n" into "A\nB".
        resultsMessage = resultsMessage.substring(0, resultsMessage.length() - 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Search results:");
        builder.setMessage(resultsMessage);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTapToScan();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    public void onClick(View v) {

        if (v == mTapToScanLayout) {
            /** Trigger search by tapping */
            mTapToScanLayout.setVisibility(View.GONE);
            mScanningLayout.setVisibility(View.VISIBLE);
            // Runs one search; a new one needs another tap, which is only offered again through
            // showTapToScan.
            mCraftARSDK.singleShotSearch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActivityRunning = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsActivityRunning = true;
    }
}
