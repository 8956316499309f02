/*
 * Robolectric tests that drive AdmobHelper and VungleHelper through the calls the Lua side makes,
 * and check in order the messages the game receives. Each test clears the helpers' static ads and
 * listener ids and starts a fresh AppActivity. luaCalls runs the main looper before it collects
 * the messages logged under the Lua bridge tag, so queued ad callbacks are delivered before they
 * are read.
 */
package com.dorderex.TinyPushHeroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ads as Lua calls them, on the main thread of a started game.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private ActivityController<AppActivity> game;
    private AppActivity activity;

    @Before
    public void startGame() {
        // the helpers keep their ads in statics, as in a game that runs once
        AdmobHelper.mAdView = null;
        AdmobHelper.mInterstitialAd = null;
        // Without this reset, ids left from an earlier test could show up as an extra "release"
        // entry when the first listener is replaced.
        AdmobHelper.bannerListener = AdmobHelper.interstitialListener = AdmobHelper.videoListener = 0;
        VungleHelper.eventListener = 0;
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
    }

    /** What the Lua side got, in order. */
    static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        // Idling the main looper runs posted ad work and callbacks first; clearing the log
        // afterwards makes each call return only the new messages.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void bannerIsPinnedTopCentreLoadedHiddenAndRebuilt() {
        // hiding with no banner shown does nothing
        AdmobHelper.hideBanner();
        // The arguments are the ad unit, a device string ("" or "test-device" here) and the Lua
        // listener id.
        AdmobHelper.showBanner("banner-unit", "", 7);
        AdView banner = AdmobHelper.mAdView;
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("call 7 {\"name\":\"onAdLoaded\"}"), luaCalls());

        // A second show reuses the same AdView but swaps the listener: the old id 7 is released
        // before 8 gets the load event.
        AdmobHelper.showBanner("banner-unit", "test-device", 8);
        assertSame(banner, AdmobHelper.mAdView);
        assertEquals(Arrays.asList("release 7", "call 8 {\"name\":\"onAdLoaded\"}"), luaCalls());

        AdmobHelper.hideBanner();
        // Hiding twice is harmless; once the looper runs, the helper holds no banner and the old
        // view is left GONE.
        AdmobHelper.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdmobHelper.mAdView);
        assertEquals(View.GONE, banner.getVisibility());

        // After a hide a new AdView is built, and id 8 is released and registered again even
        // though the number is the same.
        AdmobHelper.showBanner("banner-unit", "", 8);
        assertNotSame(banner, AdmobHelper.mAdView);
        assertEquals(Arrays.asList("release 8", "call 8 {\"name\":\"onAdLoaded\"}"), luaCalls());
    }

    @Test
    public void interstitialShowsOnLoad() {
        // The interstitial is shown as soon as it loads, so load, open and close all arrive in one
        // idle.
        AdmobHelper.showInterstitial("interstitial-unit", "", 11);
        assertEquals(Arrays.asList("call 11 {\"name\":\"onAdLoaded\"}", "call 11 {\"name\":\"onAdOpened\"}",
                "call 11 {\"name\":\"onAdClosed\"}"), luaCalls());
    }

    @Test
    public void interstitialWithoutAdUnitFailsToLoad() {
        AdmobHelper.showInterstitial("", "", 12);
        assertEquals(Arrays.asList("call 12 {\"name\":\"onAdFailedToLoad\"}"), luaCalls());
    }

    @Test
    public void rewardedVideoPlaysOnLoadAndRewards() {
        AdmobHelper.showVideoAd("video-unit", "test-device", "player-1", 21);
        assertEquals(Arrays.asList("call 21 {\"name\":\"onRewardedVideoAdLoaded\"}",
                "call 21 {\"name\":\"onRewardedVideoAdOpened\"}", "call 21 {\"name\":\"onRewardedVideoStarted\"}",
                "call 21 {\"name\":\"onRewarded\"}", "call 21 {\"name\":\"onRewardedVideoAdClosed\"}"), luaCalls());

        // The earlier video listener 21 is released first; then the empty unit fails to load for
        // 22.
        AdmobHelper.showVideoAd("", "", "player-1", 22);
        assertEquals(Arrays.asList("release 21", "call 22 {\"name\":\"onRewardedVideoAdFailedToLoad\"}"), luaCalls());
    }

    @Test
    public void relaunchedGameShowsBannerAndVideoAgain() {
        AdmobHelper.showBanner("banner-unit", "", 41);
        AdmobHelper.showVideoAd("video-unit", "", "player-1", 42);
        luaCalls();
        // Destroying the game and building a new activity checks that the static ads attach to the
        // new content view and not to the destroyed one.
        game.pause().stop().destroy();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        AdmobHelper.showBanner("banner-unit", "", 43);
        assertSame(activity.findViewById(android.R.id.content), AdmobHelper.mAdView.getParent());
        AdmobHelper.showVideoAd("video-unit", "", "player-1", 44);
        // The release entries for 41 and 42 show that the listeners outlive the relaunch until
        // they are replaced.
        assertEquals(Arrays.asList("release 41", "call 43 {\"name\":\"onAdLoaded\"}", "release 42",
                "call 44 {\"name\":\"onRewardedVideoAdLoaded\"}", "call 44 {\"name\":\"onRewardedVideoAdOpened\"}",
                "call 44 {\"name\":\"onRewardedVideoStarted\"}", "call 44 {\"name\":\"onRewarded\"}",
                "call 44 {\"name\":\"onRewardedVideoAdClosed\"}"), luaCalls());
    }

    @Test
    public void vungleAdRewardsAFullViewAndListenerIsReleased() {
        // show(id) sets the listener and shows the ad in one call; Vungle events carry a "message"
        // key where AdMob events carry "name".
        VungleHelper.show(31);
        assertEquals(Arrays.asList("call 31 {\"message\":\"onVungleStarted\"}",
                "call 31 {\"message\":\"onVungleAdReward\"}", "call 31 {\"message\":\"onVungleFinished\"}"), luaCalls());

        VungleHelper.setListener(32);
        VungleHelper.show();
        VungleHelper.removeListener();
        VungleHelper.removeListener();
        List<String> calls = luaCalls();
        // Of the five entries, the first releases 31 when 32 is set, the last releases 32, and the
        // three ad events lie between; the repeated removeListener adds nothing.
        assertEquals(Arrays.asList("release 31", "release 32"), Arrays.asList(calls.get(0), calls.get(4)));
        assertEquals(5, calls.size());
    }
}
