// Engine stand-in: the native side of AndroidDev2devManager, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidDev2devManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidDev2devManager.class)
public class ShadowAndroidDev2devManager {
    @Implementation
    protected static void runCallback() {
        Engine.call("AndroidDev2devManager.runCallback");
    }
}
