// Stand-in for the renamed image-cache sample library: fetches images over HTTP into the disk cache, scaled to a target size.
package com.google.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher extends ImageWorker {

    private final int imageSize;

    /** imageSize: the largest width or height wanted, in pixels; 0 keeps the image's own size. */
    public ImageFetcher(Context context, int imageSize) {
        super(context);
        this.imageSize = imageSize;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        String uri = String.valueOf(data);
        File file = mImageCache != null ? mImageCache.getDiskCacheFile(uri)
                : new File(mContext.getCacheDir(), ImageCache.hashKey(uri));
        if (!file.exists() && !download(uri, file)) return null;
        return decode(file);
    }

    private boolean download(String uri, File dest) {
        if (uri.startsWith("file://")) {
            return copy(new File(uri.substring(7)), dest);
        }
        HttpURLConnection conn = null;
        File tmp = new File(dest.getPath() + ".part");
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            dest.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            }
            return tmp.renameTo(dest);
        } catch (Exception e) {
            tmp.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static boolean copy(File src, File dest) {
        try (InputStream in = new java.io.FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Bitmap decode(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (imageSize > 0) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            // Here the sample size doubles while the longer side, halved once more, stays at least
            // imageSize: 1000x600 with imageSize 300 gives 2. The sample library instead requires
            // both halved sides to exceed the requested width and height.
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= imageSize) sample *= 2;
            o.inJustDecodeBounds = false;
            o.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getPath(), o);
    }
}
