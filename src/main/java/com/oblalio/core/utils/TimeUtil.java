package com.oblalio.core.utils;

public class TimeUtil {
    /** Seconds since the epoch, as text. */
    public static String unixTimeString() {
        // Integer division drops the milliseconds: 12999 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
