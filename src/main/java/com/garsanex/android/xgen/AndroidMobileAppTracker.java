/*
 * Reports sessions, named actions and purchases to the MobileAppTracker SDK. onStartSession
 * initialises the SDK singleton with the advertiser id and key, then attaches the referral
 * sources, device id, MAC address and, when one is cached, the Google advertising id before
 * measuring the session. The static tracker field is set only there; measureAction and
 * realPaymentWithVerification do nothing while it is null, so onStartSession must run first. Every
 * method prints and swallows its exceptions.
 */
package com.garsanex.android.xgen;

import android.app.Activity;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;

public class AndroidMobileAppTracker {
    /**
     * Null until onStartSession succeeds in reaching getInstance.
     */
    public static MobileAppTracker mMobileAppTracker = null;
    private static final boolean COLLECT_ANDROID_ID = false;

    private static void debug(String msg) {
    }

    public static void onStartSession(String advertiserID, String key, boolean firstStart){
        try {
            debug("onStartSession advertiserID:" + advertiserID + " key:" + key);
            Activity context = XGenEngineStarter.getActivity();
            MobileAppTracker.init(context, advertiserID, key);
            mMobileAppTracker = MobileAppTracker.getInstance();
            mMobileAppTracker.setReferralSources(context);
            mMobileAppTracker.setDeviceId(AndroidApp.getAndroidImei());
            mMobileAppTracker.setMacAddress(AndroidApp.getMacAddress());
            String googleAID = AndroidApp.getCachedGoogleAID();
            boolean limitAdTrackingIsEnabled = AndroidApp.getCachedLimitAdTrackingIsEnabledFlag();
            // An empty cached id means none is available, and the limit-ad-tracking flag is sent
            // only together with an id.
            if( !googleAID.isEmpty() ){
                mMobileAppTracker.setGoogleAdvertisingId(googleAID, limitAdTrackingIsEnabled);
            }
            mMobileAppTracker.measureSession();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void measureAction(String eventName)
    {
        debug("measureAction eventName:"+eventName);
        try{
            if( mMobileAppTracker != null ) {
                mMobileAppTracker.measureAction(eventName);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void realPaymentWithVerification( String transactionId, String inAppName, String receipt, String signature, double inAppPrice, String inAppCurrencyISOCode ){
        try {
            if( mMobileAppTracker != null ) {
                debug("MAT purchase transactionId:" + transactionId + " inAppName:" + inAppName + " receipt:" + receipt + " signature:"+signature+" price:" + inAppPrice + " inAppCurrencyISOCode:" + inAppCurrencyISOCode);
                // Describes one purchased item, with quantity 1 and both unit price and revenue
                // equal to inAppPrice.
                MATEventItem item = new MATEventItem(inAppName)
                        .withQuantity(1)
                        .withUnitPrice(inAppPrice)
                        .withRevenue(inAppPrice);
                ArrayList<MATEventItem> items = new ArrayList<MATEventItem>();
                items.add(item);

                // The event repeats the revenue, carries the currency code, uses transactionId as
                // the advertiser reference and attaches the receipt and signature for
                // verification.
                MATEvent event = new MATEvent("purchase").withEventItems(items).withRevenue(inAppPrice).withCurrencyCode(inAppCurrencyISOCode).withAdvertiserRefId(transactionId).withReceipt(receipt, signature);

                mMobileAppTracker.measureEvent(event);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
