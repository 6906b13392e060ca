// AdWords conversion tracking stand-in: logs the install referrer it would report.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(AdWordsConversionReporter.TAG, "install referrer " + intent.getStringExtra("referrer"));
    }
}
