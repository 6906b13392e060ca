// MAT stand-in: keeps the install referrer, sent with the next session.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stores the install referrer in preferences; other broadcasts, or ones without a referrer, are
 * ignored.
 */
public class Tracker extends BroadcastReceiver {
    static final String PREFS = "mat_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            context.getSharedPreferences(PREFS, 0).edit().putString("referrer", referrer).commit();
            Log.i(MobileAppTracker.TAG, "install referrer " + referrer);
        }
    }
}
