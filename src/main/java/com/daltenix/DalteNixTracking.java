package com.daltenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Object that allows to evaluate if the item is tracked, and to get the
 * position and rotation of the tracked item.
 */

public class DalteNixTracking implements AppEventListener{

    class TrackingGRAYVideoCaptureConsumer implements VideoCaptureConsumerHub.GRAYVideoCaptureConsumer
    {
        @Override public void onPreviewStarted(int id, int w, int h)
        {
            // Only init tracking camera the first time!
            if (!mTrackingInitDone)
            {
                // Setup device camera to be tracked
                CLog.d("Tracking setupCamera with " + w + ", " + h);
                mTrackingEventsThread = new Handler(DalteNixGenericSDK.context.getMainLooper());

                Tracking.Instance().setContext(DalteNixGenericSDK.context);
                Tracking.Instance().setupCamera(w, h);

                mTrackingInitDone = true;
            }
        }

        @Override public void onPreviewGRAYFrame(byte[] frame) {
            mGrayFrame = frame;
            // If this build flag is off, frames are only stored here, and processing must be
            // triggered from somewhere else.
            if(Build.processTrackingFrameImmediately) {
                processCurrentFrame();
            }
        }

        @Override public void onCameraOpenFailed() {
            // Not required
        }
        @Override public void onReadyToSetPreviewDisplay(int displayWidth, int displayHeight) {
            // Not required
        }
    }

    /**
     * Delegate that will be called when an item becomes tracked/untracked.
     */
    public interface TrackingEventsHandler {

        /**
         * Called when an item is tracked.
         * @param item the tracked item.
         */
        public void trackingStarted(DalteNixItemAR item);

        /**
         * Called when an item is lost.
         * @param item the lost item.
         */
        public void trackingLost(DalteNixItemAR item);

        /**
         * Called when the tracking timeout is reached.
         */
        public void trackingTimeoutOver();
    }

    private static DalteNixTracking instance = null;

    /**
     * Get the singleton instance. Only one DalteNixTracking instance is allowed.
     *
     * @return instance of the DalteNixTracking.
     */
    public static DalteNixTracking Instance() {
        if (instance == null) {
            instance = new DalteNixTracking(DalteNixGenericSDK.context);
        }
        return instance;
    }

    private final Context mContext;
    private Handler mTrackingEventsThread;
    protected byte[] mGrayFrame = null;

    private TrackingGRAYVideoCaptureConsumer mFrameConsumer;

    private boolean mTrackingInitDone = false;

    private CSparseArray<DalteNixItemAR> mItems;
    private HashMap<String,DalteNixItemAR> mAddedItems = new HashMap<String, DalteNixItemAR>();

    private TrackingEventsHandler mTrackingEventsHandler;
    private boolean mAddingOrRemovingItem = false;

