/*
 * Shows AdMob banner, interstitial and rewarded video ads and reports their events to Lua
 * functions through Cocos2dxLuaJavaBridge. Each show method stores a Lua callback handle in a
 * static field, releasing the one it replaces. It then, on the UI thread, creates the ad object
 * through an init method if there is none yet and requests a new ad. The listeners built in the
 * init methods read those handle fields when an event fires and pass a JSON string naming the
 * event. Interstitials and rewarded videos are displayed as soon as they load. The lifecycle
 * methods pause, resume and destroy the banner and the video.
 */
package com.dorderex.TinyPushHeroes;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmobHelper {
    /**
     * Null whenever no banner is in the layout; showBanner tests it to choose between creating the
     * view and reusing the existing one.
     */
    static AdView mAdView = null;
    /**
     * Created once by initInterstitial and kept; each later showInterstitial only loads a new ad
     * into the same object.
     */
    static InterstitialAd mInterstitialAd = null;
    /**
     * Rewarded video object from initVedio, kept until onDestroy clears it.
     */
    static RewardedVideoAd mVideoAd = null;
    
    /**
     * Lua function handles, one per ad kind, with 0 meaning none is held. Each show method
     * releases the old handle before storing the new one, so at most one handle per kind stays
     * referenced.
     */
    static int bannerListener;
    static int interstitialListener;
    static int videoListener;
    
    public AdmobHelper() {
    }
    
    /**
     * Stores callback as the banner's Lua handle and requests a banner ad. testDevices must not be
     * null; an empty string adds no test device. When a banner already exists it is made visible
     * and a fresh ad is loaded into the same view, and adUnitID is then not used, because the unit
     * is set only when the view is created.
     */
    public static void showBanner(final String adUnitID,final String testDevices,final int callback) {
        // Releasing the earlier handle before overwriting it stops the Lua side from keeping a
        // function that can no longer be reached from here.
        if(bannerListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(bannerListener);
        }
        bannerListener = callback;
        // Ad views are created and loaded on the UI thread, while the handle above is stored on
        // the calling thread.
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView == null) {
                    // initBanner posts its work with runOnUiThread, but this code already runs on
                    // the UI thread, so that work runs at once and mAdView is set before loadAd
                    // below.
                    initBanner(adUnitID);
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                }
                
                AdRequest.Builder adRequest = new AdRequest.Builder();
                if(testDevices.length() != 0) {
                    adRequest.addTestDevice(testDevices);
                }
                // The banner's listener reports onAdLoaded or onAdFailedToLoad for this request to
                // bannerListener.
                mAdView.loadAd(adRequest.build());
            }
        });
    }
    /**
     * Destroys the banner rather than only hiding it, and takes it out of the layout. Because
     * mAdView becomes null, the next showBanner builds a new view and adds it to the layout again,
     * and the lifecycle methods skip it meanwhile. With no banner shown, it does nothing.
     */
    public static void hideBanner(){
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView == null) {
                    return;
                }
                mAdView.clearAnimation();
                mAdView.setVisibility(View.GONE);
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                mAdView.destroy();
                mAdView = null;
            }
        });

    }
    /**
     * Stores callback as the interstitial's Lua handle and loads a new interstitial, which the
     * listener shows full screen as soon as it has loaded, so one call both fetches and displays.
     * The unit id comes from the first call only, since the object is created once.
     */
    public static void showInterstitial(final String adUnitID,final String testDevices,final int callback) {
        if(interstitialListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(interstitialListener);
        }
        interstitialListener = callback;
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd == null) {
                    // Runs at once on this UI thread, so mInterstitialAd is ready for loadAd
                    // below.
                    initInterstitial(adUnitID);
                }
                
                AdRequest.Builder adRequest = new AdRequest.Builder();
                if(testDevices.length() != 0) {
                    adRequest.addTestDevice(testDevices);
                }
                mInterstitialAd.loadAd(adRequest.build());
            }
        });
    }
    
    /**
     * Stores callback as the video's Lua handle and loads a rewarded video under adUnitID, which
     * the listener plays once it has loaded. userID is applied only when the video object is
     * created, on the first call or the first after onDestroy, whereas the unit id goes with every
     * load.
     */
    public static void showVideoAd(final String adUnitID,final String testDevices,final String userID,final int callback) {
        if(videoListener != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(videoListener);
        }
        videoListener = callback;
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mVideoAd == null) {
                    // As with the banner, the nested runOnUiThread runs immediately here, so
                    // mVideoAd exists before loadAd.
                    initVedio(userID);
                }
                AdRequest.Builder adRequest = new AdRequest.Builder();
                if(testDevices.length() != 0) {
                    adRequest.addTestDevice(testDevices);
                }
                mVideoAd.loadAd(adUnitID,adRequest.build());
            }
        });
    }
    
    /**
     * Creates the banner view with a smart banner size and places it at the top, centred
     * horizontally, over the activity's content. It also sets a listener that forwards five
     * AdListener events to bannerListener.
     */
    public static void initBanner(final String adUnitID) {
        System.out.println("初始化横幅广告~~~");
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView = new AdView(AppActivity.appActivity);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(adUnitID);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = 0;
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // addContentView adds the view on top of the current content rather than replacing
                // it, and each call adds another view; showBanner calls this only when mAdView is
                // null, which keeps a single banner in the layout.
                AppActivity.appActivity.addContentView(mAdView,params);
                mAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();
                        // Every event sends a JSON object holding only a name field, for example
                        // {"name":"onAdClosed"}; if put throws, the trace is printed and an empty
                        // object is sent.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdClosed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // bannerListener is read when the event fires, not when the listener is
                        // made, so a later showBanner redirects this view's events to its new
                        // callback.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(bannerListener,json.toString());
                    }
                    
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The error code is not put into the JSON; Lua learns only that loading
                        // failed.
                        super.onAdFailedToLoad(errorCode);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdFailedToLoad");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(bannerListener,json.toString());
                    }
                    
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdLeftApplication");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(bannerListener,json.toString());
                    }
                    
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdOpened");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(bannerListener,json.toString());
                    }
                    
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdLoaded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(bannerListener,json.toString());
                    }
                });
            }
        });

    }
    
    /**
     * Creates the interstitial with its unit id and a listener that forwards five events to
     * interstitialListener, in the same JSON shape as the banner.
     */
    public static void initInterstitial(final String adUnitID){
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd = new InterstitialAd(AppActivity.appActivity);
                mInterstitialAd.setAdUnitId(adUnitID);
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdClosed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(interstitialListener,json.toString());
                    }
                    
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdFailedToLoad");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(interstitialListener,json.toString());
                    }
                    
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdLeftApplication");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(interstitialListener,json.toString());
                    }
                    
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdOpened");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(interstitialListener,json.toString());
                    }
                    
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Showing here turns each successful load into an immediate display, and
                        // show is called only while isLoaded reports a ready ad. Lua receives
                        // onAdLoaded after show has been called.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onAdLoaded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(interstitialListener,json.toString());
                    }
                });
            }
        });
    }
    
    /**
     * Gets the rewarded video object and attaches a listener that forwards each event to
     * videoListener.
     */
    public static void initVedio(final String userID){
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoAd = MobileAds.getRewardedVideoAdInstance(AppActivity.appActivity);
                // The user id stays on this object for later loads; showVideoAd does not set it
                // again while the object exists.
                mVideoAd.setUserId(userID);
                final RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener(){
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // As with the interstitial, a finished load is played at once, and Lua
                        // then gets onRewardedVideoAdLoaded.
                        if (mVideoAd.isLoaded()) {
                            mVideoAd.show();
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewardedVideoAdLoaded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
         
                    @Override
                    public void onRewardedVideoAdOpened() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewardedVideoAdOpened");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
         
                    @Override
                    public void onRewardedVideoStarted() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewardedVideoStarted");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
         
                    @Override
                    public void onRewardedVideoAdClosed() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewardedVideoAdClosed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
         
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // The reward's type and amount are not forwarded; Lua receives only the
                        // event name.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewarded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
         
                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewardedVideoAdLeftApplication");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
         
                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        // The error code i is dropped, as in the other failure handlers.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name","onRewardedVideoAdFailedToLoad");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(videoListener,json.toString());
                    }
                };
                // The listener is attached inside the same UI-thread task that created the object,
                // so it is in place before showVideoAd's loadAd runs.
                mVideoAd.setRewardedVideoAdListener(videoAdListener);
            }
        });
    }

    /**
     * Resumes the banner and the rewarded video, skipping each one that is null because it was
     * never created or was hidden or destroyed. The interstitial gets no resume call here.
     */
    public static void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        if (mVideoAd != null) {
            mVideoAd.resume();
        }
    }
    
    /**
     * Pauses the same two objects, under the same null checks.
     */
    public static void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (mVideoAd != null) {
            mVideoAd.pause();
        }
    }
    
    /**
     * Destroys the banner and video ad if they exist and clears their fields, so that the next
     * showBanner or showVideoAd builds them again for the new activity.
     */
    public static void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        if (mVideoAd != null) {
            mVideoAd.destroy();
            mVideoAd = null;
        }
    }
    
}
