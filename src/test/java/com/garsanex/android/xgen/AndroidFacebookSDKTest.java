/*
 * Robolectric tests that drive the Facebook bridge. Each login screen started for a result is
 * answered with a token and lists of granted and declined permissions. The tests then check what
 * reaches the engine (lines under "XGenEngine") and the SDK (lines under "Facebook"). setUp clears
 * the logs, makes AsyncTasks run inline, drops any active session and sets the app id "42" before
 * building the activity, so every test starts logged out.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.XGenEngineStarterTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidFacebookSDKTest {
    /**
     * The exact engine line that a successful open logs.
     */
    private static final String OPEN = "AndroidFacebookSDK.onSessionStateChanged(OPEN, )";
    private ActivityController<XGenEngineStarter> c;

    @Before
    public void setUp() {
        ShadowLog.clear();
        // Runs AsyncTasks on the calling thread, so graph requests finish before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The active session is static, so one left by an earlier test is dropped here.
        Session.setActiveSession(null);
        AndroidFacebookSDK.setAppID("42");
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    private static String[] a(String... s) {
        return s;
    }

    /**
     * Always asks for the "FRIENDS" audience and passes false as the last flag.
     */
    private static boolean open(boolean read, boolean ui, String... permissions) {
        return AndroidFacebookSDK.openSession(read, permissions, "FRIENDS", ui, false);
    }

    /** Plays the login screen: a null token cancels. */
    private Intent answer(String token, String[] granted, String... declined) {
        ShadowActivity a = shadowOf(c.get());
        // The most recent activity started for a result, which the test treats as the login
        // screen; if none was started this throws.
        Intent login = a.getNextStartedActivityForResult().intent;
        // A null token answers RESULT_CANCELED; the extras are attached either way.
        a.receiveResult(login, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent()
                .putExtra("access_token", token).putStringArrayListExtra("granted", new ArrayList<>(Arrays.asList(granted)))
                .putStringArrayListExtra("declined", new ArrayList<>(Arrays.asList(declined))));
        // Runs the work posted to the main thread, so the callbacks reach the engine before this
        // returns.
        ShadowLooper.idleMainLooper();
        return login;
    }

    private void login(String token, String... permissions) {
        assertTrue(open(true, true, permissions));
        answer(token, permissions);
    }

    @Test
    public void appSettingsReachLogin() {
        AndroidFacebookSDK.setAppVersion("1.2");
        AndroidFacebookSDK.setSessionLoginBehavior("SUPPRESS_SSO");
        assertTrue(AndroidFacebookSDK.openSession(true, a("email"), "ONLY_ME", true, false));
        Intent login = answer("t", a("email"));
        assertEquals("42", login.getStringExtra("app_id"));
        assertEquals("SUPPRESS_SSO", login.getStringExtra("login_behavior"));
        assertEquals("ONLY_ME", login.getStringExtra("audience"));
        assertTrue(logs("Facebook").contains("Settings.setAppVersion(1.2)"));
    }

    @Test
    public void openForReadThenPublish() {
        login("t1", "email");
        assertTrue(logs("XGenEngine").contains(OPEN));
        ShadowLog.clear();
        // Opening for publishing on an open session starts a login flagged publish=true that asks
        // only for the new permission; afterwards both permissions are held.
        assertTrue(open(false, true, "publish_actions"));
        Intent login = answer("t2", a("publish_actions"));
        assertTrue(login.getBooleanExtra("publish", false));
        assertEquals(Arrays.asList("publish_actions"), login.getStringArrayListExtra("permissions"));
        assertTrue(logs("XGenEngine").contains(OPEN));
        assertTrue(AndroidFacebookSDK.havePermissions(a("email", "publish_actions")));
    }

    @Test
    public void cancelledLoginSendsNothing() {
        assertTrue(open(true, true, "email"));
        answer(null, a());
        // A cancelled login logs no state change at all and leaves the session invalid.
        assertTrue(logs("XGenEngine").stream().noneMatch(m -> m.contains("onSessionStateChanged")));
        assertFalse(AndroidFacebookSDK.isSessionValid());
    }

    @Test
    public void permissionsAndToken() {
        assertTrue(open(true, true, "email", "user_friends"));
        // With user_friends declined, havePermissions is true only for a set made entirely of
        // granted permissions.
        answer("tok", a("email"), "user_friends");
        assertTrue(AndroidFacebookSDK.havePermissions(a("email")));
        assertFalse(AndroidFacebookSDK.havePermissions(a("email", "user_friends")));
        assertArrayEquals(a("user_friends"), AndroidFacebookSDK.declinedPermissions());
        assertTrue(AndroidFacebookSDK.isSessionValid());
        assertEquals("tok", AndroidFacebookSDK.getAccessToken());
    }

    @Test
    public void withoutLoginScreenOnlyACachedTokenCoveringThePermissionsOpens() {
        // Without the login screen and with no cached token, opening fails and nothing is started.
        assertFalse(open(true, false, "email"));
        login("t", "email");
        // The cached token covers email but not publish_actions, so this open without UI fails.
        assertFalse(open(false, false, "publish_actions"));
        AndroidFacebookSDK.closeSession();
        assertTrue(logs("XGenEngine").contains("AndroidFacebookSDK.onSessionStateChanged(CLOSED, )"));
        assertFalse(AndroidFacebookSDK.isSessionValid());
        // After closing, an open without UI succeeds only when the cached token covers every
        // permission asked for: email with user_likes fails, email alone opens.
        assertFalse(open(true, false, "email", "user_likes"));
        ShadowLog.clear();
        assertTrue(open(true, false, "email"));
        assertTrue(logs("XGenEngine").contains(OPEN));
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
        AndroidFacebookSDK.logout();
        // Logging out drops the cached token, so the same open now fails.
        assertFalse(open(true, false, "email"));
    }

    @Test
    public void graphCallsAnswerTheEngine() {
        login("t", "email");
        AndroidFacebookSDK.makeGraphCall("me", a("fields"), a("id"), "GET", 11);
        AndroidFacebookSDK.postPhoto("hi", new byte[3], 12);
        List<String> got = logs("XGenEngine");
        // The engine gets the request echoed as JSON, with the caller's id (11 here) as the last
        // argument.
        assertTrue(got.contains("AndroidFacebookSDK.onRequestCompleted("
                + "{\"path\":\"me\",\"method\":\"GET\",\"parameters\":{\"fields\":\"id\"}}, , -1, 11)"));
        // The 3-byte photo shows as "picture":3 in the echoed POST.
        assertTrue(got.stream().anyMatch(m -> m.contains("\"method\":\"POST\"") && m.contains("\"picture\":3")
                && m.contains("\"message\":\"hi\"") && m.endsWith(", , -1, 12)")));
        AndroidFacebookSDK.closeSession();
        AndroidFacebookSDK.makeGraphCall("me", a(), a(), "GET", 13);
        // On a closed session the call answers at once with "Session is not open" and the caller's
        // id.
        assertTrue(logs("XGenEngine").contains("AndroidFacebookSDK.onRequestCompleted(, Session is not open, 190, 13)"));
    }

    @Test
    public void dialogAnswersWhenSent() {
        login("t", "email");
        Bundle p = new Bundle();
        p.putString("message", "hi");
        AndroidFacebookSDK.presentDialogModallyWithSession("apprequests", p, 7);
        ShadowLooper.idleMainLooper();
        // Sending dialog 7 reports it with empty error text; cancelling dialog 8 reports nothing,
        // and dialog 9 on a closed session reports the error at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(logs("XGenEngine").contains("AndroidFacebookSDK.onDialogModallyCompleted(7, )"));
        AndroidFacebookSDK.presentDialogModallyWithSession("apprequests", p, 8);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AndroidFacebookSDK.closeSession();
        AndroidFacebookSDK.presentDialogModallyWithSession("apprequests", p, 9);
        List<String> got = logs("XGenEngine");
        assertTrue(got.stream().noneMatch(m -> m.startsWith("AndroidFacebookSDK.onDialogModallyCompleted(8")));
        assertTrue(got.contains("AndroidFacebookSDK.onDialogModallyCompleted(9, Session is not open)"));
    }

    @Test
    public void eventsReachTheLoggerWithTheAppId() {
        Bundle p = new Bundle();
        p.putString("k", "v");
        AndroidFacebookSDK.logEvent("a");
        AndroidFacebookSDK.logEvent("b", 2.5);
        AndroidFacebookSDK.logEvent("c", p);
        AndroidFacebookSDK.logEvent("d", 1, p);
        AndroidFacebookSDK.activateApp();
        // Every event carries the app id 42; a missing value or missing parameters log as null,
        // the int 1 logs as 1.0, and activateApp also logs the fb_mobile_activate_app event.
        assertEquals(Arrays.asList("logEvent(42, a, null, null)", "logEvent(42, b, 2.5, null)",
                "logEvent(42, c, null, " + p + ")", "logEvent(42, d, 1.0, " + p + ")", "activateApp(42)",
                "logEvent(42, fb_mobile_activate_app, null, null)"), logs("Facebook"));
    }

    @Test
    public void openSessionSurvivesRecreation() {
        login("t", "email");
        Bundle saved = new Bundle();
        // The state is saved before destroy, and the static session is cleared so the new activity
        // must restore it from the saved Bundle.
        c.pause().stop().saveInstanceState(saved).destroy();
        Session.setActiveSession(null);
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup(saved);
        // The restored session is open with its earlier permissions, and closing it logs CLOSED to
        // the engine.
        assertTrue(AndroidFacebookSDK.isSessionValid());
        assertTrue(AndroidFacebookSDK.havePermissions(a("email")));
        AndroidFacebookSDK.closeSession();
        assertTrue(logs("XGenEngine").contains("AndroidFacebookSDK.onSessionStateChanged(CLOSED, )"));
    }
}
