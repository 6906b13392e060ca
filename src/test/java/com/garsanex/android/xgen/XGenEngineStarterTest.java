/*
 * Checks XGenEngineStarter under Robolectric. After setup its content view is expected to be a
 * GLSurfaceView also held by AndroidFunzayManager, and the static getActivity gives the activity
 * until destroy clears it. A key press is expected to reach the engine as a logged native call.
 * Other tests also use the logs and engineGot helpers.
 */
package com.garsanex.android.xgen;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XGenEngineStarterTest {

    /** Lets the main looper run what is posted, then reads what was logged under the tag. */
    public static List<String> logs(String tag) {
        // Idles the main looper first, so entries from posted work are in the log before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static boolean engineGot(String call) {
        return logs("XGenEngine").contains(call);
    }

    @Test
    public void startsWithTheGlViewHandedToFunzayAndForgetsItselfOnDestroy() {
        ActivityController<XGenEngineStarter> controller = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        XGenEngineStarter activity = controller.get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof GLSurfaceView);
        assertSame(content, AndroidFunzayManager.getGLView());
        assertSame(activity, XGenEngineStarter.getActivity());

        controller.pause().stop().destroy();
        assertNull(XGenEngineStarter.getActivity());
    }

    @Test
    public void keysReachTheEngine() {
        ActivityController<XGenEngineStarter> controller = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        // Drops what setup logged, so the search sees only the key press.
        ShadowLog.clear();
        controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // 24 is KEYCODE_VOLUME_UP and 0 is ACTION_DOWN, the values passed in the event above.
        assertTrue(engineGot("XGenEngineStarter.nativeKey(24, 0)"));
        controller.pause().stop().destroy();
    }
}
