/*
 * Tests the static AndroidSystemService calls the engine makes for language, memory, network
 * state, the installed-package check, key generation and image sharing. A game activity is set up
 * before each test and torn down after it. Package and intent state is staged through Robolectric
 * shadows, and each call's return value or started activity is then compared with the expected
 * result.
 */
package com.garsanex.android.xgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Device info, the tamper check and sharing, as the engine asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidSystemServiceTest {
    private ActivityController<XGenEngineStarter> controller;
    private Application app;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private void install(String packageName, int flags) {
        // Builds a minimal package entry whose ApplicationInfo flags decide whether it counts as a
        // system app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void reportsLanguageAndMemory() {
        // en_US is the default locale of the Robolectric runtime.
        assertEquals("en_US", AndroidSystemService.getLang());
        assertTrue(AndroidSystemService.getMemoryOwned() > 0);
        long total = AndroidSystemService.getMemoryAvailable();
        // The available memory must be positive and a whole multiple of 1024.
        assertTrue(total > 0 && total % 1024 == 0);
    }

    @Test
    public void networkStatusPrefersWifiThenMobile() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
        }
        // With no active network and both types disconnected, the status is 1.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(1, AndroidSystemService.getNetworkStatus());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // A connected mobile network alone gives 3.
        assertEquals(3, AndroidSystemService.getNetworkStatus());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Wi-Fi is checked first: with both connected the result is 2, not 3.
        assertEquals(2, AndroidSystemService.getNetworkStatus());
    }

    @Test
    public void cheatCheckFlagsUserInstalledPackagesOnly() {
        assertEquals(0, AndroidSystemService.testCheatApps());
        install("com.dimonvideo.luckypatcher", ApplicationInfo.FLAG_SYSTEM);
        install("com.bluestacks.home", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // Packages flagged as system or updated-system apps are ignored, so the mask stays 0.
        assertEquals(0, AndroidSystemService.testCheatApps());
        install("cc.cz.madkite.freedom", 0);
        install("com.bluestacks.appmart", 0);
        install("com.cih.gamecih", 0);
        // Three user-installed packages produce the combined mask 1|2|32.
        assertEquals(1 | 2 | 32, AndroidSystemService.testCheatApps());
        // The key generator produces an RSA public key.
        assertEquals("RSA", AndroidSystemService.generatePublicKey().getAlgorithm());
    }

    @Test
    public void shareStartsAChooserOnlyWhenAnAppTakesIt() {
        AndroidSystemService.shareImage("Share", "image/png", "/sdcard/shot.png", "", "Look");
        // With no activity able to handle ACTION_SEND for image/png, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo taker = new ResolveInfo();
        taker.activityInfo = new ActivityInfo();
        taker.activityInfo.packageName = "com.example.mail";
        taker.activityInfo.name = "Send";
        // Registers a handler for exactly this action and type, so the next call finds a match.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), taker);
        AndroidSystemService.shareImage("Share", "image/png", "/sdcard/shot.png", "", "Look");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file path is turned into a file: URI and attached as the stream extra.
        assertEquals("file:///sdcard/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        // An empty subject string leaves the subject extra out altogether.
        assertTrue(!send.hasExtra(Intent.EXTRA_SUBJECT));
    }
}
