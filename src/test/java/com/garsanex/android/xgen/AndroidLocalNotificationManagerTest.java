/*
 * Checks local notifications: scheduling sets wake-up alarms, a fired alarm's broadcast shows a
 * notification, clearAll resets everything, and state survives a simulated restart. Each test
 * starts from clearAll() on a fresh activity, schedules through the statically imported API, and
 * fires alarms by rebroadcasting the PendingIntent each one saved. restart() keeps the stored id
 * counter, the active id list and the "notifications.sav" file while wiping everything else, so
 * load() and the boot receiver have to rebuild state from storage alone.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.AndroidLocalNotificationManager.*;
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

import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocalNotificationManagerTest {
    private ActivityController<XGenEngineStarter> c;
    private Context app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        c = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        app = c.get().getApplicationContext();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // clearAll() runs first so ids and storage left by an earlier test don't shift the request
        // codes the tests expect.
        clearAll();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    private static void add(int repeatInterval) {
        // A 1000 delay with the given repeat interval; the timing assertions below show the delay
        // is scaled by 1000 into the trigger time, giving 1000000 ms.
        schedule(1000, repeatInterval, "Title", "Body", "a", "info", "ding.ogg", 0);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receiver that the broadcast queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowPendingIntent next() {
        // Each call pops the alarm that fires next, so repeated calls walk through the scheduled
        // alarms in order.
        return shadowOf(alarms.getNextScheduledAlarm().operation);
    }

    /** A new process: storage kept, memory empty; the alarms go too, as at a reboot. */
    private void restart() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("NotifyServicePrefs", 0);
        // These values and the file must be read before clearAll(), which wipes them, and written
        // back after it, leaving only storage as it was.
        int guid = prefs.getInt("mIntentGuid", 0);
        String ids = prefs.getString("mActiveLocalNotifications", "");
        Path file = app.getFileStreamPath("notifications.sav").toPath();
        byte[] details = Files.readAllBytes(file);
        clearAll();
        prefs.edit().putInt("mIntentGuid", guid).putString("mActiveLocalNotifications", ids).commit();
        Files.write(file, details);
    }

    @Test
    public void scheduleSetsWakeUpAlarms() {
        add(0);
        add(60);
        var once = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        // 1000 becomes 1000000 ms, and a repeat of 60 becomes 60000 ms, so both values are scaled
        // by 1000.
        assertEquals(1000000, once.getTriggerAtMs());
        assertEquals(0, once.getIntervalMs());
        assertEquals(60000, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void firedAlarmShowsNotification() {
        add(0);
        schedule(1000, 0, "Title", "Body", "a", "bonus", "", 0);
        broadcast(next().getSavedIntent());
        broadcast(next().getSavedIntent());
        // Notification ids follow the schedule order: the first alarm shows as 1 and the second as
        // 2.
        Notification n = shown.getNotification(1);
        assertEquals("Title", shadowOf(n).getContentTitle());
        assertEquals("Body", shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_notification, n.icon);
        assertEquals("content://com.garsanex.android.xgen.assetprovider/ding.ogg", n.sound.toString());
        assertEquals("info", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("userInfo"));
        assertEquals("bonus", shadowOf(shown.getNotification(2).contentIntent).getSavedIntent().getStringExtra("userInfo"));
    }

    @Test
    public void clearAllCancelsAlarmsAndNotificationsAndRestartsIds() {
        add(0);
        add(60);
        broadcast(next().getSavedIntent());
        clearAll();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shown.size());
        add(0);
        // After clearAll the id counter starts over, so the next alarm gets request code 1 again.
        assertEquals(1, next().getRequestCode());
    }

    /** The alarm fires after a restart; load() brings its lone id ("[1]") back for clearAll. */
    @Test
    public void loadAfterRestartLetsClearAllCancel() throws Exception {
        add(0);
        Intent fired = next().getSavedIntent();
        restart();
        broadcast(fired);
        load();
        add(0);
        // The restored counter continues from the stored value, so the next id is 2 rather than 1.
        assertEquals(2, next().getRequestCode());
        clearAll();
        // clearAll can cancel the shown notification only because load() put its id back in
        // memory.
        assertEquals(0, shown.size());
    }

    @Test
    public void bootReschedulesStoredAlarms() throws Exception {
        add(0);
        broadcast(next().getSavedIntent());
        add(60);
        restart();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The one-shot alarm had already fired, so a boot reschedules just the repeating one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(60000, alarms.getNextScheduledAlarm().getIntervalMs());
    }
}
