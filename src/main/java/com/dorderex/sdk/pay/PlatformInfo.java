package com.dorderex.sdk.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app sets for each pay platform; read where the platform app gives nothing.
 */
public class PlatformInfo {

    private final Map<DorderexPay.PayPlatform, Map<String, Object>> infos = new HashMap<>();

    /**
     * The game id and channel of the DORDEREX platform.
     */
    public PlatformInfo setDorderexInfo(int gameId, String channelId) {
        Map<String, Object> info = new HashMap<>();
        info.put("gameId", gameId);
        info.put("channelId", channelId);
        infos.put(DorderexPay.PayPlatform.DORDEREX, info);
        return this;
    }

    public IPlatformInfo getPlatformInfo(DorderexPay.PayPlatform platform) {
        final Map<String, Object> info = infos.get(platform);
        return new IPlatformInfo() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(String key, T defaultValue) {
                Object value = info == null ? null : info.get(key);
                return value == null ? defaultValue : (T) value;
            }
        };
    }

    public interface IPlatformInfo {
        <T> T get(String key, T defaultValue);
    }
}
