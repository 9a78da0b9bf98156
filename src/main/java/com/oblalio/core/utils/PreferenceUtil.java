/*
 * Reads and writes booleans in one private preferences file; writes apply asynchronously, and a
 * key never written reads back as false.
 */
package com.oblalio.core.utils;

import android.content.Context;

public class PreferenceUtil {
    private static final String NAME = "union_sdk";

    public static void putBoolean(Context ctx, String key, boolean value) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
