/*
 * Registers the device for GCM push messages and hands the token to native code. registerDevice
 * stores the sender id and runs register on the UI thread. register checks the device and the
 * manifest, then reads any existing registration id: an empty id starts registration with the
 * stored sender id, while a present one goes to the native onTokenCallback through
 * onTokenRecieved. generateNotification posts an immediate local notification through
 * AndroidLocalNotificationManager under a fresh id.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

public class AndroidPushNotificationManager extends GCMBroadcastReceiver {

    /**
     * Set by registerDevice and used by register and getSenderID.
     */
    public static String SENDER_ID = "";
    private static void debug(String msg) {
        Log.d("XGEN", "AndroidPushNotificationManager.java:" + msg);
    }

    @Override
    public String getGCMIntentServiceClassName(Context context) {
        // Tells the GCM receiver which service class handles its intents.
        return "com.garsanex.android.xgen.GCMIntentService";
    }

    public static String getSenderID(){
        return SENDER_ID;
    }

    public static void registerDevice (String senderId) {
        SENDER_ID = senderId;
        Activity activity = XGenEngineStarter.getActivity();
        debug("registerDevice activity:" + activity + " senderID:" + SENDER_ID);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                register();
            }
        });
    }

    public static void onTokenRecieved(String token) {
        // The token is forwarded to native code only while the engine activity exists.
        if (XGenEngineStarter.getActivity() != null) {
            onTokenCallback(token);
        }
    }

    private static void register() {
        Activity activity = XGenEngineStarter.getActivity();

        // checkDevice throws when the device lacks GCM support; register then stops without any
        // token.
        try {
            GCMRegistrar.checkDevice(activity);
        } catch (Exception e) {
            debug("ERROR: Device does not have package com.google.android.gsf");
            e.printStackTrace();
            return;
        }

        GCMRegistrar.checkManifest(activity);
        final String regId = GCMRegistrar.getRegistrationId(activity);
        debug("RegId:" + regId);

        // An empty id means the device is not registered yet, so registration is requested and no
        // token is passed on here.
        if (regId.equals("")) {
            GCMRegistrar.register(activity, SENDER_ID);
        } else {
            onTokenRecieved(regId);
        }
    }

    public static void generateNotification(Context context, String title, String body) {
        try {
            debug("generateNotification context:" + context + " title:" + title + " body" + body + " context" + context);
            int intentGid = AndroidLocalNotificationManager.getIntentGid();
            // Empty action, userInfo and sound give the notification no sound and no extra
            // payload.
            AndroidLocalNotificationManager.addNotification(context, intentGid, title, body, "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native static void onTokenCallback (String token);
}
