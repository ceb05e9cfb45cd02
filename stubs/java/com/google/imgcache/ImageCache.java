// Stand-in for the renamed image-cache sample library: a memory cache of bitmaps and a disk cache of the fetched files.
package com.google.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ImageCache {

    public static class ImageCacheParams {
        public final File diskCacheDir;
        /**
         * This limit is counted in bytes here, to match sizeOf's byte counts, while the sample
         * library counts it in kilobytes.
         */
        public int memCacheSize = 5 * 1024 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** Memory cache size as a share (0.01..0.8) of the VM's maximum memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    private final LruCache<String, Bitmap> memory;
    private final File diskDir;

    public ImageCache(ImageCacheParams params) {
        memory = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        diskDir = params.diskCacheDir;
        diskDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memory.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) memory.put(key, bitmap);
    }

    /** The file that holds the data fetched for this key. */
    public File getDiskCacheFile(String key) {
        return new File(diskDir, hashKey(key));
    }

    public void clearMemory() {
        memory.evictAll();
    }

    static String hashKey(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
