/*
 * Sends game events and purchase records to Google Analytics through one shared Tracker.
 * startNewSession must run first: it gets the GoogleAnalytics instance, sets a 20-second local
 * dispatch period and obtains the tracker. Before that, mGaTracker is null, and the send calls
 * fail with a NullPointerException that is caught and printed.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AndroidGoogleAnalyticsManager {
	private static GoogleAnalytics mGaInstance;
	private static Tracker mGaTracker;
	
	public static void startNewSession(String trackingId){
        try{
            final Activity activity = XGenEngineStarter.getActivity();
            mGaInstance = GoogleAnalytics.getInstance(activity);

            // Hits are batched and dispatched every 20 seconds instead of one by one.
            final int DISPATCH_PERIOD_SEC = 20;
            GAServiceManager.getInstance().setLocalDispatchPeriod(DISPATCH_PERIOD_SEC);


            mGaTracker = mGaInstance.getTracker( trackingId );

            // Setting &sc to start marks a new session; because it is set on the tracker, it
            // travels with the hits sent afterwards.
            mGaTracker.set("&sc", "start");
        }catch(Exception e){
            e.printStackTrace();
        };
	}
	
	/**
	 * Builds a single event hit; the value is a long, so fractional amounts must be rounded before
	 * this call.
	 */
	public static void sendEvent(String category, String action, String label, long value){
        try{
            mGaTracker.send( MapBuilder.createEvent (
                            category,     // Event category (required)
                            action,  // Event action (required)
                            label,   // Event label
                            value )            // Event value
                            .build()  );
        }catch(Exception e){
            e.printStackTrace();
        };
	}

    /**
     * Sends two hits for one purchase. The first is a transaction with the revenue and currency
     * and zero tax and shipping. The second is one item with quantity 1 at the same price.
     * productId serves as the transaction id of both, which ties the item to the transaction, and
     * productCategory fills the SKU slot.
     */
    public static void onPurchaseCompleted(
            String productId,
            String productName,
            String productCategory,
            String currencyCode,
            double fixedRevenue) {

        try {
            Log.d("XGEN", " java - onPurchaseCompleted transactionId " + productId);

            mGaTracker.send(MapBuilder.createTransaction(productId,                //(String) transaction ID
                    "In-app Store",           //(String) affiliation
                    fixedRevenue,             //(Double) revenue
                    0.0,                 //(Double) tax
                    0.0,                 //(Double) shipping
                    currencyCode)         //(String) currency code
                            .build()
            );

            mGaTracker.send(MapBuilder
                            .createItem(productId,                   //(String) transaction ID,
                                    productName,         //(String) product name
                                    productCategory,   //(String) product SKU
                                    "In-App Purchase",   //(String) product category
                                    fixedRevenue,    //(Double) product price
                                    1L,        //(Long) product quantity
                                    currencyCode)          //(String) currency code
                            .build()
            );
        }catch(Exception e){
            e.printStackTrace();
        };
    }
}
