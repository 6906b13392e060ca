// Engine stand-in: the native side of PurchaseManager, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.billing.PurchaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PurchaseManager.class)
public class ShadowPurchaseManager {
    @Implementation
    protected void onSetupFinished(boolean result) {
        Engine.call("PurchaseManager.onSetupFinished", result);
    }

    @Implementation
    protected void onPurchaseFinished(int result, String purchaseData, String purchaseSignature, boolean signaturesCorrect) {
        Engine.call("PurchaseManager.onPurchaseFinished", result, purchaseData, purchaseSignature, signaturesCorrect);
    }

    @Implementation
    protected void onSkuInformationRecieved(String[] skus) {
        Engine.call("PurchaseManager.onSkuInformationRecieved", (Object) skus);
    }
}
