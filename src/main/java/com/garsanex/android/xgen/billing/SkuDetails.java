package com.garsanex.android.xgen.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as Play's service returns them; mJson goes to the engine unchanged.
 */
public class SkuDetails {
    final String mSku;
    final String mJson;

    SkuDetails(String json) throws JSONException {
        mJson = json;
        mSku = new JSONObject(json).getString("productId");
    }
}
