// Stand-in for the AR SDK's content downloader: an HTTP download to a file on its own looper thread, with size, progress and end reported.
package com.daltenix;

import android.os.HandlerThread;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class ResourceDownloader extends HandlerThread {
    interface DownloadProgressHandler {
        void onFileSizeDetermined(int id, long fileSize);

        void onDownloadProgress(int id, int bytesDownloaded);

        void onDownloadFinished(int type, int id, URL resourceURL, boolean succeeded);
    }

    private final int mType, mId;
    private final URL mUrl;
    private final String mFile;
    private final DownloadProgressHandler mHandler;

    ResourceDownloader(int type, int id, URL url, String file, DownloadProgressHandler handler) {
        super("ResourceDownloader" + id);
        mType = type;
        mId = id;
        mUrl = url;
        mFile = file;
        mHandler = handler;
    }

    void computeSize() throws IOException {
        mHandler.onFileSizeDetermined(mId, mUrl.openConnection().getContentLengthLong());
    }

    void startDownloading() throws IOException {
        boolean ok = false;
        try (InputStream in = mUrl.openStream(); OutputStream out = new FileOutputStream(mFile)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                mHandler.onDownloadProgress(mId, n);
            }
            ok = true;
        } finally {
            mHandler.onDownloadFinished(mType, mId, mUrl, ok);
            quit();
        }
    }
}
