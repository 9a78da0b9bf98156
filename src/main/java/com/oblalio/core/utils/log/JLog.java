/*
 * Logs varargs under one tag, off until init(true); Arrays.deepToString brackets them, so d("a",
 * 1) logs "[a, 1]" and nested arrays print their elements.
 */
package com.oblalio.core.utils.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Logs any objects, joined, when init(true) was called.
 */
public class JLog {
    private static final String TAG = "JLog";
    private static boolean enable;

    public static void init(boolean isEnable) {
        enable = isEnable;
    }

    public static void d(Object... msg) {
        if (enable) Log.d(TAG, Arrays.deepToString(msg));
    }

    public static void e(Object... msg) {
        if (enable) Log.e(TAG, Arrays.deepToString(msg));
    }

    public static void v(Object... msg) {
        if (enable) Log.v(TAG, Arrays.deepToString(msg));
    }
}
