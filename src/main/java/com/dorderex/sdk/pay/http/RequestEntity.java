package com.dorderex.sdk.pay.http;

import android.content.Context;

import com.dorderex.sdk.common.UniversalTools;
import com.dorderex.sdk.pay.util.Key;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: its url, an {@link HttpMethod} code and its params.
 */
public class RequestEntity {
    private String url;
    private int method;
    private Map<String, Object> params;

    public RequestEntity(String url, int method, Map<String, Object> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public RequestEntity(String url, Map<String, Object> params) {
        this(url, HttpMethod.POST, params);
    }

    /**
     * @return a new mutable map of the params that every request to the pay server carries
     */
    public static Map<String, Object> getDefaultParams(Context context, int gameId, String channelId, int languageCode) {
        Map<String, Object> params = new HashMap<>();
        params.put(Key.URL_GID, gameId);
        params.put(Key.URL_CHANEL, channelId);
        params.put(Key.URL_LANG, languageCode);
        params.put(Key.URL_OS, Key.OS_ANDROID);
        params.put(Key.URL_IMEI, UniversalTools.getDeviceId(context));
        return params;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
