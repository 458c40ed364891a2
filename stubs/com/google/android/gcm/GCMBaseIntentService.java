/*
 * Stand-in for the push client library's base service, which no package registry serves. It hands
 * the host's push intents to the four handlers of the service that extends it; it registers with
 * no push server itself.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    /**
     * REGISTRATION carries registration_id (registered), unregistered or error; RECEIVE carries a
     * message.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            if (intent.getStringExtra("registration_id") != null) {
                onRegistered(getApplicationContext(), intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(getApplicationContext(), intent.getStringExtra("unregistered"));
            } else {
                // The real library hands SERVICE_NOT_AVAILABLE to onRecoverableError and may
                // retry; here every error goes straight to onError.
                onError(intent.getStringExtra("error"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            // Every RECEIVE goes to onMessage here, whereas the real library routes
            // deleted-messages notices to onDeletedMessages.
            onMessage(intent);
        }
    }

    /** Registered: the new registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Unregistered: the registration id that was dropped. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** A push message. */
    protected abstract void onMessage(Intent intent);

    /** An error id from the host. */
    protected abstract void onError(String errorId);
}