    boolean mTrackingStartedDuringStartWithTimeout = false;
    Timer mTimer = new Timer();
    boolean mStartTrackingWithTimeoutRunning = false;
    class TrackingTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer thread. If no item became tracked within the timeout,
            // tracking is stopped and trackingTimeoutOver is posted to the main looper; if an item
            // was found, tracking keeps running.
            if(!mTrackingStartedDuringStartWithTimeout) {
                DalteNixTracking.this.stopTracking();
                if (mTrackingEventsHandler != null && mTrackingEventsThread != null)
                mTrackingEventsThread.post(new Runnable() {
                    @Override
                    public void run() {mTrackingEventsHandler.trackingTimeoutOver();}
                });
            }
            // Clears the flag even when an item was found, which lets the next
            // startTrackingWithTimeout call schedule a new task.
            mStartTrackingWithTimeoutRunning = false;

        }
    }

    private DalteNixTracking(Context context) {
        mContext = context;
        Tracking.Instance().setContext(context);
        mItems = new CSparseArray<DalteNixItemAR>();
        mFrameConsumer = new TrackingGRAYVideoCaptureConsumer();
        VideoCaptureConsumerHub.Instance().requestGRAYFrames(mFrameConsumer, true);
        AppEventForwarder.addAppEventListener(this);
    }

    /**
     * Hands the latest gray frame to the native tracker. If no frame has arrived yet, mGrayFrame
     * is still null and that null is passed through as is.
     */
    private void processCurrentFrame() {
        Tracking.Instance().processFrame(mGrayFrame);
    }

    /**
     * Start processing the frames and tracking the items.
     */

    public boolean startTracking() {
        updateItemsInfo();
        return Tracking.Instance().startTracking();
    }

    /**
     * Stop processing the frame and tracking the items.
     */
    public boolean stopTracking() {
        updateItemsInfo();
        // Every added item gets trackingLost locally before the native stop. No
        // TrackingEventsHandler callback is sent from here.
        synchronized (this){
            for (String id : this.mAddedItems.keySet()) {
                DalteNixItemAR item = this.mAddedItems.get(id);
                item.trackingLost();
            }
        }
        return Tracking.Instance().stopTracking();
    }

    /**
     * Start tracking until an item is found or the timeout is reached.
     * Set a delegate to be informed when the timeout is reached or when an item is found.
     *
     * @param timeout_ms time in milliseconds to stop tracking after no item is found.
     * @return true if tracking was started and the timeout is set.
     */
    public boolean startTrackingWithTimeout(long timeout_ms) {

        // Only one timeout task may be pending at a time. A second call is rejected instead of
        // stacking timers, and tracking is not started again.
        if(mStartTrackingWithTimeoutRunning) {
            CLog.e("Another startTrackingWithTimeout task is running, wait until it finishes");
            return false;
        }
        boolean success = Tracking.Instance().startTracking();
        if (success){
            // The flag is reset only when the native start succeeds, so a failed call leaves the
            // state of any earlier run untouched.
            mTrackingStartedDuringStartWithTimeout = false;
            mStartTrackingWithTimeoutRunning = true;
            TrackingTimeoutTask task =  new TrackingTimeoutTask();
            mTimer.schedule(task,  timeout_ms);
        }
        return success;
    }

    /**
     * Return true if tracking is enabled.
     *
     * @return true if tracking is enabled, false otherwise.
     */
    public boolean isTracking(){
        return Tracking.Instance().isTracking();
    }

    /**
     * Delegate that will be called when an item becomes tracked/untracked.
     *
     * @param delegate class implementing TrackingEventsHandler.
     */
    public void setTrackingEventsHandler(TrackingEventsHandler delegate) {
        mTrackingEventsHandler = delegate;
    }

    public void setCollection(final DalteNixOnDeviceCollection collection, final SetOnDeviceCollectionListener collectionListener) {
        final Handler responseHandler = new Handler(mContext.getMainLooper());
        Thread t = new Thread( new Runnable() {
            int mItemsCount = 0;
            int totalItems = 0;
            public void run() {
                List<String> listIDs = collection.listItems();
                totalItems = listIDs.size();
                final List<DalteNixError> recognitionErrors = new ArrayList<DalteNixError>();
                responseHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        collectionListener.setCollectionProgress(0.0);
                    }
                });
                // Runs on a background thread. Each item is added through the singleton, and
                // non-AR items still count toward progress so the percentage reaches totalItems.
                // For example, 3 of 12 items processed reports 25.0.
                for (String itemId : listIDs) {
                    DalteNixItem item = collection.getItem(itemId);
                    // If item is augmentable add it
                    if (item.isAR()) {
                        DalteNixItemAR ARItem = (DalteNixItemAR) item;
                        DalteNixError arError = Instance().addItem(ARItem);
                        if (arError != null) {
                            recognitionErrors.add(arError);
                        }
                    }
                    mItemsCount += 1;
                    // The runnable reads mItemsCount when it runs, not when it is posted, so a
                    // progress report may show a count further along than the item that posted it.
                    responseHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            collectionListener.setCollectionProgress(((float)mItemsCount/totalItems)*100.0);
                        }
                    });
                }
                // Always ends with 100.0 followed by collectionReady, carrying the errors from any
                // items that failed to be added. An empty collection goes straight from 0.0 to
                // this final report.
                responseHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        collectionListener.setCollectionProgress(100.0);
                        collectionListener.collectionReady(recognitionErrors);
                    }
                });
            }
        });
        t.start();

    }

    /**
     * Register an augmented reality item to be tracked
     *
     * @param item the DalteNixItemAR to be added.
     * @return null if successful or an DalteNixError class detailing what went wrong.
     */

    public DalteNixError addItem(DalteNixItemAR item) {
        // item already added, do nothing
        mAddingOrRemovingItem = true;
        synchronized (this)
        {
            // A duplicate item ID is reported as an error instead of being registered twice with
            // the native tracker.
            if (mAddedItems.containsKey(item.getItemId())) {
                CLog.d("Item " + item.getItemId() + " already added");
                mAddingOrRemovingItem = false;
                return new DalteNixError(DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ALREADY_ADDED, "Item " + item.getItemId() + " already added");
            }

            DalteNixItemAR.TrackingData trackingData = item.getTrackingData();
            String publicKey = trackingData.publicKey;
            byte[] tracking_data = trackingData.data;
            // if the item has no valid data for recognition it cannot be added
            if (tracking_data == null || tracking_data.length == 0) {
                CLog.d("Item " + item.getItemId() + " has no tracking data.");
                mAddingOrRemovingItem = false;
                return new DalteNixError(DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_INVALID_DATA, "Item " + item.getItemId() + " has no tracking data.");
            }

            // An empty public key is rejected. Otherwise the key is set as the validation key just
            // before addPattern, so each pattern is validated against its own item's key.
            if (publicKey.length() > 0) {
                Tracking.Instance().setValidationKey(publicKey);
                Pair<DalteNixError, PatternInfo> resultAdding = Tracking.Instance().addPattern(tracking_data);
                DalteNixError error = resultAdding.first;
                PatternInfo patternInfo = resultAdding.second;

                if (error != null) {
                    mAddingOrRemovingItem = false;
                    return error;
                }
                // The pattern info must be stored on the item before the map insertion below,
                // because the pattern ID used as the key comes from it.
                item.setPatternInfo(patternInfo);

                // item added to the tracking engine, mark it as added
                mAddedItems.put(item.getItemId(),item);
                // mItems is indexed by native pattern ID, while mAddedItems is indexed by item ID.
                // Both maps must be kept in step.
                mItems.put(item.getPatternInfo().getPatternID(), item);
                CLog.d("Item " + item.getItemId() + " added succesfully");

                mAddingOrRemovingItem = false;
                return null;
            } else {
                String errorMsg = "Unable to retrieve the public key used to sign the item " + item.getItemName();
                mAddingOrRemovingItem = false;
                return new DalteNixError(DalteNixError.ERROR_CODES.DALTENIX_ITEM_AR_ERROR_INVALID_DATA, errorMsg);
            }
        }
    }

    /**
     *  Remove all the items added to the tracking
     */

    public void removeAllItems() {
        // remove the patterns from the native side
        synchronized (this){
            Tracking.Instance().removeAllPatterns();
            mAddedItems.clear();
            mItems.clear();
        }

    }

    /**
     * Unregister an augmented reality item from recognition and tracking
     *
     * @param item the DalteNixItemAR to be removed.
     *
     * @return true if the item was successfully removed from tracking engine.
     */

    public boolean removeItem(DalteNixItemAR item){
        synchronized (this){
            mAddingOrRemovingItem = true;
            boolean result = false;
            String id = item.getItemId();
            if (mAddedItems.containsKey(id)) {
                int index = item.getPatternInfo().getPatternID();
                // Both maps are updated only if the native removal succeeds. Removing an item that
                // was never added returns false and changes nothing.
                result = Tracking.Instance().removePattern(index);
                if (result){
                    mItems.remove(index);

                    // mark it as removed
                    mAddedItems.remove(id);
                }

            }
            mAddingOrRemovingItem = false;
            return result;
        }
    }

    /**
     * Update the state of all tracked items.
     */
    void updateTrackingResults() {
        // Skips the whole update while addItem or removeItem is in progress, so this pass leaves
        // item states unchanged and later passes catch up. The flag is read outside the lock, so
        // it is only a cheap early exit; the synchronized block below still serializes access to
        // mAddedItems.
        if(mAddingOrRemovingItem) {
            return;
        }

        synchronized (this){
            for (String id : mAddedItems.keySet()) {
                final DalteNixItemAR item = mAddedItems.get(id);
                PatternInfo patternInfo = item.getPatternInfo();
                // The tracked state is sampled before and after updatePatternInfo. Comparing the
                // two values is what detects a change, so the callbacks below fire only on a
                // transition and not on every frame.
                boolean itemTrackedWasTracked = item.isTracked();
                // Pattern info is refreshed only while tracking is enabled. Otherwise isTracked()
                // returns the same value twice, and no started or lost event can be raised.
                if (isTracking())
                {
                    if (!Tracking.Instance().updatePatternInfo(patternInfo)) {
                        CLog.v("WARNING: Pattern " + patternInfo.getPatternID() + " could not be updated!");
                    }
                }

                boolean itemTrackedIsTracked = item.isTracked();
                if (itemTrackedIsTracked) {
                    item.setItemTranslation(patternInfo.get3DPosition());
                    item.setItemRotation(patternInfo.getRotationQuaternion());
                }

                if (itemTrackedIsTracked && !itemTrackedWasTracked) {
                    // Records a detection for a running startTrackingWithTimeout.
                    // TrackingTimeoutTask reads this flag when the timer fires and stops tracking
                    // only if it is still false.
                    mTrackingStartedDuringStartWithTimeout = true;
                    item.trackingStarted();
                    if (mTrackingEventsHandler != null){
                        // Callbacks are posted to the main-looper handler created in
                        // onPreviewStarted. That handler must already exist, so a handler
                        // registered before the first preview would make this post fail.
                        mTrackingEventsThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mTrackingEventsHandler.trackingStarted(item);
                            }
                        });
                    }
                }
                else if (!itemTrackedIsTracked && itemTrackedWasTracked) {
                    item.trackingLost();
                    if (mTrackingEventsHandler != null){
                        mTrackingEventsThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mTrackingEventsHandler.trackingLost(item);
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Check the quality of an image when it will be tracked.
     *
     * @param image the image to check.
     * @return Float number between 0.0 and 1.0, higher means better quality.
     */
    public float checkImageQuality(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Reserves one int per pixel. This assumes the bitmap stores 4 bytes per pixel
        // (ARGB_8888), which matches what copyPixelsToBuffer writes into the buffer.
        IntBuffer buffer = IntBuffer.allocate(w * h);
        image.copyPixelsToBuffer(buffer);
        int[] pixels = buffer.array();

        byte[] gray = new byte[pixels.length];
        UtilsImage.argb2gray(pixels, gray);

        return Tracking.Instance().checkImageQuality(gray, w, h);
    }

    /**
     * Set the maximum simultaneous items to be tracked
     * @param maxItemsTrackedSimultaneously how many items to track simultaneously
     */
    public boolean setMaxItemsTrackedSimultaneously(int maxItemsTrackedSimultaneously) {
        return setMaxTrackedSimultaneously(maxItemsTrackedSimultaneously);
    }

    CSparseArray<DalteNixItemAR> allItems() {
        // Returns a copy so that callers can iterate without holding the lock while items are
        // being added or removed.
        return mItems.cloneArray();
    }

    private native boolean setMaxTrackedSimultaneously(int maxItemsTrackedSimultaneously);
    native int getItemsCount();

    @Override
    public void onAppResume() {

    }

    @Override
    public void onAppPause() {

    }

    @Override
    public void onAppFinish() {
        // Tears down the singleton. The next call to Instance() builds a fresh object that
        // registers again for frames and app events, and the camera setup runs again on the next
        // preview.
        synchronized (this){
            AppEventForwarder.removeAppEventListener(this);
            VideoCaptureConsumerHub.Instance().requestGRAYFrames(mFrameConsumer, false);

            mFrameConsumer = null;
            mTrackingInitDone = false;

            DalteNixTracking.instance = null;
        }

    }

    private void updateItemsInfo(){
        if(DalteNixGenericSDK.genericInstance != null){
            DalteNixGenericSDK.genericInstance.updateItemsInfo();
        }
    }
}
