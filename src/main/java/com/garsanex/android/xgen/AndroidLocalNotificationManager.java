/*
 * Schedules local notifications with AlarmManager and posts them when the alarm broadcast comes
 * back to this receiver. schedule takes a new id from a counter, records it in the id list and the
 * details map, arms the alarm through scheduleWithContext, then calls save. save writes the
 * counter and the id list to SharedPreferences and the details to a save file through SaveHelpers.
 * onReceive either re-arms every saved entry after boot through rescheduleAll, or unpacks the
 * alarm's extras, posts the notification through addNotification and drops fired one-shots from
 * the saved details. All state is static, so the receiver instance and the engine-facing static
 * calls share it, and clearAll cancels everything and resets it.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidLocalNotificationManager extends BroadcastReceiver {

    /**
     * Name of the SharedPreferences file that holds the id counter and the id list.
     */
    static private final String ServicePrefs = "NotifyServicePrefs";
    /**
     * Key under which the per-id detail maps sit in the saved dictionary.
     */
    static private final String kNotificationsMap = "notifications";
    static private final String kSaveFileName = "notifications.sav";

    /**
     * Ids handed out by schedule since the last clearAll, in order; clearAll walks this list to
     * cancel alarms and posted notifications.
     */
    private static ArrayList<Integer> mActiveLocalNotifications = new ArrayList<Integer>();
    /**
     * Keyed by the ids of the list above, less the one-shots that have fired. rescheduleAll walks
     * this map, not the list.
     */
    private static HashMap<Integer, LocalNotificationInfo> mActiveLocalNotificationInfoMap = new HashMap<Integer, LocalNotificationInfo>();

    /**
     * Last id handed out; each id is used both as the PendingIntent request code and as the
     * NotificationManager id.
     */
    private static int mIntentGuid = 0;

    /**
     * Empty body, so every debug call has no effect.
     */
    private static void debug(String msg) {
    }

    /**
     * Builds and posts a notification that opens the app's launch activity with userInfo as an
     * extra; any exception is printed and swallowed.
     */
    public static void addNotification( Context context, int intentGid, String title, String body, String action, String userInfo, String sound )
    {
        try {
            Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            resultIntent.putExtra("userInfo",userInfo);
            // Using intentGid as the request code keeps each notification's PendingIntent
            // separate, and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists
            // with that code.
            PendingIntent resultPendingIntent = PendingIntent.getActivity( context, intentGid, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            int iconId = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSmallIcon(iconId)
                            .setContentIntent(resultPendingIntent);

            if (!sound.equals("")) {
                builder.setSound(Uri.parse("content://" + context.getPackageName() + ".assetprovider/" + sound));
            }

            Notification notification = builder.build();
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting again with the same intentGid replaces the notification already shown under
            // that id.
            notifyMgr.notify(intentGid, notification);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-increments, so the first id after a reset is 1; the new value is only persisted when
     * save runs.
     */
    public static int getIntentGid(){
        mIntentGuid++;
        return mIntentGuid;
    }

    /**
     * Reloads all state, then re-arms each saved entry with its original timestamp and repeat
     * interval; for a one-shot whose time has passed, AlarmManager fires straight away.
     */
    public static void rescheduleAll(Context context) {
        try {
            debug("rescheduleAll");
            loadFromContext(context);
            for (Integer key: mActiveLocalNotificationInfoMap.keySet()) {
                LocalNotificationInfo lni = mActiveLocalNotificationInfoMap.get(key);
                scheduleWithContext(context, key, lni.getTimestamp(), lni.getRepeatInterval(), lni.getTitle(), lni.getBody(), lni.getAction(), lni.getUserInfo(), lni.getSound(), lni.getBadgeNumber());
            }
            debug("rescheduleAll success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map first so that it mirrors the save file; a missing file or a missing
     * notifications entry leaves the map empty.
     */
    private static void loadInfo(Context context){
        debug("loadInfo");
        mActiveLocalNotificationInfoMap.clear();
        HashMap<String, Object> dict = SaveHelpers.readSaveDictFromPath(context, kSaveFileName);
        if (dict == null) {
            return;
        }
        // The cast expects the stored map to keep the Integer keys that saveInfo wrote.
        HashMap<Integer, Object> notificationsMap = (HashMap<Integer, Object>) dict.get(kNotificationsMap);
        if (notificationsMap == null) {
            return;
        }

        for (Integer key: notificationsMap.keySet()) {
            HashMap<String, Object> map = (HashMap<String, Object>) notificationsMap.get(key);
            LocalNotificationInfo lni = LocalNotificationInfo.load(map);
            mActiveLocalNotificationInfoMap.put(key, lni);
        }
        debug("loadInfo success");
    }
    /**
     * Restores the counter (0 if never saved), appends the stored ids to the list, then loads the
     * details from the save file.
     */
    private static void loadFromContext(Context context){
        SharedPreferences prefs = context.getSharedPreferences(ServicePrefs, Context.MODE_PRIVATE);
        mIntentGuid = prefs.getInt("mIntentGuid", 0);

        // stored as the list's toString() form, e.g. "[1, 2, 3]"; an empty list is "[]"
        String storedIds = prefs.getString("mActiveLocalNotifications", "");
        // Length above 2 skips both "" and "[]"; e.g. "[4, 7]" is trimmed to "4, 7", split on a
        // comma plus any spaces, and 4 and 7 are appended.
        if (storedIds.length() > 2 ) {
            String strArray[] = storedIds.substring(1, storedIds.length() - 1).split(",\\s*");
            for (String strId : strArray) {
                mActiveLocalNotifications.add(Integer.parseInt(strId));
            }
        }
        debug(mActiveLocalNotifications.toString() );

        loadInfo (context);
    }

    /**
     * Entry point for the engine; uses the engine's activity as the context.
     */
    public static void load(){
        try {
            Activity context = XGenEngineStarter.getActivity();
            loadFromContext(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each entry into a map through LocalNotificationInfo.save, keys it by id, and writes
     * the whole dictionary to the save file, replacing what was there.
     */
    private static void saveInfo(Context context){
        debug("saveInfo");
        HashMap<Integer, Object> notificationsMap = new HashMap<Integer, Object>();
        for (Integer key: mActiveLocalNotificationInfoMap.keySet()) {
            LocalNotificationInfo lni = mActiveLocalNotificationInfoMap.get(key);
            HashMap<String, Object> map = lni.save();
            notificationsMap.put(key, map);
        }

        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put(kNotificationsMap, notificationsMap);
        SaveHelpers.saveDictToPath(context, dict, kSaveFileName);
        debug("saveInfo success");
    }

    /**
     * apply commits the preferences asynchronously; the details file is written afterwards by
     * saveInfo.
     */
    public static void save() {
        try {
            debug("NotificationService save()" + mActiveLocalNotifications.toString() );
            Activity context = XGenEngineStarter.getActivity();
            SharedPreferences.Editor editor = context.getSharedPreferences(ServicePrefs, Context.MODE_PRIVATE).edit();
            editor.putInt("mIntentGuid", mIntentGuid);
            editor.putString("mActiveLocalNotifications", mActiveLocalNotifications.toString() );
            editor.apply();
            saveInfo(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each id, builds an intent with the same component and request code that
     * scheduleWithContext used. It requests a PendingIntent with each of the two flags that
     * scheduleWithContext may have used, cancels both the alarm and the PendingIntent, and removes
     * any posted notification with that id.
     */
    public static void clearAll() {
        try {
            debug("mActiveLocalNotifications clearAll");
            Activity context = XGenEngineStarter.getActivity();
            NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            for( int i = 0; i < mActiveLocalNotifications.size(); i++ )
            {
                int notiId = mActiveLocalNotifications.get(i);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, AndroidLocalNotificationManager.class);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        notiId, intent, PendingIntent.FLAG_ONE_SHOT);
                manager.cancel(pendingIntent);
                pendingIntent.cancel();
                PendingIntent pendingRepeatableIntent = PendingIntent.getBroadcast(context,
                        notiId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                manager.cancel(pendingRepeatableIntent);
                pendingRepeatableIntent.cancel();
                notificationManager.cancel(notiId);
                debug( "notification removed:"+notiId);
            }
            mActiveLocalNotifications.clear();
            mActiveLocalNotificationInfoMap.clear();
            // Resetting the counter makes the next id 1, and save persists the emptied state.
            mIntentGuid = 0;
            save();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the fields into an Object array extra whose order onReceive reads by index (0 id, 1
     * title, 2 body, 3 action, 4 userInfo, 5 sound), then arms a wall-clock wakeup alarm.
     */
    public static void scheduleWithContext (Context context, int intentGid, long timestamp, int repeatInterval, String title, String body, String action, String userInfo, String sound, int badgeNumber){
        debug( "scheduleWithContext context:"+context+" title:"+title+" body:"+body+" timestamp:"+timestamp+" repeatInterval:"+repeatInterval );
        Object[] notification = {intentGid, title, body, action, userInfo, sound, badgeNumber};
        Intent intent = new Intent(context, AndroidLocalNotificationManager.class);
        intent.putExtra("notification", notification);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // timestamp is in seconds since the epoch, e.g. 90 becomes 90000 ms.
        long triggerInMilliseconds = timestamp * 1000;
        // A repeatInterval of 0 means a single alarm; otherwise it is seconds between repeats,
        // e.g. 3600 becomes 3600000 ms, with 1000L keeping the product in long.
        if (repeatInterval == 0) {
            debug("pending single notification timestamp:"+triggerInMilliseconds );
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    intentGid, intent, PendingIntent.FLAG_ONE_SHOT);
            am.set(AlarmManager.RTC_WAKEUP, triggerInMilliseconds, pendingIntent);
        }
        else {
            debug("pending repeatable notification repeatInterval:"+repeatInterval);
            // FLAG_CANCEL_CURRENT replaces any PendingIntent with this request code, so re-arming
            // in rescheduleAll carries fresh extras.
            PendingIntent repeatPendingIntent = PendingIntent.getBroadcast(context,
                    intentGid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerInMilliseconds, repeatInterval * 1000L, repeatPendingIntent);
        }
    }

    /**
     * Order matters: take an id, record it in the list and the map, arm the alarm, then persist,
     * so that a reboot can restore the entry.
     */
    public static void schedule(long timestamp, int repeatInterval, String title, String body, String action, String userInfo, String sound, int badgeNumber)  {
        debug( "schedule");
        try {
            Activity context = XGenEngineStarter.getActivity();
            int intentGid = getIntentGid();
            mActiveLocalNotifications.add(intentGid);
            LocalNotificationInfo info = new LocalNotificationInfo(timestamp, repeatInterval, title, body, action, userInfo, sound, badgeNumber);
            mActiveLocalNotificationInfoMap.put(intentGid, info);
            scheduleWithContext( context, intentGid, timestamp, repeatInterval, title, body, action, userInfo, sound, badgeNumber );
            save();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both the boot broadcast and the alarm broadcasts created by scheduleWithContext;
     * boot re-arms everything and returns before any extras are read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) { rescheduleAll(context); return; }
        try {
            debug("onReceive");
            debug( "onReceive context:"+context );
            Bundle extras = intent.getExtras();
            // A broadcast without extras is ignored.
            if (extras == null) {
                return;
            }
            Object[] notification = (Object[]) extras.get("notification");

            int intentGid = (int) notification[0];
            String title = (String) notification[1];
            String body = (String) notification[2];
            String action = (String) notification[3];
            String userInfo = (String) notification[4];
            String sound = (String) notification[5];
            addNotification(context, intentGid, title, body, action, userInfo, sound);
            // A fired one-shot leaves the saved details, so that rescheduleAll does not show it again.
            loadInfo(context);
            LocalNotificationInfo lni = mActiveLocalNotificationInfoMap.get(intentGid);
            // Repeating entries stay saved so that a boot re-arms them.
            if (lni != null && lni.getRepeatInterval() == 0) {
                mActiveLocalNotificationInfoMap.remove(intentGid);
                saveInfo(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 }
