// AdWords conversion tracking stand-in: logs turning automated usage reporting on or off.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i(AdWordsConversionReporter.TAG, "usage reporting on " + conversionId);
    }

    public static void disableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i(AdWordsConversionReporter.TAG, "usage reporting off " + conversionId);
    }
}
