// Engine stand-in: the native side of AndroidSystemService, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidSystemService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidSystemService.class)
public class ShadowAndroidSystemService {
    @Implementation
    protected static void onMessageCallBack(boolean ok, long nativeHandle) {
        Engine.call("AndroidSystemService.onMessageCallBack", ok, nativeHandle);
    }
}
