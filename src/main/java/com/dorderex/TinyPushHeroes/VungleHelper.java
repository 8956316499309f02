/*
 * Wraps the Vungle publisher SDK: init sets up the shared VunglePub instance and its global config
 * and attaches one static event listener. show plays an ad with per-call settings, and the
 * listener reports start, reward and finish to the Lua function whose handle is stored in
 * eventListener. That handle is read when each event fires, so setListener, show(int) and
 * removeListener decide where later events go. onPause and onResume pass the activity lifecycle on
 * to the SDK.
 */
package com.dorderex.TinyPushHeroes;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class VungleHelper {

    /**
     * Lua function handle for events, 0 when none is held.
     */
    static int eventListener;
    
    public VungleHelper() {
    }

    /**
     * Configures the VunglePub singleton that every other method here uses; sound on and
     * auto-rotation become the defaults for plays that do not override them.
     */
    public static void init(AppActivity gameActivity) {
        final VunglePub vunglePub = VunglePub.getInstance();
        String appId = "YOUR_VUNGLE_APP_ID";
        vunglePub.init(gameActivity,appId);
        
        //can set the AdConfig Globaly
        AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
        globalAdConfig.setSoundEnabled(true);
        globalAdConfig.setOrientation(Orientation.autoRotate);
        // vungleListener is a static final field, so it already exists when init runs.
        vunglePub.addEventListeners(vungleListener);
    }

    /**
     * Plays with the global settings from init.
     */
    private static void PlayAd() {
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.playAd();
    }

    private static void PlayAdOptions() {
        // These settings apply to this play in place of the global ones: orientation follows the
        // video, sound is off, the back button is not enabled at once, and the placement is
        // StoreFront.
        final AdConfig overrideConfig = new AdConfig();
        overrideConfig.setOrientation(Orientation.matchVideo);
        overrideConfig.setSoundEnabled(false);
        overrideConfig.setBackButtonImmediatelyEnabled(false);
        overrideConfig.setPlacement("StoreFront");
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.playAd(overrideConfig);
    }
    
    private static void PlayAdIncentivized() {
        // Marks the play as rewarded and sets the texts of the dialog shown when the user tries to
        // close before the end.
        final AdConfig overrideConfig = new AdConfig();
        overrideConfig.setIncentivized(true);
        // Use this if you wanted to set customized alert dialog when user attempts to close the incentivized ad.
        overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
        overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! Are you sure you want to close early?");
        overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
        overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
        VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.playAd(overrideConfig);
    }
    
    /**
     * Keeps the current eventListener, so events go to whichever handle is stored.
     */
    public static void show() {
        PlayAdOptions();
    }
    /**
     * Swaps in callback, releasing the previous handle, before playing.
     */
    public static void show(int callback) {
        setListener(callback);
        PlayAdOptions();
    }
    
    public static boolean isAdPlayable() {
        final VunglePub vunglePub = VunglePub.getInstance();
        return vunglePub.isAdPlayable();
    }

    private static final EventListener vungleListener = new EventListener() {
        @Override
        public void onAdStart() {
            // Events use a message field, for example {"message":"onVungleStarted"}, rather than
            // AdmobHelper's name field.
            JSONObject json = new JSONObject();
            try {
                json.put("message", "onVungleStarted");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(eventListener, json.toString());
        }
        
        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            
        }
        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // A completed view sends onVungleAdReward first and then onVungleFinished, so Lua sees
            // two calls; an incomplete view sends only onVungleFinished.
            if (wasSuccessfulView) {
                JSONObject json = new JSONObject();
                try {
                    json.put("message", "onVungleAdReward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(eventListener, json.toString());
            }
            JSONObject json = new JSONObject();
            try {
                json.put("message", "onVungleFinished");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(eventListener, json.toString());
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) { }

        // Fetch errors and playability changes are not forwarded, so Lua receives no event when no
        // ad can be loaded.
        @Override//on fetch error
        public void onAdUnavailable(String reason) {
        }
    };

    public static void setListener(int callback) {
        if(eventListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(eventListener);
        }
        eventListener = callback;
    }
    
    /**
     * Resetting the field to 0 after the release keeps a second call, or a later setListener, from
     * releasing the same handle again.
     */
    public static void removeListener() {
        if(eventListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(eventListener);
            eventListener = 0;
        }
    }

    public static void onPause() {
        final VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.onPause();
    }

    public static void onResume() {
        final VunglePub vunglePub = VunglePub.getInstance();
        vunglePub.onResume();
    }
}
