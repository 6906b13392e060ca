// AdWords conversion tracking stand-in: logs the pings it would send; a non-repeatable one goes once.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AdWordsConversionReporter {
    static final String TAG = "AdWords";

    public static void registerReferrer(Context context, Uri uri) {
        if (uri != null) {
            Log.i(TAG, "referrer " + uri);
        }
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        report(context, "conversion " + conversionId + "/" + label, value, isRepeatable);
    }

    static void report(Context context, String conversion, String value, boolean isRepeatable) {
        android.content.SharedPreferences done = context.getSharedPreferences("adwords_reported", 0);
        if (!isRepeatable) {
            if (done.getBoolean(conversion, false)) {
                return;
            }
            done.edit().putBoolean(conversion, true).commit();
        }
        Log.i(TAG, conversion + " value=" + value);
    }
}
