/*
 * AsyncTask that decodes an image file from local storage, stores the bitmap in ImageLoader's LRU
 * cache under its URL and notifies a Handler with message code 400. Tasks count as equal when they
 * serve the same view id, whatever their URL.
 */
package elnevo.interred.de.apppublishing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class AsyncLocalBitmapLoader extends AsyncTask<String, Object, Bitmap> {


    private String mUrl;
    private int viewId;

    public int getViewId() {
        return viewId;
    }

    private Handler callback;
    private String localPath;

    AsyncLocalBitmapLoader(int viewID) {
        this.viewId = viewID;
    }

    public void setHandler(Handler handler) {
        this.callback = handler;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Expects the URL first and the file path second; the URL serves only as the cache key and
        // in the message.
        if(strings.length < 2) {
            throw new IllegalArgumentException("Parameters must be 2!");
        }

        this.mUrl = strings[0];
        this.localPath = strings[1];

        Bitmap resultBmp = null;

        Trace trace = FirebasePerformance.startTrace("IMAGE_LOCAL_LOAD");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves the
        // memory of each decoded image.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        resultBmp = BitmapFactory.decodeFile(this.localPath, options);
        trace.stop();

        return resultBmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A missing or undecodable file decodes to null, and then nothing is cached and no message
        // is sent.
        if (bitmap != null) {
            Message m = new Message();
            m.what = 400;
            Bundle data = new Bundle();
            data.putString("URL", mUrl);
            data.putInt("view_id", viewId);
            data.putString("localpath", localPath);
            m.setData(data);
            ImageLoader.putBitmapToLruCache(mUrl,bitmap);
            if (this.callback != null) {
                this.callback.sendMessage(m);
            }
        }

        super.onPostExecute(bitmap);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AsyncLocalBitmapLoader) {
            return ((AsyncLocalBitmapLoader)obj).viewId == viewId;

        }

        return super.equals(obj);
    }


}
