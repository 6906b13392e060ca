// Stand-in for the devtodev analytics SDK: logs each event it would send under the tag "DevToDev".
package com.devtodev.core;

import android.content.Context;
import android.util.Log;

public class DevToDev {
    public static final String TAG = "DevToDev";

    private static void send(String event) {
        Log.i(TAG, event);
    }

    /**
     * Context and secret key are ignored here, unlike the SDK, which needs both to initialize.
     */
    public static void init(Context context, String appId, String secretKey) {
        send("init(" + appId + ")");
    }

    public static void startSession() {
        send("startSession()");
    }

    public static void endSession() {
        send("endSession()");
    }

    public static void levelUp(int level) {
        send("levelUp(" + level + ")");
    }

    public static void realPayment(String paymentId, float price, String inAppName, String currency) {
        send("realPayment(" + paymentId + ", " + price + ", " + inAppName + ", " + currency + ")");
    }

    public static void tutorialCompleted(int step) {
        send("tutorialCompleted(" + step + ")");
    }
}
