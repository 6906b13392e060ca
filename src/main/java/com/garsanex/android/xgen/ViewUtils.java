package com.garsanex.android.xgen;

import android.view.View;

/**
 * Helpers for the game's windows.
 */
public class ViewUtils {

    /**
     * Hides the system bars in sticky immersive full-screen mode; they come back only for a
     * moment when the user swipes from the edge.
     */
    public static void makeViewImmersive(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
