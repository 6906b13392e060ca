// MAT stand-in: keeps the identifiers it is given and logs each measurement it would send.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobileAppTracker {
    static final String TAG = "MAT";
    private static MobileAppTracker sInstance;
    private final Context mContext;
    private final Map<String, Object> mFields = new TreeMap<>();

    private MobileAppTracker(Context context, String advertiserId, String key) {
        mContext = context.getApplicationContext();
        mFields.put("advertiser_id", advertiserId);
        mFields.put("key", key);
    }

    public static synchronized void init(Context context, String advertiserId, String key) {
        sInstance = new MobileAppTracker(context, advertiserId, key);
    }

    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setReferralSources(Activity activity) {
        mFields.put("referral_source", activity.getCallingPackage());
        mFields.put("referral_url", activity.getIntent().getData());
    }

    public void setDeviceId(String deviceId) {
        mFields.put("device_id", deviceId);
    }

    public void setMacAddress(String macAddress) {
        mFields.put("mac_address", macAddress);
    }

    public void setGoogleAdvertisingId(String adId, boolean limitAdTracking) {
        mFields.put("google_aid", adId);
        mFields.put("google_ad_tracking_disabled", limitAdTracking);
    }

    /**
     * Only logs the stored fields and the saved install referrer ("" if none), sending nothing,
     * unlike the real tracker, which reports the session to its server.
     */
    public void measureSession() {
        mFields.put("install_referrer", mContext.getSharedPreferences(Tracker.PREFS, 0).getString("referrer", ""));
        Log.i(TAG, "session " + mFields);
    }

    public void measureAction(String eventName) {
        Log.i(TAG, "action " + eventName + " " + mFields);
    }

    public void measureEvent(MATEvent event) {
        Log.i(TAG, "event " + event + " " + mFields);
    }
}
