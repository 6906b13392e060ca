/*
 * Keeps the application instance in a static field so that static helpers can reach system
 * services without a Context. At start it reads the advertising id on a new background thread and
 * caches the id and the limit-ad-tracking flag in volatile fields, which the two getters return.
 * The other helpers read the telephony device id, the Wi-Fi MAC address and the first Google
 * account name, and turn a null or any exception into "". Every helper goes through sInstance, so
 * onCreate must have run first.
 */
package com.garsanex.android.xgen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The application: reads the advertising id once at start, off the UI thread, and hands out the
 * device's identifiers, each "" when unavailable or not permitted.
 */
public class AndroidApp extends Application {
    private static AndroidApp sInstance;
    /**
     * Volatile so that getters on other threads see what the background thread wrote; it stays ""
     * until that read succeeds, and for good if it never does.
     */
    private static volatile String sGoogleAID = "";
    private static volatile boolean sLimitAdTracking = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(sInstance);
                    // Both fields are set only when an id came back, so a null id leaves the
                    // defaults "" and false in place.
                    if (info.getId() != null) {
                        sLimitAdTracking = info.isLimitAdTrackingEnabled();
                        sGoogleAID = info.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getAndroidImei() {
        try {
            String id = ((TelephonyManager) sInstance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            String mac = ((WifiManager) sInstance.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGoogleAccount() {
        try {
            Account[] accounts = AccountManager.get(sInstance).getAccountsByType("com.google");
            // With several Google accounts only the first one is returned; with none the result is
            // "".
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCachedGoogleAID() {
        return sGoogleAID;
    }

    public static boolean getCachedLimitAdTrackingIsEnabledFlag() {
        return sLimitAdTracking;
    }
}
