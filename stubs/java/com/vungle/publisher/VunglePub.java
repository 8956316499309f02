// Stand-in for Vungle's VunglePub (an ad service, not rebuilt here). After init an ad is playable;
// having no screen of its own, playAd starts the ad and ends it as fully viewed. Before init nothing
// is playable and playAd reports onAdUnavailable.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {

    private static final String TAG = "VunglePub";
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean initialized;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
        initialized = true;
        return true;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void addEventListeners(EventListener... eventListeners) {
        for (EventListener listener : eventListeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean isAdPlayable() {
        return initialized;
    }

    public void playAd() {
        playAd(globalAdConfig);
    }

    public void playAd(AdConfig config) {
        Log.d(TAG, "playAd " + (config.placement == null ? "" : config.placement));
        for (EventListener listener : listeners) {
            if (!initialized) {
                listener.onAdUnavailable("VunglePub is not initialized");
                continue;
            }
            listener.onAdStart();
            listener.onAdEnd(true, false);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
