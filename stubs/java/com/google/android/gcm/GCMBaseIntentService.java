// Stand-in for the GCM client library (no push service on this device): the base of the app's push receiver service; no intents ever arrive from a push service.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);
    protected abstract void onError(Context context, String errorId);
    protected abstract void onRegistered(Context context, String registrationId);
    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** A delivered message (only a local sender could start one here) goes to onMessage. */
    @Override
    protected final void onHandleIntent(Intent intent) {
        // Every intent goes to onMessage, unlike the GCM library, which dispatches by action.
        if (intent != null) onMessage(getApplicationContext(), intent);
    }
}
