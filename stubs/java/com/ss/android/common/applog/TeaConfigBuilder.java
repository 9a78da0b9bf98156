// Stand-in for the analytics library's TeaConfigBuilder.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    private final Context c;
    private String name, channel;
    private int aid;

    private TeaConfigBuilder(Context c) { this.c = c; }

    public static TeaConfigBuilder create(Context c) { return new TeaConfigBuilder(c); }
    public TeaConfigBuilder setAppName(String s) { name = s; return this; }
    public TeaConfigBuilder setChannel(String s) { channel = s; return this; }
    public TeaConfigBuilder setAid(int i) { aid = i; return this; }
    public TeaConfig createTeaConfig() { return new TeaConfig(c, name, channel, aid); }
}
