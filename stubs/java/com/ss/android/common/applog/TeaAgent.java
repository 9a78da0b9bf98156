// Stand-in for the analytics library's TeaAgent: keeps the config it was started with.
package com.ss.android.common.applog;

public class TeaAgent {
    private static volatile TeaConfig config;

    public static void init(TeaConfig c) { config = c; }
    public static TeaConfig getConfig() { return config; }
}
