// Engine stand-in: the native side of AndroidPushNotificationManager, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidPushNotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(AndroidPushNotificationManager.class)
public class ShadowAndroidPushNotificationManager extends ShadowBroadcastReceiver {
    @Implementation
    protected static void onTokenCallback(String token) {
        Engine.call("AndroidPushNotificationManager.onTokenCallback", token);
    }
}
