/*
 * Exercises push registration and delivery under Robolectric while XGenEngineStarter runs.
 * register calls registerDevice and returns the service start it caused, or null. deliver plays
 * the GCM broadcast through the receiver, then runs the service it started by hand. Outcomes are
 * read from the log tag XGenEngine and from the shadow notification manager.
 */
package com.garsanex.android.xgen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String GCM = "com.google.android.c2dm.intent.";
    private ActivityController<XGenEngineStarter> c;
    private Application app;

    @Before
    public void setUp() {
        // Clears earlier entries so tokens() counts only this test's callbacks.
        ShadowLog.clear();
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        app = c.get().getApplication();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    private Intent register() {
        AndroidPushNotificationManager.registerDevice("42");
        // Runs what was posted to the main looper, so a start caused by the registration is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Plays GCM and Android: the receiver gets the broadcast, the service it starts runs. */
    private void deliver(Intent broadcast) {
        new AndroidPushNotificationManager().onReceive(app, broadcast);
        Intent start = shadowOf(app).getNextStartedService();
        // Built from the intent the receiver started, so the service sees the broadcast's extras.
        Robolectric.buildService(GCMIntentService.class, start).create().get().onHandleIntent(start);
    }

    private static int tokens() {
        return (int) ShadowLog.getLogsForTag("XGenEngine").stream()
                .filter(l -> l.msg.equals("AndroidPushNotificationManager.onTokenCallback(abc)")).count();
    }

    @Test
    public void registerDeviceReportsNewThenStoredToken() {
        // No request is expected until the Google services framework package is installed.
        assertNull(register());
        shadowOf(app.getPackageManager()).addPackage("com.google.android.gsf");
        Intent request = register();
        assertEquals(GCM + "REGISTER", request.getAction());
        assertEquals("42", request.getStringExtra("sender"));
        deliver(new Intent(GCM + "REGISTRATION").putExtra("registration_id", "abc"));
        assertEquals(1, tokens());
        // No new request is sent, yet the stored token is reported again, raising the count from 1
        // to 2.
        assertNull(register());
        assertEquals(2, tokens());
    }

    @Test
    public void pushWithTitleShowsNotification() {
        AndroidLocalNotificationManager.clearAll();
        deliver(new Intent(GCM + "RECEIVE").putExtra("title", "Hi").putExtra("body", "News"));
        deliver(new Intent(GCM + "RECEIVE").putExtra("body", "No title"));
        var shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only the push with a title shows a notification, under id 1.
        assertEquals(1, shown.size());
        assertEquals("Hi", shadowOf(shown.getNotification(1)).getContentTitle());
    }
}
