/*
 * Checks that launching AppActivity publishes it as both AppActivity.appActivity and the Cocos2dx
 * context, and that Vungle reports an ad playable after the init in onCreate.
 */
package com.dorderex.TinyPushHeroes;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchStartsTheGameWithVungle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), AppActivity.appActivity);
        assertSame(controller.get(), AppActivity.getContext());
        assertTrue(VungleHelper.isAdPlayable());
        // Tears the activity down so that later tests start from a fresh launch.
        controller.pause().stop().destroy();
    }
}
