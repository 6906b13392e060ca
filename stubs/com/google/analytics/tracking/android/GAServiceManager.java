// Google Analytics v3 stand-in: keeps the dispatch period; hits are logged as they are sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i(Tracker.TAG, "dispatch period " + seconds + "s");
    }
}
