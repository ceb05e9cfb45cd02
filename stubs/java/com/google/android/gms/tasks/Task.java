// Stand-in for the Google Play services Task API (not served here): a task that is already complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with the given result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            // The Tasks API throws RuntimeExecutionException here, not IllegalStateException.
            throw new IllegalStateException("The task failed", exception);
        }
        return result;
    }

    /** The listener runs on the main thread, after the current message. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
