/*
 * Sends three install-referrer broadcasts to the app, the first with no referrer extra. It checks
 * that ReferalReciever keeps the first referrer given and passes each broadcast to the SDK
 * receivers, read back from their log tags. AppsFlyer and AdWords are expected to log all three,
 * MAT and GoogleAnalytics only the two with a referrer.
 */
package com.garsanex.android.xgen.referrer;

import static com.garsanex.android.xgen.XGenEngineStarterTest.logs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferalRecieverTest {
    @Test
    public void handsEachReferrerToTheSdksAndKeepsTheFirst() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("", ReferalReciever.getReferrer(app));
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        app.sendBroadcast(install);
        app.sendBroadcast(new Intent(install).putExtra("referrer", "utm_source=a"));
        app.sendBroadcast(new Intent(install).putExtra("referrer", "utm_source=b"));
        // Broadcasts are delivered from the main looper, so it must run before getReferrer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=a", ReferalReciever.getReferrer(app));
        assertEquals(List.of("install referrer null", "install referrer utm_source=a", "install referrer utm_source=b"),
                logs("AppsFlyer"));
        assertEquals(logs("AppsFlyer"), logs("AdWords"));
        assertEquals(List.of("install referrer utm_source=a", "install referrer utm_source=b"), logs("MAT"));
        assertEquals(List.of("campaign utm_source=a", "campaign utm_source=b"), logs("GoogleAnalytics"));
    }
}
