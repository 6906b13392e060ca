// Google Analytics v3 stand-in: keeps the campaign referrer of the install broadcast.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            context.getSharedPreferences("ga_campaign", 0).edit().putString("referrer", referrer).commit();
            Log.i(Tracker.TAG, "campaign " + referrer);
        }
    }
}
