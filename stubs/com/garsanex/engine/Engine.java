// Engine stand-in: the native XGen engine is not rebuilt; each native call is written to the log.
package com.garsanex.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes each call the engine gets under the tag {@link #TAG}, as "Class.method(arg, arg)".
 */
public final class Engine {
    public static final String TAG = "XGenEngine";

    private Engine() {
    }

    public static void call(String method, Object... args) {
        List<String> texts = new ArrayList<>();
        for (Object arg : args) {
            texts.add(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        Log.i(TAG, method + "(" + String.join(", ", texts) + ")");
    }
}
