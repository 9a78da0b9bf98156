/*
 * Keeps one shared SdkInfo. init reads the app id, channel, key, server URL and debug flag from
 * the manifest meta-data. The request code reads appId, appKey and serverUrl from here, so init
 * must run before any request is sent. gameRight and jrttAid stay unset until their setters are
 * called.
 */
package com.oblalio.core.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host game's settings, read from the &lt;meta-data&gt; of its manifest, and what init learns.
 */
public class SdkInfo {
    private static final SdkInfo INSTANCE = new SdkInfo();
    private String appId;
    private String unionChannel;
    private String appKey;
    private String serverUrl;
    private boolean debugEnable;
    private String gameRight;
    private boolean jrttAid;

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public SdkInfo init(Context ctx) {
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf turns a numeric meta-data value into text, and a missing key into the
            // text "null".
            appId = String.valueOf(meta.get("UNION_APP_ID"));
            unionChannel = String.valueOf(meta.get("UNION_CHANNEL"));
            appKey = meta.getString("UNION_APP_KEY");
            serverUrl = meta.getString("UNION_SERVER_URL");
            // A missing UNION_DEBUG reads as false.
            debugEnable = meta.getBoolean("UNION_DEBUG");
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers of init have no checked exception to handle.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public String getAppId() { return appId; }
    public String getUnionChannel() { return unionChannel; }
    public String getAppKey() { return appKey; }
    public String getServerUrl() { return serverUrl; }
    public boolean isDebugEnable() { return debugEnable; }
    public String getSdkVersion() { return "1.0.0"; }
    public String getGameRight() { return gameRight; }
    public void setGameRight(String gameRight) { this.gameRight = gameRight; }
    public void setJrttAid(boolean jrttAid) { this.jrttAid = jrttAid; }
}
