// Engine stand-in: the native side of XGenEngineStarter, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.XGenEngineStarter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(XGenEngineStarter.class)
public class ShadowXGenEngineStarter extends ShadowActivity {
    @Implementation
    protected static void nativeSurfaceCreated() {
        Engine.call("XGenEngineStarter.nativeSurfaceCreated");
    }

    @Implementation
    protected static void nativeSurfaceChanged(int width, int height) {
        Engine.call("XGenEngineStarter.nativeSurfaceChanged", width, height);
    }

    @Implementation
    protected static void nativeDrawFrame() {
        Engine.call("XGenEngineStarter.nativeDrawFrame");
    }

    /**
     * The stand-in handles no key, so Android treats each one as it would by default.
     */
    @Implementation
    protected static boolean nativeKey(int keyCode, int action) {
        Engine.call("XGenEngineStarter.nativeKey", keyCode, action);
        return false;
    }
}
