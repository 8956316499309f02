/*
 * Starts the Cocos2d-x game activity, publishes it in the static appActivity for the ad helpers,
 * and passes its lifecycle events on to AdmobHelper and VungleHelper.
 */
package com.dorderex.TinyPushHeroes;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. The helpers that Lua calls reach the running game through appActivity.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity appActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before VungleHelper.init runs, so appActivity already names this activity during
        // that call.
        appActivity = this;
        VungleHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobHelper.onResume();
        VungleHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdmobHelper.onPause();
        VungleHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        AdmobHelper.onDestroy();
        super.onDestroy();
    }
}
