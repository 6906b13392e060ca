// Stand-in for Google's GCM client library (com.google.android.gcm): registration through Google's services framework.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String GSF = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    /**
     * Throws when Google's services framework, which talks to GCM, is not installed.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Device does not have package " + GSF);
        }
    }

    /**
     * Throws unless the manifest declares the app's C2D_MESSAGE permission and a receiver for
     * GCM's registration broadcast.
     */
    public static void checkManifest(Context context) {
        String pkg = context.getPackageName();
        try {
            context.getPackageManager().getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + pkg + ".permission.C2D_MESSAGE");
        }
        if (context.getPackageManager().queryBroadcastReceivers(new Intent(REGISTRATION).setPackage(pkg), 0).isEmpty()) {
            throw new IllegalStateException("No receiver for " + REGISTRATION);
        }
    }

    /**
     * The stored registration id, or "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    /**
     * Asks GCM for a registration id; it answers with a REGISTRATION broadcast.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
