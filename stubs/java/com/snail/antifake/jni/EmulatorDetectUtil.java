// Stand-in for the emulator-check library's EmulatorDetectUtil: plain Build checks.
package com.snail.antifake.jni;

import android.os.Build;

public class EmulatorDetectUtil {
    public static boolean isEmulator() {
        String h = String.valueOf(Build.HARDWARE);
        return h.contains("goldfish") || h.contains("ranchu") || String.valueOf(Build.PRODUCT).startsWith("sdk");
    }
}
