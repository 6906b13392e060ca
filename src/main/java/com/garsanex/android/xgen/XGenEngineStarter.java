/*
 * A single activity that loads the native "xgen" library and hosts an OpenGL ES 2.0 GLSurfaceView,
 * whose renderer callbacks call the native surface and frame functions on the GL thread. It
 * publishes itself in a static field for code that needs the current activity. Life-cycle calls
 * are passed on to the GL view and to the other SDK bridge classes. Activity results go first to
 * PurchaseManager and reach the other bridges only when billing does not claim them. Key presses
 * go to one bridge first and then to the native engine.
 */
package com.garsanex.android.xgen;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garsanex.android.xgen.billing.PurchaseManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher activity: loads the engine, shows its GL view and forwards the activity's life
 * cycle, results and keys to the engine and the SDK bridges.
 */
public class XGenEngineStarter extends Activity {

    /**
     * Static so that other classes reach the activity through getActivity; onDestroy clears it
     * only while it still points at that instance.
     */
    private static Activity sActivity = null;
    private GLSurfaceView mGLView;

    private static native void nativeSurfaceCreated();
    private static native void nativeSurfaceChanged(int width, int height);
    private static native void nativeDrawFrame();
    private static native boolean nativeKey(int keyCode, int action);

    /**
     * The running activity; null before onCreate and after onDestroy.
     */
    public static Activity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        // Loaded before setRenderer, because setRenderer starts the GL thread, whose callbacks
        // call the native methods.
        System.loadLibrary("xgen");
        mGLView = new GLSurfaceView(this);
        // GLSurfaceView requires the client version to be set before setRenderer.
        mGLView.setEGLContextClientVersion(2);
        mGLView.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                nativeSurfaceCreated();
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                nativeSurfaceChanged(width, height);
            }

            public void onDrawFrame(GL10 gl) {
                nativeDrawFrame();
            }
        });
        setContentView(mGLView);
        AndroidFunzayManager.setGLView(mGLView);
        AndroidFacebookSDK.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        AndroidFacebookSDK.onResume();
        AndroidFunzayManager.onResume();
        AndroidGoogleAdwordsConversionTrackingManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        AndroidFacebookSDK.onPause();
        AndroidFunzayManager.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        // A result that billing consumes returns here, so super and the other bridges never see
        // it.
        if (purchaseManager != null && purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        AndroidFacebookSDK.onActivityResult(requestCode, resultCode, data);
        AndroidFunzayManager.onMainActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AndroidFacebookSDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        AndroidFacebookSDK.onDestroy();
        AndroidFunzayManager.onDestroy();
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        if (purchaseManager != null) {
            purchaseManager.onDestroy();
        }
        super.onDestroy();
        // If another instance has set sActivity since, this instance leaves that value in place.
        if (sActivity == this) {
            sActivity = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The calls short-circuit in this order: the bridge first, then the engine, and the
        // default handling only when neither takes the key.
        return AndroidFunzayManager.onKeyDown(keyCode, event) || onKey(mGLView, keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    /**
     * Hands a key from any window to the engine; true when the engine handled it.
     */
    public static boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key code and the event's action, such as ACTION_DOWN or ACTION_UP, reach the
        // engine.
        return nativeKey(keyCode, event.getAction());
    }
}
