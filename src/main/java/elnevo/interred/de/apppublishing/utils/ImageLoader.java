/*
 * Loads bitmaps for views from remote URLs, local files and drawable resources, and looks up
 * stored file paths through content providers. Loaded bitmaps go into one shared cache keyed by
 * path, tag or resource id. Remote and local loads become AsyncTasks that report to the caller's
 * Handler under a view id. They run on one of two thread pools, or on AsyncTask's serial executor.
 * Scaled loads decode on a new thread, then post the bitmap to the view and cache it. Every cache
 * method needs initLruCache to have run first, since the cache field starts null.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.utils.contracts.ConfigContract;
import elnevo.interred.de.apppublishing.utils.contracts.ImageContract;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static int KEEP_ALIVE_TIME = 30;

    private static LinkedBlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<>();
    /**
     * Core size is half the cores and the maximum is all of them. With an unbounded
     * LinkedBlockingQueue, a ThreadPoolExecutor only adds threads past core size when the queue
     * refuses a task, so extra work waits in the queue for the core threads.
     */
    private static ThreadPoolExecutor mImageDownloadExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES >> 1, NUMBER_OF_CORES,
            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mTaskQueue);

    private static LinkedBlockingQueue<Runnable> mLocalTaskQueue = new LinkedBlockingQueue<>();
    /**
     * A second pool of the same shape, so local loads queue apart from downloads.
     */
    private static ThreadPoolExecutor mImageLocalLoadExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES >> 1, NUMBER_OF_CORES,
            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mLocalTaskQueue);

    private static BitmapLruCache bitmapLruCache;
    private static ArrayList<AsyncTask> spawnedTasks = new ArrayList<>();

    /**
     * Calling this again replaces the cache, dropping every bitmap cached so far.
     */
    public static void initLruCache(int maxSizeMB) {
        bitmapLruCache = new BitmapLruCache(maxSizeMB);
    }

    /**
     * The temp path is derived from the source URL inside tempPath. contains compares the new task
     * with the queued entries through its own equality, so whether a repeat request is skipped
     * rests on that equality.
     */
    public static void loadBitmapFromRemote(String sourceURL, String targetURL, String tempPath, int viewId, Handler handler) {
        AsyncRemoteBitmapTask asyncRemoteBitmapTask = new AsyncRemoteBitmapTask(viewId);
        String localImagePath = Uri.parse(getRandomFileName(tempPath, sourceURL)).toString();
        if(!mTaskQueue.contains(asyncRemoteBitmapTask)) {
            asyncRemoteBitmapTask.setHandler(handler);
        	asyncRemoteBitmapTask.executeOnExecutor(mImageDownloadExecutor,sourceURL, targetURL, localImagePath);

        }
    }

    /**
     * AsyncTask.execute uses the default serial executor, so these loads finish one after another.
     * Unlike the pooled variant, it passes four arguments, with tempPath added.
     */
    public static void loadBitmapFromRemoteSerially(String sourceURL, String targetURL, String tempPath, int viewId, Handler handler) {
        AsyncRemoteBitmapTask asyncRemoteBitmapTask = new AsyncRemoteBitmapTask(viewId);
        String localImagePath = Uri.parse(getRandomFileName(tempPath, sourceURL)).toString();
        asyncRemoteBitmapTask.setHandler(handler);
        asyncRemoteBitmapTask.execute(sourceURL, targetURL, tempPath, localImagePath);
    }

    public static void loadBitmapFromRemoteSerially(String sourceURL, String targetURL, String tempPath, int viewId, Handler handler, boolean showRemoteImage) {
        AsyncRemoteBitmapTask asyncRemoteBitmapTask = new AsyncRemoteBitmapTask(viewId, showRemoteImage);
        String localImagePath = Uri.parse(getRandomFileName(tempPath, sourceURL)).toString();
        asyncRemoteBitmapTask.setHandler(handler);
        asyncRemoteBitmapTask.execute(sourceURL, targetURL, tempPath, localImagePath);
    }


    /**
     * Trims to half the maximum, rounded: a maximum of 25 gives round(12.5) = 13.
     */
    public static void trimLruCache(){
        bitmapLruCache.trimToSize(Math.round(bitmapLruCache.maxSize() * 0.5f));
    }

    /**
     * Trimming to zero empties the cache but keeps it usable for later calls.
     */
    public static void terminate() {
        bitmapLruCache.trimToSize(0);
    }

    public static Bitmap getCachedBitmap(String pathOrTag) {
        return bitmapLruCache.get(pathOrTag);
    }

    public static void loadBitmapFromLocalPath(String imageURL, String localPath, int viewId, Handler handler) {
        AsyncLocalBitmapLoader asyncLocalBitmapLoader = new AsyncLocalBitmapLoader(viewId);
        if( !mLocalTaskQueue.contains(asyncLocalBitmapLoader) ) {
            asyncLocalBitmapLoader.setHandler(handler);
            asyncLocalBitmapLoader.executeOnExecutor(mImageLocalLoadExecutor, imageURL, localPath);
        }
    }

    /**
     * Returns at once if the view, URL or resolver is null. Otherwise a new thread finds the file
     * path, reads only the bounds, picks a sample size and decodes. It then posts to the view, so
     * the view is only changed on its own thread. Results are cached under "scaledTo" + width +
     * "x" + height + "_" + URL, with "_squared_" in place of that "_" when cut is set.
     */
    public static void loadScaledDownVersionOfLocalImage(@Nullable final ImageView imageView, @Nullable final String imageURL, final int width, final int height, @Nullable final ContentResolver contentResolver, final boolean cut) {
        if(imageView == null || imageURL == null || contentResolver == null) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String filePath = getLocalPathOfBitmap(imageURL, contentResolver);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                final int currentHeight = options.outHeight;
                final int currentWidth = options.outWidth;
                // largest divider that keeps both dimensions at or above the requested size
                int sampleSize = 1;
                // Example: a 4000x3000 file requested at 1000x1000 passes divider 2 (2000x1500)
                // and divider 3 (1333x1000), then stops at 4 since 750 < 1000, so sampleSize is 3.
                // The decoder rounds this down to a power of two, here 2. Images already within
                // the request keep 1.
                if (currentHeight > height || currentWidth > width) {
                    int currentWithDivider = 1;
                    while ((currentHeight / (++currentWithDivider) >= height) && (currentWidth / currentWithDivider >= width))
                        sampleSize = currentWithDivider;
                }

                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                // Null when the file is missing or cannot be decoded. The view then gets a null
                // bitmap and its visibility is left as it was.
                final Bitmap unCutBitmap = BitmapFactory.decodeFile(filePath, options);

                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cut && (unCutBitmap != null)) {
                            int smallestDimension = Math.min(unCutBitmap.getWidth(), unCutBitmap.getHeight());

                            // Crops from the top-left corner: a 300x200 bitmap becomes 200x200,
                            // dropping its right 100 columns.
                            Bitmap cutBitmap = Bitmap.createBitmap(unCutBitmap, 0, 0, smallestDimension, smallestDimension);
                            imageView.setImageBitmap(cutBitmap);
                            if (cutBitmap != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            ImageLoader.putBitmapToLruCache("scaledTo" + width + "x" + height + "_squared_" + imageURL, cutBitmap);
                        } else {
                            imageView.setImageBitmap(unCutBitmap);
                            if (unCutBitmap != null) {
                                ImageLoader.putBitmapToLruCache("scaledTo" + width + "x" + height + "_" + imageURL, unCutBitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Only the first matching row is read. Null input, no cursor, no row or an empty stored path
     * all give null.
     */
    @Nullable
    public static String getLocalPathOfBitmap(@Nullable String imageURL, @Nullable ContentResolver contentResolver) {
        if (imageURL == null || contentResolver == null) return null;

        String filePath = null;
        String[] projections = {ImageContract.ImageEntry.IMAGE_LOCAL_PATH};
        String selection = ImageContract.ImageEntry.IMAGE_URL + " = ?";
        String[] selectionArgs = {imageURL};
        Cursor cursor = contentResolver.query(ImageContract.ImageEntry.CONTENT_URI,projections,selection,selectionArgs,null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(ImageContract.ImageEntry.IMAGE_LOCAL_PATH));
            }
            cursor.close();
        }

        return "".equals(filePath) ? null : filePath;
    }

    private static String getRandomFileName(String tempPath, String sourceURL) {
        String resultFilePath = "";
        try {
            resultFilePath = AppUtils.getRandomTempFile(sourceURL,tempPath);
        } catch (NoSuchAlgorithmException e) {
            // falls back to an empty path
        }

        return resultFilePath;
    }

    public static void cancelTaskByViewId(int viewId) {
        for(AsyncTask asyncTask: spawnedTasks) {
            if(asyncTask instanceof AsyncLocalBitmapLoader && ((AsyncLocalBitmapLoader)asyncTask).getViewId() == viewId) {
                break;
            }
        }
    }

    /**
     * Replaces any bitmap already cached under the same key.
     */
    public static void putBitmapToLruCache(String key, Bitmap bitmap) {
        bitmapLruCache.put(key, bitmap);
    }

    /**
     * Draws a drawable resource into a new ARGB_8888 bitmap, cached under the id as text, e.g. id
     * 42 under "42". The size is the intrinsic pixel size divided by densityDpi / 160, then passed
     * through AppUtils.px2dp. At 480 dpi the factor is 3, so a 96-pixel width gives 32 before
     * px2dp.
     */
    public static Bitmap loadImageResource(@NonNull Resources resources, int imageResource) {
        String stringImageId = String.valueOf(imageResource);

        Bitmap bitmapResult = bitmapLruCache.get(stringImageId);
        if(bitmapResult != null) return bitmapResult;

        Drawable drawable = resources.getDrawable(imageResource);
        Canvas canvas = new Canvas();
        float pixelDensity = resources.getDisplayMetrics().densityDpi / 160f;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int w = Math.round(AppUtils.px2dp(resources,Math.round(width / pixelDensity)));
        int h = Math.round(AppUtils.px2dp(resources,Math.round(height / pixelDensity)));
        Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(bitmap);
        // Bounds equal to the bitmap size make the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        if(bitmap != null) {
            bitmapLruCache.put(stringImageId, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns only what the cache already holds under the path, so a miss gives null.
     */
    public static Bitmap loadImageResource(@NonNull Resources resources, @NonNull String localImagePath) {
        Bitmap bitmapResult = bitmapLruCache.get(localImagePath);
        if(bitmapResult != null) return bitmapResult;

        if(!localImagePath.equals("")) {
        }

        return bitmapResult;
    }

    /**
     * Reads the path column of the first media row whose name equals the asset name. No resolver,
     * cursor or row gives null.
     */
    @Nullable
    public static String getLocalPathForIconFromDatabase(@NonNull String assetName, @Nullable ContentResolver contentResolver) {
        if(contentResolver == null) return null;
        String iconPath = null;

        String projection[] = {"path"};
        String []selectionArgs = {assetName};

        Cursor cursor = contentResolver.query(ConfigContract.MediaEntry.CONTENT_URI,projection,"name = ?",selectionArgs,null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                iconPath = cursor.getString(cursor.getColumnIndex("path"));
            }
            cursor.close();
        }

        return iconPath;
    }
}
