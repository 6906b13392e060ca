// Stand-in for Google Play's billing service: answers unpaid; products and purchases exist only when a test's call records them.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mProducts = new LinkedHashMap<>();
    private final Map<String, String[]> mPurchases = new LinkedHashMap<>();

    public PlayBillingService(Context context) {
        mContext = context;
    }

    /** Offers a product; json is its SKU details, with "productId". */
    public void addProduct(String json) throws JSONException {
        mProducts.put(new JSONObject(json).getString("productId"), json);
    }

    /**
     * Records a paid purchase (json with "purchaseToken", signed by the caller) and returns the
     * result Play's purchase screen sends back for it.
     */
    public Intent addPurchase(String json, String signature) throws JSONException {
        mPurchases.put(new JSONObject(json).getString("purchaseToken"), new String[] {json, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /**
     * Only "inapp" counts as supported here, though Play's service also supports "subs".
     */
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || ids.isEmpty()) return response(5);
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            if (mProducts.containsKey(id)) details.add(mProducts.get(id));
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /**
     * The developerPayload is dropped here, while Play's service would hand it back in the
     * purchase's data.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!mProducts.containsKey(sku)) return response(4);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    /**
     * Unlike Play's service, type and continuationToken are ignored, all recorded purchases come
     * in one page, and INAPP_PURCHASE_ITEM_LIST is left out.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : mPurchases.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mPurchases.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
