/*
 * LRU cache of bitmaps sized in bytes, which trims harder once it is nearly full.
 */
package elnevo.interred.de.apppublishing.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    public void trimToSize(int size) {

        float currentSize = size();
        float plannedSize = currentSize * 1.2f;


       // If the current size plus 20% exceeds the target, trims to half the target. For 10 MB
       // against 8 MB, 12 > 8, so the cache trims to 4 MB.
       if (plannedSize > size ) {
           super.trimToSize(Math.round(size * 0.5f));
       } else {
           super.trimToSize(size);
       }

    }
}
