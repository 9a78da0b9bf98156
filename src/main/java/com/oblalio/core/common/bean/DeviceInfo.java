/*
 * Fills one shared DeviceInfo with the app's version code and a device id. The id is the IMEI when
 * READ_PHONE_STATE is granted and the system returns it, otherwise the Android id. The getters
 * give only defaults until init has run.
 */
package com.oblalio.core.common.bean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private int versionCode;
    private String imei;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public DeviceInfo init(Context ctx) {
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version code at 0 instead of failing init.
            versionCode = 0;
        }
        // Cleared first so that a repeated init never keeps an IMEI from an earlier call.
        imei = null;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (RuntimeException e) {
                // Newer systems refuse the IMEI to apps: the Android id stands in below.
            }
        }
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return this;
    }

    public int getVersionCode() { return versionCode; }
    public String getSystemVersion() { return Build.VERSION.RELEASE; }
    /**
     * Never null: a missing id reads as an empty string.
     */
    public String getIMEI() { return imei == null ? "" : imei; }
}
