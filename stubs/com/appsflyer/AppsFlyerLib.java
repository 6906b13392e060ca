// AppsFlyer stand-in: logs the install referrer it would report.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsFlyerLib extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppsFlyer", "install referrer " + intent.getStringExtra("referrer"));
    }
}
