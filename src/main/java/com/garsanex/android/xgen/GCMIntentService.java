/*
 * Receives callbacks from the push service and forwards two of them: a registration ID goes to
 * AndroidPushNotificationManager.onTokenRecieved, and an incoming title and body go to
 * generateNotification. Since debug has an empty body, the other callbacks have no visible effect,
 * except that onRecoverableError leaves the retry decision to its base class.
 */
package com.garsanex.android.xgen;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService
{
    /**
     * Empty body: every debug string is built and then discarded.
     */
    private static void debug(String message)
    {
    }

    public GCMIntentService()
    {
        // The base class is given the sender ID from AndroidPushNotificationManager.SENDER_ID.
        super(AndroidPushNotificationManager.SENDER_ID);
        debug("sender id:"+AndroidPushNotificationManager.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        debug("Device registered: regId = " + registrationId);

        // Null or empty registration IDs are ignored.
        if (registrationId != null && !registrationId.equals(""))
            AndroidPushNotificationManager.onTokenRecieved(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        try
        {
            debug("Device unregistered");
            // Only queried; neither outcome triggers any action.
            if (!GCMRegistrar.isRegisteredOnServer(context))
            {
                debug("Ignoring unregister callback");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        try
        {
            // A missing extras bundle or a missing "title" or "body" key throws
            // NullPointerException, which is caught below, so no notification is generated.
            String titleText = intent.getExtras().getString("title").toString();
            String messageText = intent.getExtras().getString("body").toString();
            debug("Received title:"+titleText+" body:"+messageText);

            AndroidPushNotificationManager.generateNotification(context, titleText, messageText);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        debug("Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId)
    {
        debug("Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        debug("Received recoverable error: " + errorId);
        // Whether to retry is left entirely to the base class.
        return super.onRecoverableError(context, errorId);
    }
}
