/*
 * Robolectric tests that start the launcher activity from a VIEW intent carrying a deep-link URI.
 * They check the exact list of lines logged under each tag by three tracking bridges. Each test
 * runs on a fully set-up activity, which is torn down afterwards.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.XGenEngineStarterTest.logs;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ActivityController<XGenEngineStarter> c;

    @Before
    public void start() {
        // This URI reappears in the expected logs as the referrer and as referral_url.
        c = Robolectric.buildActivity(XGenEngineStarter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xgen://ad?gclid=7"))).setup();
    }

    @After
    public void stop() {
        // Follows the life-cycle order, so the activity's onDestroy cleanup runs between tests.
        c.pause().stop().destroy();
    }

    @Test
    public void analyticsMarksOnlyTheFirstHitAsSessionStartAndRecordsPurchases() {
        // In the expected hits, only the first event carries &sc=start, and the null label leaves
        // &el out. The purchase yields a transaction hit and then an item hit, sharing &ti=gems,
        // with tax and shipping of 0.0 and a quantity of 1.
        AndroidGoogleAnalyticsManager.startNewSession("UA-1");
        AndroidGoogleAnalyticsManager.sendEvent("game", "level", "one", 3);
        AndroidGoogleAnalyticsManager.sendEvent("game", "level", null, 4);
        AndroidGoogleAnalyticsManager.onPurchaseCompleted("gems", "Gems", "sku1", "USD", 4.99);
        assertEquals(List.of("dispatch period 20s",
                "hit {&ea=level, &ec=game, &el=one, &ev=3, &sc=start, &t=event, &tid=UA-1}",
                "hit {&ea=level, &ec=game, &ev=4, &t=event, &tid=UA-1}",
                "hit {&cu=USD, &t=transaction, &ta=In-app Store, &ti=gems, &tid=UA-1, &tr=4.99, &ts=0.0, &tt=0.0}",
                "hit {&cu=USD, &ic=sku1, &in=Gems, &ip=4.99, &iq=1, &iv=In-App Purchase, &t=item, &ti=gems, &tid=UA-1}"),
                logs("GoogleAnalytics"));
    }

    @Test
    public void adwordsReportsTheReferrerAndANonRepeatableConversionOnce() {
        // Each report is made twice: the conversion passed false is logged once, the product
        // purchase passed true is logged both times, and the referrer is logged once before them.
        for (int i = 0; i < 2; i++) {
            AndroidGoogleAdwordsConversionTrackingManager.reportWithConversionId("123", "lbl", "1.0", false);
            AndroidGoogleAdwordsConversionTrackingManager.reportWithProductId("gems", "4.99", true);
        }
        AndroidGoogleAdwordsConversionTrackingManager.enableAutomatedUsageReporting("123");
        AndroidGoogleAdwordsConversionTrackingManager.disableAutomatedUsageReporting("123");
        assertEquals(List.of("referrer xgen://ad?gclid=7", "conversion 123/lbl value=1.0", "purchase gems value=4.99",
                "purchase gems value=4.99", "usage reporting on 123", "usage reporting off 123"), logs("AdWords"));
    }

    @Test
    public void matSendsTheSessionWithoutAnAdvertisingIdThenActionsAndPurchases() {
        AndroidMobileAppTracker.onStartSession("adv", "key", true);
        AndroidMobileAppTracker.measureAction("level_up");
        AndroidMobileAppTracker.realPaymentWithVerification("GPA.1", "gems", "rcpt", "sig", 4.99, "USD");
        // This identifier suffix ends every expected line: device_id is empty and referral_source
        // prints as null.
        String ids = " {advertiser_id=adv, device_id=, install_referrer=, key=key, mac_address=02:00:00:00:00:00,"
                + " referral_source=null, referral_url=xgen://ad?gclid=7}";
        assertEquals(List.of("session" + ids, "action level_up" + ids, "event purchase items=[gems x1 @4.99 =4.99]"
                + " revenue=4.99 currency=USD ref_id=GPA.1 receipt=rcpt signature=sig" + ids), logs("MAT"));
    }
}
