/*
 * Shows web content in a single floating dialog that hosts a WebView, driven by static entry
 * points that post their work to the UI thread. The dialog, the WebView and the target URL prefix
 * are static fields shared by those entry points and the WebView client. showWebViewUrl stores the
 * prefix, and the client compares each started page against it; on a match it closes the dialog
 * and passes the URL to native onTokenCallback. The client opens market links outside the app and
 * can replace failed pages with supplied HTML. Other methods open URLs or a page in the Facebook
 * app through intents.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AndroidWeb 
{
    private static class AndroidWebViewClient extends WebViewClient
    {
        /**
         * HTML shown in place of a failed page; null or empty keeps the WebView's default error
         * handling.
         */
        private String mErrorHtml;

        public AndroidWebViewClient(String aErrorHtml)
        {
            mErrorHtml = aErrorHtml;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("XGEN","AndroidWebViewClient shouldOverrideUrlLoading: "+url);
            if (url != null && url.startsWith("market://"))
            {
                Activity activity = XGenEngineStarter.getActivity();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                view.loadUrl(url);
            }
            // Always true: the WebView never loads on its own, since each URL either fires an
            // intent or is loaded explicitly through loadUrl.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d("XGEN","AndroidWebViewClient onReceivedError: "+errorCode);

            if (mErrorHtml != null && mErrorHtml.length() != 0)
            {
                // The failing page's content is replaced by the error HTML, with no base URL.
                view.loadDataWithBaseURL(null, mErrorHtml, "text/html", "utf-8", null);
            }
            else
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            // The prefix test and the value sent to native both use the whole URL.
            String pageUrl = Uri.parse(url).toString();
            boolean isTargetUrl = mTargetUrl != null && mTargetUrl.length() != 0
                    && pageUrl.startsWith(mTargetUrl);

            Log.d("XGEN","AndroidWebViewClient onPageStarted: "+url+" targetUrl: "+mTargetUrl+" host: "+pageUrl+" isTargetUrl:"+isTargetUrl);

            // Reaching the target URL ends the flow: the dialog, if still open, closes and the
            // full URL goes to native code as the token.
            if (isTargetUrl)
            {
                Log.d("XGEN","WebView onTokenCallback");
                if (dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                onTokenCallback(pageUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            Log.d("XGEN","WebView onPageFinished: " + url);
        }
    }

    /**
     * A zero width or height selects a default size: the dp pair for the current orientation,
     * scaled by density and centred. On a 1080x1920 portrait display with density 2, this gives
     * 560x840 at x 260, y 540. Otherwise the given pixel values are used as they are. Any
     * exception is printed.
     */
    private static void resizeDialog(int x, int y, int width, int height)
    {
        try {
            if (dialog != null)
            {
                if (width == 0 || height == 0)
                {
                    Activity activity = XGenEngineStarter.getActivity();
                    Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
                    float density = activity.getResources().getDisplayMetrics().density;
                    float dimensions[];
                    // A display narrower than it is tall counts as portrait; a square one counts
                    // as landscape.
                    if (display.getWidth() < display.getHeight())
                        dimensions = DIMENSIONS_PORTRAIT;
                    else
                        dimensions = DIMENSIONS_LANDSCAPE;
                    width = (int) ((dimensions[0] * density) + 0.5f);
                    height = (int) ((dimensions[1] * density) + 0.5f);
                    x = (int) ((display.getWidth() - width) / 2f);
                    y = (int) ((display.getHeight() - height) / 2f);
                }

                WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();

                // Top-left gravity makes x and y offsets from the screen's top-left corner.
                layout.gravity = Gravity.LEFT | Gravity.TOP;
                layout.x = x;
                layout.y = y;
                layout.width = width;
                layout.height = height;
                dialog.getWindow().setAttributes(layout);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread. Any previous dialog is dismissed first, so only one is ever on
     * screen. mWebView is destroyed and replaced on every call.
     */
    private static void initWebView(int x, int y, int width, int height, boolean withActiveDialog, String errorHtml)
    {
        try
        {
            Activity activity = XGenEngineStarter.getActivity();
            Log.d("XGEN","WebView Create new webview, activity:"+activity);

            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            if (mWebView != null)
            {
                mWebView.destroy();
            }

            // A fresh WebView is built on every call, with JavaScript enabled and UTF-8 as its
            // default text encoding.
            mWebView = new WebView(activity);
            mWebView.setWebViewClient(new AndroidWebViewClient(errorHtml));
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            FrameLayout layout = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            layout.setLayoutParams(params);
            layout.addView(mWebView);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(layout);
            // No dimming behind the dialog, so the content underneath stays fully visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Without an active dialog, touches outside the window pass to the window behind, back
            // cannot cancel, and key events go to XGenEngineStarter.onKey along with the WebView.
            // With one, the dialog stays cancelable and cancelling reports "error:user cancelled"
            // as the token.
            if (!withActiveDialog)
            {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                dialog.setCancelable(false);
                ViewUtils.makeViewImmersive(dialog.getWindow().getDecorView());
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        return XGenEngineStarter.onKey(mWebView, keyCode, event);
                    }
                });
            }
            else
            {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        onTokenCallback("error:user cancelled");
                    }
                });
            }
            // A null background drawable leaves only the WebView's own content visible.
            dialog.getWindow().setBackgroundDrawable(null);
            // The size is applied before show() so the dialog appears at its final position.
            resizeDialog(x,y,width,height);
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean canOpenUrl(String aUrl)
    {
        // Returns true for any URL, including null.
        return true;
    }

    public static void openUrl(final String aUrl)
    {
        try {
            final Activity activity = XGenEngineStarter.getActivity();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
            // Any failure, such as no app handling the URL, is printed and swallowed.
            activity.startActivity(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared state: the dialog and WebView are touched only on the UI thread, while mTargetUrl is
     * written on the caller's thread before the post.
     */
    private static WebView mWebView = null;
    private static Dialog dialog = null;
    private static String mTargetUrl = null;

    public static void showWebViewUrl(final String url, final String targetUrl, final int x, final int y, final int width, final int height,
                                      final boolean withActiveDialog, final String errorHtml)
    {
        try
        {
            // The prefix is stored before posting, so pages started by this load are compared
            // against the new target.
            mTargetUrl = targetUrl;
            Activity activity = XGenEngineStarter.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    initWebView(x,y,width,height,withActiveDialog,errorHtml);
                    mWebView.loadUrl(url);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showWebViewHtml(final String html, final int x, final int y, final int width, final int height)
    {
        try
        {
            Activity activity = XGenEngineStarter.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    initWebView(x,y,width,height,false,"");
                    // The asset base URL lets relative references in the HTML resolve to files in
                    // the app's assets. The empty error HTML keeps the default error handling, and
                    // the dialog is always the non-cancelable kind.
                    mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void resizeWebView(final int x, final int y, final int width, final int height)
    {
        try {
            Activity activity = XGenEngineStarter.getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is hidden and shown again around the resize so the new attributes
                    // take effect. Without a dialog there is nothing to resize.
                    if (dialog != null) {
                        dialog.hide();
                        resizeDialog(x, y, width, height);
                        dialog.show();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void removeWebView()
    {
        try
        {
            Activity activity = XGenEngineStarter.getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (dialog != null) {
                        // Only the dialog is dismissed; the WebView lives on until the next
                        // initWebView destroys it.
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Native code receives either the full URL that matched the target prefix or "error:user
     * cancelled".
     */
    private static native void onTokenCallback(String aToken);

    public static void openFacebookPage(String id)
    {
        Activity activity = XGenEngineStarter.getActivity();

        try
        {
            Context context = activity.getApplicationContext();
            // getPackageInfo throws when the app is absent. That failure, or any other in this
            // block, falls through to opening the page on the web.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    String.format("fb://page/%s", id)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    String.format("https://www.facebook.com/%s", id)));
            activity.startActivity(intent);
        }
    }

    /**
     * Default dialog sizes in dp, as width and height, used when resizeDialog gets a zero
     * dimension.
     */
    final static float[] DIMENSIONS_LANDSCAPE = { 460,  260};
    final static float[] DIMENSIONS_PORTRAIT = {280, 420};
}
