// Stand-in for Google's GCM client library (com.google.android.gcm): the service that takes GCM's answers and messages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(this, regId);
                onRegistered(this, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The answer (true: retry later) is not acted on: this stand-in schedules no retry.
                onRecoverableError(this, error);
            } else {
                onError(this, error);
            }
        } else if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                // A missing total_deleted extra makes parseInt throw here, whereas the real GCM
                // library checks for null and logs a bad number instead.
                onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(this, intent);
            }
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
