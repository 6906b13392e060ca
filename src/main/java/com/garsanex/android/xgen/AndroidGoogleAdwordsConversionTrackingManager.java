/*
 * Passes conversion reports from the game to the AdWords conversion-tracking library, using the
 * current activity's application context. Each public method checks sEnabled first, then makes one
 * library call inside a try block that prints any exception, so a failed report never reaches the
 * caller. The debug hook accepts format arguments but discards them.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.IAPConversionReporter;

public class AndroidGoogleAdwordsConversionTrackingManager {

    /**
     * Switch checked by every public method; nothing in this class changes it, so all calls pass
     * through.
     */
    private static boolean sEnabled = true;

    // debug output is disabled
    private static void debug(String messageFormat, Object... messageArgs)
    {
    }

    /**
     * Uses the activity passed in rather than XGenEngineStarter's, and registers the data URI of
     * that activity's current intent, which is null when the intent carries no data.
     */
    public static void onResume(Activity activity)
    {
        debug("onResume");

        if (!sEnabled) {
            return;
        }

        try
        {
            AdWordsConversionReporter.registerReferrer(activity.getApplicationContext(), activity.getIntent().getData());
            debug("onResume success");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports through the application context rather than the activity, and logs success only if
     * the library call returns without throwing.
     */
    public static void reportWithConversionId(String conversionID, String label, String value, boolean isRepeatable)
    {
        debug("reportWithConversionId: conversionID='%s', label='%s', value='%s', isRepeatable=%b", conversionID, label, value, isRepeatable);

        if (!sEnabled) {
            return;
        }

        try
        {
            final Activity activity = XGenEngineStarter.getActivity();
            Context ctx = activity.getApplicationContext();
            AdWordsConversionReporter.reportWithConversionId(ctx, conversionID, label, value, isRepeatable);
            debug("reportWithConversionId success");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports an in-app purchase conversion by product id; unlike reportWithConversionId, it sends
     * no success message to debug.
     */
    public static void reportWithProductId(String productId, String value, boolean isRepeatable)
    {
        debug("reportWithProductId: productId='%s', value='%s', isRepeatable=%b", productId, value, isRepeatable);

        if (!sEnabled) {
            return;
        }

        try
        {
            final Activity activity = XGenEngineStarter.getActivity();
            Context ctx = activity.getApplicationContext();
            IAPConversionReporter.reportWithProductId(ctx, productId, value, isRepeatable);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the id to the library to turn automated usage reporting on;
     * disableAutomatedUsageReporting below mirrors it.
     */
    public static void enableAutomatedUsageReporting(String conversionId)
    {
        debug("enableAutomatedUsageReporting: conversionId='%s'", conversionId);

        if (!sEnabled) {
            return;
        }

        try
        {
            final Activity activity = XGenEngineStarter.getActivity();
            Context ctx = activity.getApplicationContext();
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(ctx, conversionId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void disableAutomatedUsageReporting(String conversionId)
    {
        debug("disableAutomatedUsageReporting: conversionId='%s'", conversionId);

        if (!sEnabled) {
            return;
        }

        try
        {
            final Activity activity = XGenEngineStarter.getActivity();
            Context ctx = activity.getApplicationContext();
            AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(ctx, conversionId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
