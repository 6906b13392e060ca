/*
 * Tests PurchaseManager against PlayBillingService, which Robolectric binds in place of Play's
 * billing service, with purchases signed by an RSA key pair made for each test. start binds the
 * service or leaves it out, builds the manager with the base64 public key and idles the main
 * looper so setup can finish. playResult answers the last purchase screen as Play would. engine()
 * returns the XGenEngine log entries with the PurchaseManager prefix removed, and each test
 * compares them with the calls it expects.
 */
package com.garsanex.android.xgen.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.garsanex.android.xgen.AndroidSystemService;
import com.garsanex.android.xgen.XGenEngineStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private static final String GOLD = "{\"productId\":\"gold\",\"price\":\"$1\"}";
    private static final String PAID = "{\"productId\":\"gold\",\"purchaseToken\":\"t1\"}";
    /**
     * JUnit builds a new instance for each test, so each test gets its own key pair.
     */
    private final KeyPair keys = keys();
    private ActivityController<XGenEngineStarter> c;
    private PlayBillingService play;
    private PurchaseManager pm;

    public static KeyPair keys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String key(KeyPair k) {
        // Base64 of the X.509 encoding, the form DevToDevCheat.verifyPayment decodes.
        return Base64.getEncoder().encodeToString(k.getPublic().getEncoded());
    }

    public static String sign(KeyPair k, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, as DevToDevCheat.verifyPayment checks them.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(k.getPrivate());
        s.update(data.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    @Before
    public void setUp() throws Exception {
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        play = new PlayBillingService(c.get());
        play.addProduct(GOLD);
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    private void start(boolean withPlay) {
        if (withPlay) {
            // Robolectric hands this binder to a bindService for that component; without it the
            // test expects setup to report false.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "Billing"), play);
        }
        pm = new PurchaseManager(c.get(), key(keys));
        pm.start();
        ShadowLooper.idleMainLooper();
    }

    private void playResult(int resultCode, Intent data) {
        ShadowActivity a = shadowOf(c.get());
        // Uses the request code of the last startIntentSenderForResult, so it matches whatever
        // code the manager chose.
        a.callOnActivityResult(a.getLastIntentSenderRequest().requestCode, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> engine() {
        return ShadowLog.getLogsForTag("XGenEngine").stream().map(l -> l.msg.replace("PurchaseManager.", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void startReportsVerifiedOwnedPurchasesAndConsumesThem() throws Exception {
        String sig = sign(keys, PAID);
        play.addPurchase(PAID, sig);
        // t2's data is not what was signed, so only t1 is expected to be reported.
        play.addPurchase(PAID.replace("t1", "t2"), sig);
        start(true);
        // For a purchase found at start, the last argument is expected to equal
        // AndroidSystemService.checkSignatures(); a purchase just made reports true.
        assertEquals(List.of("onSetupFinished(true)",
                "onPurchaseFinished(0, " + PAID + ", " + sig + ", " + AndroidSystemService.checkSignatures() + ")"), engine());
        // 8 means the fake no longer holds t1, so the manager has consumed it.
        assertEquals(8, play.consumePurchase(3, null, "t1"));
    }

    @Test
    public void setupFailsWithoutBillingService() {
        start(false);
        assertEquals(List.of("onSetupFinished(false)"), engine());
    }

    @Test
    public void querySkuDetailsSendsDetailsOrNull() {
        start(true);
        // silver is not offered, so only gold's details are expected; an empty array is expected
        // to give null.
        pm.querySkuDetails(new String[] {"gold", "silver"});
        ShadowLooper.idleMainLooper();
        pm.querySkuDetails(new String[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onSetupFinished(true)", "onSkuInformationRecieved([" + GOLD + "])",
                "onSkuInformationRecieved(null)"), engine());
    }

    @Test
    public void paidVerifiedPurchaseIsReportedAndConsumed() throws Exception {
        start(true);
        pm.buyFeature("gold");
        String sig = sign(keys, PAID);
        playResult(Activity.RESULT_OK, play.addPurchase(PAID, sig));
        assertEquals(List.of("onSetupFinished(true)", "onPurchaseFinished(0, " + PAID + ", " + sig + ", true)"), engine());
        assertEquals(8, play.consumePurchase(3, null, "t1"));
    }

    @Test
    public void cancelledForgedFailedAndBusyBuys() throws Exception {
        start(true);
        pm.buyFeature("gold");
        ShadowActivity.IntentSenderRequest first = shadowOf(c.get()).getLastIntentSenderRequest();
        pm.buyFeature("gold");
        // A second buy while the first screen is open starts no new request.
        assertSame(first, shadowOf(c.get()).getLastIntentSenderRequest());
        playResult(Activity.RESULT_CANCELED, null);
        pm.buyFeature("gold");
        // Signed with a fresh key pair, not the manager's key, so verification is expected to
        // fail.
        playResult(Activity.RESULT_OK, play.addPurchase(PAID, sign(keys(), PAID)));
        // silver is not offered, so getBuyIntent answers 4.
        pm.buyFeature("silver");
        assertEquals(List.of("onSetupFinished(true)", "onPurchaseFinished(2, null, null, true)",
                "onPurchaseFinished(1, null, null, true)", "onPurchaseFinished(1, null, null, true)"), engine());
    }
}
