package com.garsanex.android.xgen;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Android's part for XGenEngineStarter (create, resume, pause, save state,
 * destroy) and prints what happened, with everything the engine and SDK stand-ins logged.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        System.out.println("== create, start, resume");
        ActivityController<XGenEngineStarter> controller = Robolectric.buildActivity(XGenEngineStarter.class).setup();
        View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("content view: " + content.getClass().getSimpleName()
                + ", GL view: " + (content instanceof GLSurfaceView)
                + ", held by Funzay: " + (content == AndroidFunzayManager.getGLView())
                + ", running activity: " + (XGenEngineStarter.getActivity() == controller.get()));
        System.out.println("== pause, save state");
        controller.pause().saveInstanceState(new Bundle());
        System.out.println("== stop, destroy");
        controller.stop().destroy();
        System.out.println("running activity after destroy: " + XGenEngineStarter.getActivity());
        ShadowLog.stream = null;
    }
}
