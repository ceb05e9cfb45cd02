// Stand-in for the Google Play services Task API (not served here): the completion callback.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
