// Google Analytics v3 stand-in: logs each hit (the tracker's fields and the hit's) it would send.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    static final String TAG = "GoogleAnalytics";
    private final Map<String, String> mFields = new TreeMap<>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(mFields);
        hit.putAll(params);
        mFields.remove("&sc");
        Log.i(TAG, "hit " + hit);
    }
}
