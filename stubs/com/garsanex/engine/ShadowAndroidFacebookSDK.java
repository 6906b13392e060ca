// Engine stand-in: the native side of AndroidFacebookSDK, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidFacebookSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidFacebookSDK.class)
public class ShadowAndroidFacebookSDK {
    @Implementation
    protected static void onSessionStateChanged(String sessionState, String exceptionMsg) {
        Engine.call("AndroidFacebookSDK.onSessionStateChanged", sessionState, exceptionMsg);
    }

    @Implementation
    protected static void onRequestCompleted(String jsonResult, String exceptionMsg, int errorCode, long callbackAddr) {
        Engine.call("AndroidFacebookSDK.onRequestCompleted", jsonResult, exceptionMsg, errorCode, callbackAddr);
    }

    @Implementation
    protected static void freeDialogModallyNativeHandler(long handle) {
        Engine.call("AndroidFacebookSDK.freeDialogModallyNativeHandler", handle);
    }

    @Implementation
    protected static void onDialogModallyCompleted(long handle, String resultJSON) {
        Engine.call("AndroidFacebookSDK.onDialogModallyCompleted", handle, resultJSON);
    }
}
