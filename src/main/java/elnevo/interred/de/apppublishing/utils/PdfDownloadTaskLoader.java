/*
 * Downloads one PDF on the loader's worker thread by passing itself to
 * NetworkUtils.writeFromRemoteToFile as the ProgressPublisher, so per-chunk progress and
 * cancellation checks call back into this object. onStartLoading must run before loadInBackground,
 * because it creates the performance trace that loadInBackground stops on both the success and the
 * error path. The volatile cancellation flag is the state shared between the thread calling
 * onCancelLoad and the download loop, and it also decides whether a provider row is inserted.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import elnevo.interred.de.apppublishing.exceptions.ServerErrorException;
import elnevo.interred.de.apppublishing.utils.contracts.PdfContract;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.IOException;

/**
 * Loader that downloads one PDF to a file, reports progress through a Handler (what=700 start, 500
 * progress, 600 error), and records the file in the PdfContract provider unless the download was
 * cancelled or failed.
 */
public class PdfDownloadTaskLoader extends AsyncTaskLoader<String> implements ProgressPublisher {
    private Handler progressReceiverHandler;
    private String mUrl;
    private String mDirToSave;
    private static final String TAG = "PdfDownloadTaskLoader";
    /**
     * Written by onCancelLoad and read from the download thread inside writeFromRemoteToFile and
     * loadInBackground; volatile makes the write visible to that thread.
     */
    private volatile boolean hasBeenCancelled = false;
    private String publishDate;
    private String regionId;
    private String urlToThumbnail;
    private String pdfHeadline;
    private String pdfOverline;
    private Trace downloadTrace;
    /**
     * Makes onCancelLoad ignore its first call, so only a second cancel request sets
     * hasBeenCancelled.
     */
    private boolean firstTimeCall = true;

    /**
     * dirToPdf is used as the full target file path: it is opened as the File, stored as file_path
     * and returned as the result; the remaining strings go only into the provider row.
     */
    public PdfDownloadTaskLoader(@NonNull Context context, @NonNull String urlToPdf, @NonNull String dirToPdf, @NonNull String newPublishDate, @NonNull String regionId,
                                 @NonNull String urlToThumbnail,
                                 @NonNull String pdfHeadline,
                                 @NonNull String pdfOverline,
                                 @Nullable Handler progressReceiverHandler) {
        super(context);
        this.progressReceiverHandler = progressReceiverHandler;
        mUrl = urlToPdf;
        mDirToSave = dirToPdf;
        publishDate = newPublishDate;
        this.regionId = regionId;
        this.urlToThumbnail = urlToThumbnail;
        this.pdfHeadline = pdfHeadline;
        this.pdfOverline = pdfOverline;
    }

    @Override
    protected void onStartLoading() {
        // forceLoad runs every time loading starts, so restarting the loader downloads the file
        // again.
        // Each start begins a new trace, and loadInBackground stops it.
        downloadTrace = FirebasePerformance.startTrace("PDF_DOWNLOAD");
        forceLoad();
        super.onStartLoading();
    }

    /**
     * Sends each progress string as message 500 under the key "progress"; isFirstUIUpdate is not
     * used, and nothing is sent after cancellation or while no handler is set.
     */
    @Override
    public void publishProgress(String percentageInfo, boolean isFirstUIUpdate) {
        if (!hasBeenCancelled) {
            Message message = new Message();
            message.what = 500;
            Bundle bundle = new Bundle();
            bundle.putString("progress", percentageInfo);
            message.setData(bundle);
            if (progressReceiverHandler != null)
                progressReceiverHandler.sendMessage(message);
        }
    }

    @Override
    public boolean hasBeenCancelled() {
        return hasBeenCancelled;
    }

    /**
     * Replaces the receiver of all later start, progress and error messages; null silences them,
     * because every send checks for null.
     */
    public void setHandler(Handler handler) {
        progressReceiverHandler = handler;
    }

    /**
     * Example: the first cancelLoad only clears firstTimeCall, so the download keeps writing and
     * the row can still be inserted; from the second call on, the loop in writeFromRemoteToFile
     * stops.
     */
    @Override
    protected boolean onCancelLoad() {
        if (firstTimeCall)
            firstTimeCall = false;
        else
            hasBeenCancelled = true;

        return super.onCancelLoad();
    }

    /**
     * Returns the file path on success or after cancellation, and null after an IO or server
     * error; the error message text goes to the handler as message 600.
     */
    @Nullable
    @Override
    public String loadInBackground() {
        if (progressReceiverHandler != null) {
            Message beginDownloadMessage = new Message();
            beginDownloadMessage.what = 700;
            progressReceiverHandler.sendMessage(beginDownloadMessage);
        }
        try {
            NetworkUtils.writeFromRemoteToFile(
                    mUrl,
                    new File(mDirToSave),
                    PdfDownloadTaskLoader.this
            );
        } catch (IOException | ServerErrorException e) {
            errorOccured(e.getMessage());
            downloadTrace.stop();
            return null;
        }

        // A cancelled download leaves a partial file, so no provider row is written for it,
        // although the path is still returned.
        if (!hasBeenCancelled) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("file_path", mDirToSave);
            contentValues.put("pdf_url", mUrl);
            contentValues.put("pdf_date", publishDate);
            contentValues.put("pdf_region", regionId);
            contentValues.put("pdf_thumbnail", urlToThumbnail);
            contentValues.put("pdf_headline", pdfHeadline);
            contentValues.put("pdf_overline", pdfOverline);
            getContext().getContentResolver().insert(PdfContract.PdfEntry.CONTENT_URI, contentValues);
        }
        downloadTrace.stop();
        return mDirToSave;
    }

    /**
     * Puts the exception message under "PDF_DOWNLOAD_ERROR"; the message may be null, for example
     * for a ServerErrorException built without text.
     */
    private void errorOccured(String errorCause) {
        Message errorDownloadMessage = new Message();
        errorDownloadMessage.what = 600;
        Bundle bundle = new Bundle();
        bundle.putString("PDF_DOWNLOAD_ERROR", errorCause);
        errorDownloadMessage.setData(bundle);
        if (progressReceiverHandler != null)
            progressReceiverHandler.sendMessage(errorDownloadMessage);
    }
}
