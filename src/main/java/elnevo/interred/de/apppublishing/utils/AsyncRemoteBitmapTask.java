/*
 * AsyncTask that downloads an image, saves it to a local file, places it in ImageLoader's LRU
 * cache and reports to an optional Handler. A failure sends message 300 with an error code from
 * the background thread. A success sends message 200 with URL, view id and local path from the
 * main thread. Tasks with the same view id compare equal.
 */
package elnevo.interred.de.apppublishing.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.IOException;

public class AsyncRemoteBitmapTask extends AsyncTask<String, Object, Bitmap> {

    private static final String TAG = "AsyncRemoteBitmapTask";
    private int viewId;

    private String getUrl() {
        return url;
    }

    private String url;
    private Handler handler;
    private String localPath;
    private int getViewId() {
        return viewId;
    }
    /**
     * When true, a success is handled synchronously through dispatchMessage on the calling thread
     * instead of being queued.
     */
    private boolean shouldDispatch = false;

    AsyncRemoteBitmapTask(int viewId) {
        this.viewId = viewId;
    }

    AsyncRemoteBitmapTask(int viewId, boolean dispatch) {
        this.viewId = viewId;
        this.shouldDispatch = dispatch;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Parameters are the URL, the HTTP method and the local file path, in that order.
        if (strings.length < 3) {
            throw new IllegalArgumentException("three arguments needed!");
        }
        Bitmap downloadBitmap = null;
        boolean imageWritten = false;

        this.url = strings[0];
        String method = strings[1];
        this.localPath = strings[2];

        Trace imageTask = FirebasePerformance.startTrace("IMAGE_DOWNLOAD");

        try {
            downloadBitmap = NetworkUtils.loadBitmapFromRemote(this.url, method);
        } catch (IOException e) {
            // An I/O failure reports error code 10; a server error passes on its own request code.
            onErrorOccured(10);
        } catch (ServerErrorException e) {
            onErrorOccured(e.getRequestCode());
        }

        imageTask.stop();

        if(downloadBitmap != null){
            try {
                imageWritten = FileUtils.writeBitmapToFile(this.localPath, downloadBitmap);
            } catch (IOException e) {
                onErrorOccured(10);
            }

            // A failed or throwing write deletes any partial file, but the downloaded bitmap is
            // still returned, so it is cached and a 200 follows. After a write IOException the
            // handler therefore receives both 300 and 200.
            if (!imageWritten) {
                File checkFile = new File(this.localPath);
                if (checkFile.exists()) {
                    if (!checkFile.delete()) {
                        Log.w(TAG, "Filesystem write error, but File created. Could not be deleted!");
                    }
                }
            }
        }

        return downloadBitmap;
    }

    /**
     * Runs on the background thread; sendMessage queues the message onto the handler's own looper.
     */
    private void onErrorOccured(int errorCode) {
        if(this.handler != null){
            Message m = new Message();
            m.what = 300;
            Bundle data = new Bundle();
            data.putString("URL", getUrl());
            data.putInt("view_id", getViewId());
            data.putInt("errorcode", errorCode);
            m.setData(data);
            this.handler.sendMessage(m);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            ImageLoader.putBitmapToLruCache(getUrl(),bitmap);
            Message m = new Message();
            m.what = 200;
            Bundle data = new Bundle();
            data.putString("URL", getUrl());
            data.putInt("view_id", getViewId());
            data.putString("localpath", localPath);
            m.setData(data);
            if(this.handler != null){
                if (shouldDispatch) {
                    this.handler.dispatchMessage(m);
                } else {
                    this.handler.sendMessage(m);
                }

            }

        }

        super.onPostExecute(bitmap);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * A cancelled task skips onPostExecute, so nothing is cached and no success message goes out;
     * any error message already sent still arrives.
     */
    @Override
    protected void onCancelled(Bitmap bitmap) {
        onCancelled();
        super.onCancelled(bitmap);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AsyncRemoteBitmapTask) {
            return ((AsyncRemoteBitmapTask)obj).getViewId() == this.getViewId();
        }

        return super.equals(obj);
    }
}
