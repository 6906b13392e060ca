/*
 * Exercises the Funzay overlay manager against a Robolectric-run FzService, with every controller
 * call checked through the "FzMobile" log tag. Each test that needs the service first runs
 * start(), which builds the game activity, registers the service's binder for binding, calls
 * initFzMobile and then delivers the service's start command and drains the main looper. The tests
 * then drive the static manager API, key events or activity lifecycle steps and compare the
 * ordered log lines. The manager keeps static state such as the overlay view, the GL view and the
 * stored push flag, so the order of calls inside each test matters.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.XGenEngineStarterTest.logs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;

import com.gameinsight.fzmobile.service.FzService;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Funzay overlay as the engine drives it; the run plays Android's part for FzService.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFunzayManagerTest {
    /**
     * The running game activity; the lifecycle test sets it to null after tearing the activity
     * down itself, so stop() does not destroy it twice.
     */
    private ActivityController<XGenEngineStarter> c;
    private Application app;
    /**
     * Set and cleared by the GLSurfaceView subclass in the show test, recording whether the
     * manager paused or resumed the game's rendering.
     */
    private boolean glPaused;

    /** Starts the game and inits the overlay; FzService is created, started with the app's intent and bound. */
    private void start(String host) {
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        app = RuntimeEnvironment.getApplication();
        // The params are set before the log is cleared, so that the lines initFzMobile then writes
        // carry these two flags as true.
        AndroidFunzayManager.setFzMobileParams(true, true);
        ShadowLog.clear();
        ServiceController<FzService> s = Robolectric.buildService(FzService.class).create();
        // This binder must be registered before initFzMobile binds, or the bind would have no
        // service to connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzService.class), s.get().onBind(null));
        AndroidFunzayManager.initFzMobile(host, "app", "secret", "1.0", "dev", 3);
        // The start intent is taken from the application's started-service queue, so the service
        // receives the same intent that init sent.
        s.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Drains posted work such as the service connection callback, so the tests see a
        // connected, logged-in state.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        if (c != null) c.pause().stop().destroy();
    }

    @Test
    public void initAddsOverlayAndSetsStoredFlags() {
        start("https://fz.test");
        assertSame(c.get().findViewById(android.R.id.content), AndroidFunzayManager.getFzView().getParent());
        // The stored flags are applied before login, and login logs the host and app id only.
        assertEquals(asList("setNotificationsAllowed(true)", "setPushesAllowed(true)", "login(https://fz.test, app)"), logs("FzMobile"));
    }

    @Test
    public void showPausesGameUntilBackHidesOverlay() {
        start("https://fz.test");
        AndroidFunzayManager.setGLView(new GLSurfaceView(c.get()) {
            @Override public void onPause() { glPaused = true; }
            @Override public void onResume() { glPaused = false; }
        });
        AndroidFunzayManager.showFunzay();
        ShadowLooper.idleMainLooper();
        View view = AndroidFunzayManager.getFzView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(glPaused);
        // Back on the activity is consumed while the overlay shows; it hides the overlay and
        // resumes the GL view.
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(glPaused);
        // With the overlay already hidden, the manager no longer consumes back and returns false.
        assertFalse(AndroidFunzayManager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void showWithoutLoginOnlyToasts() {
        // A host with a space stands for a login that does not succeed, so showing can only
        // produce a toast.
        start("https://bad host");
        AndroidFunzayManager.showFunzay();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Insight Center"));
        assertEquals(View.GONE, AndroidFunzayManager.getFzView().getVisibility());
        // A lost service connection must also leave showFunzay at a toast; the count of 2 covers
        // both cases.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        AndroidFunzayManager.showFunzay();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowToast.shownToastCount());
        // as in a new process, before any view exists
        ReflectionHelpers.setStaticField(AndroidFunzayManager.class, "fzView", null);
        // join would rethrow any exception, so this passes only if requestLayout, called off the
        // main thread with no view, completes quietly.
        CompletableFuture.runAsync(AndroidFunzayManager::requestLayout).join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stopAndStartSwitchControllerFlags() {
        start("https://fz.test");
        ShadowLog.clear();
        AndroidFunzayManager.setFzMobileParams(false, false);
        AndroidFunzayManager.stopFzMobile();
        AndroidFunzayManager.startFzMobile();
        AndroidFunzayManager.setObj(null);
        AndroidFunzayManager.startFzMobile();
        // the stored push flag wins over the params until setObj(null) clears it
        assertEquals(asList("setNotificationsAllowed(false)", "setPushesAllowed(false)",
                "setNotificationsAllowed(false)", "setPushesAllowed(false)",
                "setNotificationsAllowed(true)", "setPushesAllowed(true)",
                "setNotificationsAllowed(true)", "setPushesAllowed(false)"), logs("FzMobile"));
    }

    @Test
    public void setObjPersistsPushFlagForNextInit() {
        start("https://fz.test");
        // A Double is not treated like the Integer below; it stores pushes as off, so the next
        // init logs setPushesAllowed(false) last.
        AndroidFunzayManager.setObj(1.0);
        AndroidFunzayManager.initFzMobile("https://fz.test", "app", "secret", "1.0", "dev", 3);
        assertEquals("setPushesAllowed(false)", logs("FzMobile").get(logs("FzMobile").size() - 1));
        AndroidFunzayManager.setFzMobileParams(true, false);
        ShadowLog.clear();
        AndroidFunzayManager.setObj(7);
        // an Integer turns pushes on and stores that, then the controller gets the params back
        assertEquals(asList("setPushesAllowed(true)", "setNotificationsAllowed(true)", "setPushesAllowed(false)"), logs("FzMobile"));
        // The Integer case is also persisted in the "show_f_flag" preferences under "show".
        assertTrue(c.get().getSharedPreferences("show_f_flag", 0).getBoolean("show", false));
    }

    @Test
    public void callsReachController() {
        start("https://fz.test");
        ShadowLog.clear();
        AndroidFunzayManager.setLevel(7);
        AndroidFunzayManager.savePayment("0.99", "USD", 0.99, "gold", 100);
        AndroidFunzayManager.setSupportId("s1");
        AndroidFunzayManager.updatePushToken("t1");
        // The integer count of 100 arrives at the controller as the double 100.0.
        assertEquals(asList("setPlayerLevel(7)", "savePayment(0.99, null, 0.99, gold, 100.0)",
                "setSupportId(s1)", "updatePushToken(t1)"), logs("FzMobile"));
    }

    @Test
    public void rewardReachesEngine() {
        // No start() is needed, because the observer forwards rewards to the engine without the
        // overlay.
        new GIObserver().onUserReward("gold", 5);
        assertTrue(XGenEngineStarterTest.engineGot("AndroidFunzayManager.onUserReward(gold, 5)"));
    }

    @Test
    public void lifecycleReachesOverlayAndService() {
        start("https://fz.test");
        ShadowLog.clear();
        c.pause().resume();
        Activity a = c.get();
        Intent request = new Intent("pick");
        a.startActivityForResult(request, 9);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        // Pause, resume and the activity result all reach the controller, where -1 is RESULT_OK.
        assertEquals(asList("onPause", "onResume", "onActivityResult(9, -1, null)"), logs("FzMobile"));
        c.pause().stop().destroy();
        c = null;
        // Destroying the activity both stops FzService and unbinds exactly one connection.
        assertEquals(FzService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
