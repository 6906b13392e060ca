/*
 * Checks, through the lines logged under "DevToDev", how the manager's static calls become SDK
 * calls. It also checks that the payment check runs the engine callback only for a receipt whose
 * signature verifies against the key given to a PurchaseManager.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.XGenEngineStarterTest.logs;
import static org.junit.Assert.assertEquals;

import com.garsanex.android.xgen.billing.PurchaseManager;
import com.garsanex.android.xgen.billing.PurchaseManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidDev2devManagerTest {
    private ActivityController<XGenEngineStarter> c;

    @Before
    public void setUp() {
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        // Clears the lines logged during activity setup so they stay out of the assertions.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    @Test
    public void eventsReachDevToDev() {
        AndroidDev2devManager.init("app", "secret");
        AndroidDev2devManager.onResume("");
        AndroidDev2devManager.onSuspend("");
        AndroidDev2devManager.levelUp(5);
        AndroidDev2devManager.realPayment("p1", 0.99f, "gold", "USD");
        AndroidDev2devManager.onTutorialSkipped();
        AndroidDev2devManager.onTutorialStepCompleted(3);
        AndroidDev2devManager.onTutorialStepCompleted(0);
        // In the expected list, the skip shows as tutorialCompleted(0), step 3 as
        // tutorialCompleted(3), and step 0 leaves no line; the float 0.99f prints as 0.99.
        assertEquals(List.of("init(app)", "startSession()", "startSession()", "endSession()", "levelUp(5)",
                "realPayment(p1, 0.99, gold, USD)", "tutorialCompleted(0)", "tutorialCompleted(3)"), logs("DevToDev"));
    }

    @Test
    public void onlyVerifiedPaymentRunsCallback() throws Exception {
        KeyPair keys = PurchaseManagerTest.keys();
        // Built with the test key pair's public key; the payment checks below depend on it.
        new PurchaseManager(c.get(), PurchaseManagerTest.key(keys));
        String receipt = "{\"orderId\":\"o1\"}";
        String sig = PurchaseManagerTest.sign(keys, receipt);
        // The receipt is changed after signing, so its signature no longer matches and nothing may
        // reach the engine.
        AndroidDev2devManager.verifyPayment("o1", "gold", receipt.replace("o1", "o2"), sig);
        assertEquals(List.of(), logs("XGenEngine"));
        AndroidDev2devManager.verifyPayment("o1", "gold", receipt, sig);
        assertEquals(List.of("AndroidDev2devManager.runCallback()"), logs("XGenEngine"));
    }
}
