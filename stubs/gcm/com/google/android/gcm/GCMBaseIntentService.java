/*
 * STAND-IN for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * An IntentService that hands each intent the push host delivers to the app's callbacks: a
 * com.google.android.c2dm.intent.RECEIVE intent goes to onMessage, or to onDeletedMessages when it
 * reports deleted messages; a com.google.android.c2dm.intent.REGISTRATION intent goes to
 * onRegistered, onUnregistered or onError (onRecoverableError for SERVICE_NOT_AVAILABLE). Push
 * delivery itself belongs to Google's host and is not rebuilt: a test or a try delivers the intent.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type")))
                onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
            else
                onMessage(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            if (intent.getStringExtra("registration_id") != null)
                onRegistered(this, intent.getStringExtra("registration_id"));
            else if (intent.getStringExtra("unregistered") != null)
                onUnregistered(this, intent.getStringExtra("unregistered"));
            else if ("SERVICE_NOT_AVAILABLE".equals(error))
                onRecoverableError(this, error);
            else
                onError(this, error);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /**
     * Returns true to let the host retry the registration.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
