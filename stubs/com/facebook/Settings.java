// Stand-in for Facebook SDK 3.x Settings: logs what it is given.
package com.facebook;

import android.util.Log;

public final class Settings {
    static final String TAG = "Facebook";

    public static void setAppVersion(String appVersion) {
        Log.i(TAG, "Settings.setAppVersion(" + appVersion + ")");
    }

    public static void setPlatformCompatibilityEnabled(boolean enabled) {
        Log.i(TAG, "Settings.setPlatformCompatibilityEnabled(" + enabled + ")");
    }
}
