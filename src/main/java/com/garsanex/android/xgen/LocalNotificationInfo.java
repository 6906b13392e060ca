/*
 * An immutable record of one scheduled local notification that converts to and from a HashMap
 * keyed by field name, so it can be kept in a plain map. save() boxes the long as a Long and the
 * ints as Integers, which are exactly the types load() casts back to, so a map made by save()
 * loads again.
 */
package com.garsanex.android.xgen;

import java.util.HashMap;

/**
 * The details of one scheduled local notification, as schedule() got them.
 */
public class LocalNotificationInfo {

    private final long mTimestamp;
    private final int mRepeatInterval;
    private final String mTitle;
    private final String mBody;
    private final String mAction;
    private final String mUserInfo;
    private final String mSound;
    private final int mBadgeNumber;

    public LocalNotificationInfo(long timestamp, int repeatInterval, String title, String body, String action, String userInfo, String sound, int badgeNumber) {
        mTimestamp = timestamp;
        mRepeatInterval = repeatInterval;
        mTitle = title;
        mBody = body;
        mAction = action;
        mUserInfo = userInfo;
        mSound = sound;
        mBadgeNumber = badgeNumber;
    }

    public long getTimestamp() { return mTimestamp; }
    public int getRepeatInterval() { return mRepeatInterval; }
    public String getTitle() { return mTitle; }
    public String getBody() { return mBody; }
    public String getAction() { return mAction; }
    public String getUserInfo() { return mUserInfo; }
    public String getSound() { return mSound; }
    public int getBadgeNumber() { return mBadgeNumber; }

    /**
     * Builds a fresh map on each call; string fields that are null are stored as null values.
     */
    public HashMap<String, Object> save() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("timestamp", mTimestamp);
        map.put("repeatInterval", mRepeatInterval);
        map.put("title", mTitle);
        map.put("body", mBody);
        map.put("action", mAction);
        map.put("userInfo", mUserInfo);
        map.put("sound", mSound);
        map.put("badgeNumber", mBadgeNumber);
        return map;
    }

    /**
     * Every numeric key must be present with the right boxed type: a missing "timestamp" unboxes
     * null and throws NullPointerException, and an Integer timestamp throws ClassCastException. A
     * missing string key just yields null.
     */
    public static LocalNotificationInfo load(HashMap<String, Object> map) {
        return new LocalNotificationInfo((Long) map.get("timestamp"), (Integer) map.get("repeatInterval"),
                (String) map.get("title"), (String) map.get("body"), (String) map.get("action"),
                (String) map.get("userInfo"), (String) map.get("sound"), (Integer) map.get("badgeNumber"));
    }
}
