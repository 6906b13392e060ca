/*
 * Wraps an IabHelper billing helper for native code, covering setup, owned-purchase recovery,
 * purchases, consumption and SKU detail lookups, and reports each outcome through three native
 * callbacks. Each constructor call stores itself as the static instance that getInstance returns.
 * start must run first, because the query and purchase methods do nothing until setup has
 * finished. While the helper is busy, queries are queued in mTasks, and the inventory, purchase
 * and consume listeners run the next queued task once their own operation ends.
 */
package com.garsanex.android.xgen.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garsanex.android.xgen.AndroidSystemService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseManager 
{
	/**
	 * Set to null by onDestroy; every public entry point checks it before use, so calls after
	 * disposal become no-ops.
	 */
	private IabHelper mHelper;
	private Activity mActivity;
	private String TAG = "PurchaseManager";
    private static String mBase64EncodedPublicKey;
    /**
     * Overwritten by every constructor call and null until the first manager is built.
     */
    private static PurchaseManager mInstance = null;
    /**
     * Codes passed as the first argument of onPurchaseFinished.
     */
    private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAILED = 1;
    private static final int RESULT_CANCELED = 2;
    /**
     * Request code handed to launchPurchaseFlow to tag the purchase activity result.
     */
    private static final int RC_REQUEST = 10001;
    private static interface ITask {
		void perform();
	}
    /**
     * FIFO queue of operations deferred because an async call was in progress.
     */
    private ConcurrentLinkedQueue<ITask> mTasks = new ConcurrentLinkedQueue<ITask>();
    private long mNativeHandle = 0;
    
    public PurchaseManager(Activity activity, String base64EncodedPublicKey)
    {
    	mInstance = this;
    	mActivity = activity;
    	mBase64EncodedPublicKey = base64EncodedPublicKey;
    	mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
    	mHelper.enableDebugLogging(true);
    }

	/**
	 * Runs only the head of the queue. A task that finds the helper still busy re-adds itself at
	 * the tail, so the order of pending tasks can rotate.
	 */
	private void performNextTask()
	{
		ITask task = mTasks.poll();
		if(task != null)
		{
			task.perform();
		}
	}

	public static PurchaseManager getInstance() {
    	return mInstance;
    }
    
    public void start()
    {
        Log.d(TAG, "Starting setup.");
        // The native side learns whether setup succeeded before any recovered purchases are
        // reported by the inventory query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noessss, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                } else {
					Log.d(TAG, "Setup successful.");
				}
				onSetupFinished(result.isSuccess());
                if (result.isSuccess()) 
                {
                    // Purchases still owned from earlier sessions are picked up here and reported
                    // as successful.
                    queryInventory();
                }
            }
        });
    }
    
    private void queryInventory()
    {
    	// Before setup or after onDestroy the call is dropped rather than queued.
    	if(mHelper != null && mHelper.isSetupDone())
    	{
    		if(mHelper.isAsyncInProgress())
    		{
    			/// enqueue task
    			mTasks.add(new ITask() {
    				public void perform() {
    					queryInventory();
    				}
    			});
    		}
    		else
    		{
				mHelper.queryInventoryAsync(mGotInventoryListener);
    		}
    	}
    }

    public void onDestroy()
    {
    	if(mHelper != null)
    	{
    		// The helper is disposed and then cleared, so later calls see null and return early.
    		mHelper.dispose();
    		mHelper = null;
    	}
    }

    /**
     * Returns false before setup or after disposal, so the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(mHelper == null || !mHelper.isSetupDone())
    	{
    		return false;
    	}
    	else
    	{
    		return mHelper.handleActivityResult(requestCode, resultCode, data);
    	}
    }

    public void buyFeature(String sku) {
        if(mHelper == null || !mHelper.isSetupDone()) return;
        
        // Don't starting another purchase flow but another one is in progress
        if (mHelper.isAsyncInProgress()) {
        	return;
        }

        String payload = "";
        
        mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // A failed query returns before performNextTask is reached.
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");
            }
            // Each owned purchase is reported to native code and then consumed.
            List<Purchase> purchaseList = inventory.getAllPurchases();
            for(Purchase purchase : purchaseList) 
            {
            	paymentDone(purchase);
            }
            performNextTask();
        }
    };
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Response -1005 is reported as canceled, other failures as failed; neither case
            // passes purchase data.
            if (result.getResponse() == -1005) {
                Log.e(TAG, "Error purchasing: " + result);
            	onPurchaseFinished(RESULT_CANCELED, null, null, true);
            } else if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
            	onPurchaseFinished(RESULT_FAILED, null, null, true);
                performNextTask();
                return;
            } else {
                Log.d(TAG, "Purchase successful.");
                // No performNextTask here: the queue advances from mConsumeFinishedListener once
                // consumption ends.
                paymentDone(purchase);
                return;
            }
            performNextTask();
        }
    };

    /**
     * Reports success with the purchase's raw JSON and signature, plus the result of the app
     * signature check, then consumes the purchase so the same item can be bought again.
     */
    public void paymentDone(Purchase purchase)
    {
    	boolean checkSign = AndroidSystemService.checkSignatures();
		onPurchaseFinished(RESULT_SUCCESS, purchase.getOriginalJson(), purchase.getSignature(), checkSign);
		if (mHelper != null)
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }
    
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // Both outcomes only log, because the purchase was already reported before consumption
            // began.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                Log.e(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
            performNextTask();
        }
    };
    
	private IabHelper.QueryInventoryFinishedListener mGotSkuInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query skus finished.");

			if (result.isFailure()) {
				Log.e(TAG, "Failed to query sku info: " + result);
				onSkuInformationRecieved(null);
			} else {
				Log.d(TAG, "Query sku infos was successful.");
				// The array is sized to the SKU map and filled with each entry's raw JSON in map
				// iteration order.
				String[] infos = new String[inventory.mSkuMap.size()];
				int ind = 0;
				for(SkuDetails skuDetail : inventory.mSkuMap.values())
				{
					infos[ind++] = skuDetail.mJson;
				}
				onSkuInformationRecieved(infos);
			}
		}
	};

	/**
	 * skus is final so the deferred task can capture it; the structure mirrors queryInventory.
	 */
	public void querySkuDetails(final String[] skus){
		if (mHelper != null && mHelper.isSetupDone()) {
			if (mHelper.isAsyncInProgress()) {
				/// enqueue task
				mTasks.add(new ITask() {
					public void perform() {
						querySkuDetails(skus);
					}
				});
			} else {
				mHelper.queryInAppSkuDetailsAsync(Arrays.asList(skus), mGotSkuInventoryListener);
			}
		}
	}

	public String getPublickKey() {
		return mBase64EncodedPublicKey;
	}

	private native void onSetupFinished(boolean result);
	private native void onPurchaseFinished(int result, String purchaseData, String purchaseSignature, boolean signaturesCorrect);
	private native void onSkuInformationRecieved(String[] skus);
}
