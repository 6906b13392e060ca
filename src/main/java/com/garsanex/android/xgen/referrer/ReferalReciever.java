/*
 * Receives the install-referrer broadcast and forwards the same intent to the receivers of four
 * tracking SDKs. It then stores the referrer string once in private shared preferences. Each
 * forward sits in its own try block, so an exception in one SDK neither stops the others nor
 * prevents the storing step. getReferrer reads the stored value back.
 */
package com.garsanex.android.xgen.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

public class ReferalReciever extends BroadcastReceiver {

	private static final String REFERRER_FIELD_NAME = "referrer";
	private static final String REFERRER_PREFS = "referrer_prefs";
	
	/**
	 * Compile-time switches; setting one to false skips that SDK's forward.
	 */
	private static final boolean BROADCAST_INSTALL_REFERRER_TO_MAT = true; ///< Mobile app tracking
	private static final boolean BROADCAST_INSTALL_REFERRER_TO_APPS_FLYER = true; ///< AppsFlyer
	private static final boolean BROADCAST_INSTALL_REFERRER_TO_GADWORDS = true; ///< Google Adwords
	private static final boolean BROADCAST_INSTALL_REFERRER_TO_GANALYTICS = true; ///< Google Analytics
	
	public static String getReferrer(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(REFERRER_PREFS, Context.MODE_PRIVATE);
		// Returns an empty string when no referrer has been saved.
		return prefs.getString(REFERRER_FIELD_NAME, "");
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (BROADCAST_INSTALL_REFERRER_TO_MAT) {
			try {
				Tracker matTracker = new Tracker();
				matTracker.onReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (BROADCAST_INSTALL_REFERRER_TO_APPS_FLYER) {
			try {
				AppsFlyerLib appsFlyerLib = new AppsFlyerLib();
				appsFlyerLib.onReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (BROADCAST_INSTALL_REFERRER_TO_GADWORDS) {
			try {
				InstallReceiver adWordsInstallReceiver = new InstallReceiver();
				adWordsInstallReceiver.onReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (BROADCAST_INSTALL_REFERRER_TO_GANALYTICS) {
			try {
				CampaignTrackingReceiver gAnalyticsTrackingReceiver = new CampaignTrackingReceiver();
				gAnalyticsTrackingReceiver.onReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final String referralParamName = "referrer";

		boolean setReferrer = false;

		String referrer = intent.getStringExtra(referralParamName);
		// The referrer is stored only for the Play install-referrer action with a non-null extra;
		// other intents are forwarded but not saved.
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) &&
				referrer != null) {
			setReferrer = true;
		}

		if (setReferrer) {
			SharedPreferences appPrefs = context.getSharedPreferences(REFERRER_PREFS, Context.MODE_PRIVATE);
			// The first saved referrer wins; later broadcasts never overwrite it.
			if (!appPrefs.contains(REFERRER_FIELD_NAME)) {
				SharedPreferences.Editor edit = appPrefs.edit();
				edit.putString(REFERRER_FIELD_NAME, referrer);
				// commit writes synchronously, so the value is persisted before onReceive returns.
				edit.commit();
			}
		}
	}
}
