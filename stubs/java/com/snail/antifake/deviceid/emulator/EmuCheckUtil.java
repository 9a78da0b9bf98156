// Stand-in for the emulator-check library's EmuCheckUtil: plain Build checks.
package com.snail.antifake.deviceid.emulator;

import android.content.Context;
import android.os.Build;

public class EmuCheckUtil {
    public static boolean mayOnEmulator(Context c) {
        String f = String.valueOf(Build.FINGERPRINT), m = String.valueOf(Build.MODEL);
        return f.startsWith("generic") || f.startsWith("unknown")
                || m.contains("Emulator") || m.contains("Android SDK built for");
    }
}
