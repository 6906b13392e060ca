// AdWords conversion tracking stand-in: reports an in-app purchase conversion.
package com.google.ads.conversiontracking;

import android.content.Context;

public class IAPConversionReporter {
    public static void reportWithProductId(Context context, String productId, String value, boolean isRepeatable) {
        AdWordsConversionReporter.report(context, "purchase " + productId, value, isRepeatable);
    }
}
