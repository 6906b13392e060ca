// Engine stand-in: the native side of AndroidWeb, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidWeb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidWeb.class)
public class ShadowAndroidWeb {
    @Implementation
    protected static void onTokenCallback(String token) {
        Engine.call("AndroidWeb.onTokenCallback", token);
    }
}
