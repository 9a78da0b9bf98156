/*
 * One shared helper that turns a request into an HTTP POST. send builds the form from app_id, time
 * and the caller's pairs and signs it through ServiceInfo. post runs each request on a new thread.
 * request writes the URL-encoded body and reads the whole reply as UTF-8 text. The reply must be a
 * JSON object with an integer code, and Gson parses its data into the caller's type.
 */
package com.oblalio.core.httpServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblalio.core.common.bean.InitInfoBean;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.ServiceInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a signed form to the server URL plus the action, on a worker thread, and calls back on
 * that thread: onSuccess with the reply's data when its code is 0, else onFailure with its msg.
 */
public class AccountHttpHelper {
    private static final AccountHttpHelper INSTANCE = new AccountHttpHelper();
    private final Gson gson = new Gson();

    public static AccountHttpHelper getInstance() {
        return INSTANCE;
    }

    public void activate(Map<String, Object> dataMap, UnionCallBack<InitInfoBean> callBack) {
        // The active call posts dataMap as given; no app_id, time or sign is added here.
        post("active", dataMap, InitInfoBean.class, callBack);
    }

    /** Sends the key-value pairs with app_id and time, signed. */
    public <T> void send(String action, Class<T> type, UnionCallBack<T> callBack, String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", SdkInfo.getInstance().getAppId());
        map.put("time", TimeUtil.unixTimeString());
        // keyValues alternate key and value, so their count must be even. For example ("uid", "7",
        // "token", null) gives uid=7 and token="", since a null value is sent empty.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        post(action, ServiceInfo.putSignAndExtraData(map), type, callBack);
    }

    private <T> void post(final String action, final Map<String, Object> dataMap, final Class<T> type, final UnionCallBack<T> callBack) {
        new Thread(() -> {
            JsonObject reply;
            try {
                reply = gson.fromJson(request(action, dataMap), JsonObject.class);
            } catch (Exception e) {
                LogUtil.e(action + " " + e);
                callBack.onFailure("网络异常，请稍后再试");
                return;
            }
            if (reply.get("code").getAsInt() != 0) {
                callBack.onFailure(reply.get("msg").getAsString());
            } else {
                callBack.onSuccess(gson.fromJson(reply.get("data"), type));
            }
        }).start();
    }

    private String request(String action, Map<String, Object> dataMap) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : dataMap.entrySet()) {
            // Each value is URL-encoded as UTF-8 and keys are written as they are. The pairs go in
            // the map's order, which for a signed map is the sorted TreeMap order.
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(SdkInfo.getInstance().getServerUrl() + action).openConnection();
        // 10 s to connect and 10 s between reads, so a dead server fails the request instead of
        // blocking the worker indefinitely.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole body is collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte chunks still decodes whole.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs even when reading throws.
            conn.disconnect();
        }
    }
}
