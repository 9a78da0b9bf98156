/*
 * Gates every SDK log line on one static switch that starts on; messages share one tag, and a null
 * message logs as "null".
 */
package com.oblalio.core.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "UnionSDK";
    private static boolean enable = true;

    public static void enableLog() {
        enable = true;
    }

    public static void disableLog() {
        enable = false;
    }

    public static void d(String msg) {
        if (enable) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (enable) Log.e(TAG, String.valueOf(msg));
    }
}
