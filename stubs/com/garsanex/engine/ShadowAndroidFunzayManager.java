// Engine stand-in: the native side of AndroidFunzayManager, each call logged by Engine.
package com.garsanex.engine;

import com.garsanex.android.xgen.AndroidFunzayManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidFunzayManager.class)
public class ShadowAndroidFunzayManager {
    @Implementation
    protected static void onUserReward(String rewardType, int rewardAmount) {
        Engine.call("AndroidFunzayManager.onUserReward", rewardType, rewardAmount);
    }
}
