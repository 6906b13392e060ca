// Stand-in for Facebook SDK 3.x AppEventsLogger: logs each event.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here, unlike the SDK, whose logger uses it to send events.
     */
    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    public static void activateApp(Context context, String appId) {
        Log.i(Settings.TAG, "activateApp(" + appId + ")");
    }

    public void logEvent(String event) {
        log(event, null, null);
    }

    public void logEvent(String event, double value) {
        log(event, value, null);
    }

    public void logEvent(String event, Bundle parameters) {
        log(event, null, parameters);
    }

    public void logEvent(String event, double value, Bundle parameters) {
        log(event, value, parameters);
    }

    private void log(String event, Double value, Bundle parameters) {
        Log.i(Settings.TAG, "logEvent(" + appId + ", " + event + ", " + value + ", " + parameters + ")");
    }
}
