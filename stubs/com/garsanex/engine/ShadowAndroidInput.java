// Engine stand-in: the native side of AndroidInput, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidInput.class)
public class ShadowAndroidInput {
    @Implementation
    protected static void onInputValue(int result, String value) {
        Engine.call("AndroidInput.onInputValue", result, value);
    }
}
