package com.oblalio.core.common.bean;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class ServiceInfo {
    /**
     * Adds sdk_version, then sign: the lower-case hex MD5 of the k=v pairs sorted by key and
     * joined with "&amp;", followed by the app key.
     */
    public static Map<String, Object> putSignAndExtraData(Map<String, Object> dataMap) {
        // The TreeMap sorts keys in String order, which the sign needs, and copies the map so the
        // caller's map is left unchanged.
        TreeMap<String, Object> sorted = new TreeMap<>(dataMap);
        sorted.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            // For example, {app_id=7, time=100} gives "app_id=7&sdk_version=1.0.0&time=100", and
            // the app key is appended to that. Values are not encoded here.
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        sorted.put("sign", md5(sb + SdkInfo.getInstance().getAppKey()));
        return sorted;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // %032x keeps leading zeros, so the hex is always 32 characters.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
