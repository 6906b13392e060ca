/*
 * Parses the purchase JSON once to take the product id and the purchase token that IabHelper uses
 * for consuming and logging. The raw JSON and the signature are kept unchanged for callers.
 */
package com.garsanex.android.xgen.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item as Play reports it: the purchase JSON and its signature.
 */
public class Purchase {
    final String mSku;
    final String mToken;
    private final String mJson;
    private final String mSignature;

    Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        // optString yields "" for an absent key, so the constructor throws only for text that is
        // not valid JSON.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mJson = json;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase: " + mJson;
    }
}
