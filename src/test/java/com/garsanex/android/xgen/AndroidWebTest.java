/*
 * Tests the engine's web dialog and link opening, checking dialog placement, page-load handling,
 * token and cancel callbacks back to the engine, and the intents started for links. show() asks
 * AndroidWeb for a URL dialog and idles the main looper so the posted dialog exists before it is
 * fetched. webView() digs the WebView out of the dialog's content. Tests then call the WebView's
 * client directly to simulate page loads, errors and link clicks. engineGot checks what reached
 * the engine.
 */
package com.garsanex.android.xgen;

import static com.garsanex.android.xgen.XGenEngineStarterTest.engineGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The web dialog and the links the engine opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidWebTest {
    private ActivityController<XGenEngineStarter> controller;
    private Application app;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private Dialog show(boolean withActiveDialog, int width) {
        // The arguments are the start URL, the target URL that ends the flow, the x and y
        // position, the width and a height of 300, the active-dialog flag, and the HTML shown on a
        // load error.
        AndroidWeb.showWebViewUrl("https://example.com/login", "https://example.com/done", 10, 20, width, 300, withActiveDialog, "<p>offline</p>");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static WebView webView(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The WebView sits inside a wrapper ViewGroup that is the first child of the dialog
        // content, so both steps take child 0.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void targetPageClosesTheDialogAndSendsTheToken() {
        Dialog dialog = show(false, 400);
        WebView view = webView(dialog);
        assertEquals("https://example.com/login", shadowOf(view).getLastLoadedUrl());
        WindowManager.LayoutParams place = dialog.getWindow().getAttributes();
        assertEquals(10, place.x);
        assertEquals(400, place.width);
        WebViewClient client = shadowOf(view).getWebViewClient();

        client.onPageStarted(view, "https://example.com/step2", null);
        // A page outside the target URL leaves the dialog open.
        assertTrue(dialog.isShowing());
        client.onPageStarted(view, "https://example.com/done?token=42", null);
        // A page starting with the target URL closes the dialog and sends the full URL, query
        // included, to the engine.
        assertFalse(dialog.isShowing());
        assertTrue(engineGot("AndroidWeb.onTokenCallback(https://example.com/done?token=42)"));
        client.onPageStarted(view, "https://example.com/done?token=43", null);
        // A later target page still reaches the engine even though the dialog is already closed.
        assertTrue(engineGot("AndroidWeb.onTokenCallback(https://example.com/done?token=43)"));
    }

    @Test
    public void fixedDialogIsImmersiveAndHandsKeysToTheEngine() {
        Dialog dialog = show(false, 0);
        // A requested width of 0 gives this dialog a width of 280.
        assertEquals(280, dialog.getWindow().getAttributes().width);
        assertTrue((dialog.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A dialog without the active flag can't be cancelled; back goes to the engine as key 4
        // (KEYCODE_BACK) with 0, and the dialog stays up.
        assertTrue(engineGot("XGenEngineStarter.nativeKey(4, 0)"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void activeDialogReportsACancel() {
        Dialog dialog = show(true, 400);
        dialog.cancel();
        // With the active flag set, cancelling reports the fixed error string in place of a token.
        assertTrue(engineGot("AndroidWeb.onTokenCallback(error:user cancelled)"));
    }

    @Test
    public void loadErrorShowsTheErrorPageAndMarketLinksOpenTheStore() {
        WebView view = webView(show(true, 400));
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedError(view, -2, "host lookup", "https://example.com/login");
        // A load error replaces the page with the offline HTML that was passed to showWebViewUrl.
        assertEquals("<p>offline</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        // A market: link is not loaded in the WebView but started as an ACTION_VIEW intent with
        // the same URI.
        client.shouldOverrideUrlLoading(view, "market://details?id=com.example");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example", store.getDataString());
    }

    @Test
    public void htmlDialogResizesAndGoesAway() {
        AndroidWeb.showWebViewHtml("<b>news</b>", 0, 0, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("<b>news</b>", shadowOf(webView(dialog)).getLastLoadDataWithBaseURL().data);
        AndroidWeb.resizeWebView(5, 6, 300, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, dialog.getWindow().getAttributes().width);
        assertTrue(dialog.isShowing());
        AndroidWeb.removeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // as the engine calls, from its own thread
        CompletableFuture.runAsync(() -> { AndroidWeb.resizeWebView(5, 6, 300, 150); AndroidWeb.removeWebView(); }).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksOpenInTheBrowserOrTheFacebookApp() {
        AndroidWeb.openUrl("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
        AndroidWeb.openFacebookPage("1234");
        // Without the app's package installed, the page opens as a web URL.
        assertEquals("https://www.facebook.com/1234", shadowOf(app).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        AndroidWeb.openFacebookPage("1234");
        assertEquals("fb://page/1234", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
