// Stand-in for the renamed image-cache sample library: loads bitmaps into ImageViews in the background, through the cache.
package com.google.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ImageWorker {

    private static final Map<ImageView, Future<?>> running = new WeakHashMap<ImageView, Future<?>>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    protected final Context mContext;
    protected ImageCache mImageCache;
    private Bitmap loadingBitmap;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean exitTasksEarly = false;
    private volatile boolean pauseWork = false;
    private final Object pauseLock = new Object();

    protected ImageWorker(Context context) {
        mContext = context;
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    /**
     * The fragment manager is ignored in this stub, so the cache is made anew each time; the
     * library keeps its cache in a retained fragment so that it survives configuration changes.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(params);
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) pauseLock.notifyAll();
        }
    }

    /**
     * This stub does nothing here, where the library flushes its disk cache.
     */
    public void flushCache() {
    }

    public void closeCache() {
        if (mImageCache != null) mImageCache.clearMemory();
    }

    /** Makes the bitmap for data (in the background); null when it cannot be had. */
    protected abstract Bitmap processBitmap(Object data);

    public void loadImage(final Object data, final ImageView imageView) {
        if (data == null) return;
        cancelWork(imageView);
        final String key = String.valueOf(data);
        Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingBitmap != null) imageView.setImageBitmap(loadingBitmap);
        imageView.setTag(key);
        Future<?> f = executor.submit(new Runnable() {
            public void run() {
                synchronized (pauseLock) {
                    while (pauseWork && !Thread.currentThread().isInterrupted()) {
                        try { pauseLock.wait(); } catch (InterruptedException e) { return; }
                    }
                }
                if (exitTasksEarly || Thread.currentThread().isInterrupted()) return;
                final Bitmap bitmap = processBitmap(data);
                if (bitmap == null) return;
                if (mImageCache != null) mImageCache.addBitmapToMemCache(key, bitmap);
                main.post(new Runnable() {
                    public void run() {
                        if (!exitTasksEarly && key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
        synchronized (running) {
            running.put(imageView, f);
        }
    }

    public static void cancelWork(ImageView imageView) {
        Future<?> f;
        synchronized (running) {
            f = running.remove(imageView);
        }
        if (f != null) f.cancel(true);
        imageView.setTag(null);
    }
}
