/*
 * Wraps the In-app Billing v3 AIDL service. startSetup binds to the Play Store's service and
 * checks billing support. After that, the query and consume methods queue their remote calls on
 * the main looper through async(), count them in mAsyncCount and report an IabResult to the
 * listener once the call returns. The purchase flow is split: launchPurchaseFlow gets a buy intent
 * and starts it, and the activity must pass its result to handleActivityResult. That method
 * verifies the signed purchase data and reports once through finishPurchase. The fields are plain
 * and unlocked, and the async work itself runs on the main thread.
 */
package com.garsanex.android.xgen.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Talks to Google Play's In-app Billing v3 service: setup, inventory, SKU details, the purchase
 * flow and consumption. Operations report on the main thread, one after another, and each
 * purchase is checked against the app's public key (SHA1withRSA over the purchase JSON).
 */
public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The body of one service call; it returns the service's response code, where 0 means success.
     */
    private interface Call {
        int run() throws Exception;
    }

    // Play's codes used here, then the helper's own.
    private static final int BILLING_UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002,
            VERIFICATION_FAILED = -1003, SEND_INTENT_FAILED = -1004, USER_CANCELLED = -1005;
    private static final String TAG = "IabHelper", INAPP = "inapp", RESPONSE_CODE = "RESPONSE_CODE";

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Bound to the main looper, so every async body and its listener run on the main thread, one
     * at a time, in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    private boolean mDebug;
    private boolean mSetupDone;
    /**
     * Raised when an operation starts and lowered when it is reported; it is shared by the async
     * operations and the purchase flow.
     */
    private int mAsyncCount;
    /**
     * The request code of the latest purchase flow; handleActivityResult ignores results with any
     * other code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The service is bound and unbound through the application context, not through the
        // caller's activity.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    private void debug(String message) {
        if (mDebug) Log.d(TAG, message);
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * True while an operation is started and not yet reported, a purchase flow included.
     */
    public boolean isAsyncInProgress() {
        return mAsyncCount > 0;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // The reported code when the binder yields no service.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
                } catch (Exception e) {
                    response = REMOTE_EXCEPTION;
                }
                // Only response 0 marks setup as done; on a failure mService stays set anyway.
                mSetupDone = response == 0;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing unavailable."));
            }

            public void onServiceDisconnected(ComponentName name) {
                // Leaves mSetupDone as it was; later calls then throw on the null service, and
                // async reports that as REMOTE_EXCEPTION.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding fails, the listener is called at once and onServiceConnected never runs.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        debug("Disposing.");
        // Unbinds only when startSetup has created a connection.
        if (mConnection != null) mContext.unbindService(mConnection);
        mConnection = null;
        mService = null;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    /**
     * Runs a service call later on the main thread and hands its result on; failures become
     * REMOTE_EXCEPTION.
     */
    private void async(final String operation, final Call call, final Consumer<IabResult> done) {
        // Raised when the work is posted, so isAsyncInProgress is already true before the body
        // runs.
        mAsyncCount++;
        mHandler.post(() -> {
            IabResult result;
            try {
                int response = call.run();
                // For example "Query inventory succeeded." or "Consume gems failed.".
                result = new IabResult(response, operation + (response == 0 ? " succeeded." : " failed."));
            } catch (Exception e) {
                result = new IabResult(REMOTE_EXCEPTION, operation + " failed: " + e);
            }
            mAsyncCount--;
            debug(result.toString());
            done.accept(result);
        });
    }

    /**
     * Lists the owned purchases; those whose signature doesn't verify are left out.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        // Pages through the owned purchases: each reply may carry a continuation token, which is
        // sent back until none comes.
        async("Query inventory", () -> {
            String token = null;
            do {
                Bundle b = mService.getPurchases(3, mContext.getPackageName(), INAPP, token);
                // A failed page ends the query, but purchases added from earlier pages stay in the
                // inventory the listener gets.
                if (responseCode(b) != 0) return responseCode(b);
                List<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < data.size(); i++) {
                    // Data and signature lists are paired by index; an unverified purchase is
                    // logged and dropped while the query still reports success.
                    if (verify(data.get(i), signatures.get(i))) inventory.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
                    else Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
                }
                token = b.getString("INAPP_CONTINUATION_TOKEN");
            } while (token != null);
            return 0;
        }, result -> listener.onQueryInventoryFinished(result, inventory));
    }

    public void queryInAppSkuDetailsAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        async("Query SKU details", () -> {
            Bundle query = new Bundle();
            // Copies the SKUs into an ArrayList, the type that putStringArrayList takes.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
            Bundle b = mService.getSkuDetails(3, mContext.getPackageName(), INAPP, query);
            if (responseCode(b) == 0) {
                for (String json : b.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails details = new SkuDetails(json);
                    // Keyed by productId; a duplicate SKU replaces the earlier details but keeps
                    // its place in the LinkedHashMap.
                    inventory.mSkuMap.put(details.mSku, details);
                }
            }
            // With a nonzero code no details are added, and the listener gets an empty inventory.
            return responseCode(b);
        }, result -> listener.onQueryInventoryFinished(result, inventory));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Consumes by the purchase token; the service's return value is the response code.
        async("Consume " + purchase.mSku, () -> mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken),
                result -> listener.onConsumeFinished(purchase, result));
    }

    /**
     * Starts Play's purchase screen for a result with requestCode; the activity hands that result
     * to handleActivityResult, which reports to listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        // Counted like the async operations; only finishPurchase lowers the count, so it stays
        // raised until a result arrives or the flow fails.
        mAsyncCount++;
        mRequestCode = requestCode;
        // Replaces any earlier pending listener.
        mPurchaseListener = listener;
        try {
            Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, payload);
            if (responseCode(b) != 0) {
                finishPurchase(new IabResult(responseCode(b), "Unable to buy " + sku + "."), null);
                return;
            }
            PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
            // The result arrives in the activity under requestCode, and the activity must forward
            // it to handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            finishPurchase(new IabResult(SEND_INTENT_FAILED, "Unable to start the purchase flow: " + e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False means the result is not for this helper: the code differs or no flow is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // Missing data is treated as empty extras: the response code becomes 0 and the JSON is
        // null.
        if (data == null) data = new Intent();
        int response = responseCode(data.getExtras());
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A cancelled activity or response 1 is reported as USER_CANCELLED.
        if (resultCode == Activity.RESULT_CANCELED || response == 1) {
            finishPurchase(new IabResult(USER_CANCELLED, "User cancelled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != 0) {
            // For example, RESULT_OK with response 7 reports 7, and another result code with
            // response 0 reports BAD_RESPONSE.
            finishPurchase(new IabResult(response != 0 ? response : BAD_RESPONSE, "Purchase failed."), null);
        } else if (!verify(json, signature)) {
            finishPurchase(new IabResult(VERIFICATION_FAILED, "Purchase signature verification failed."), null);
        } else {
            try {
                finishPurchase(new IabResult(0, "Purchase successful."), new Purchase(json, signature));
            } catch (Exception e) {
                // Reached when the signed data is not valid JSON.
                finishPurchase(new IabResult(BAD_RESPONSE, "Bad purchase data: " + e), null);
            }
        }
        return true;
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        // The listener is cleared before it is called, so a repeated result for the same code
        // returns false, and the callback may start a new flow.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncCount--;
        debug(result.toString());
        listener.onIabPurchaseFinished(result, purchase);
    }

    private static int responseCode(Bundle b) {
        Object code = b == null ? null : b.get(RESPONSE_CODE);
        // A missing key or a null bundle gives 0, an Integer or a Long gives its int value, and
        // any other type, such as a String, gives BAD_RESPONSE.
        return code instanceof Number ? ((Number) code).intValue() : code == null ? 0 : BAD_RESPONSE;
    }

    /**
     * True when signature is the SHA1withRSA signature of data under the app's public key.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded and parsed on each call; a bad key, a null or bad signature, or
            // null data ends in the catch block and returns false.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey))));
            // Verifies the UTF-8 bytes of the JSON exactly as received.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
