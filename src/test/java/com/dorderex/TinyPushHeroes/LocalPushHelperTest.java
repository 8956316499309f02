/*
 * Robolectric tests for LocalPushHelper's scheduled notifications and badge number, run in a
 * started AppActivity. Alarms are read back from the shadow AlarmManager and fired by sending
 * their PendingIntent. The main looper is then idled, so the receiver's notification, toast and
 * follow-up alarm are in place before the assertions run.
 */
package com.dorderex.TinyPushHeroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Local notifications and the badge as Lua calls them, in a started game.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushHelperTest {

    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private int inAnHour;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Trigger times are passed as Unix seconds; this is one hour from now, and the alarm holds
        // it times 1000 as milliseconds.
        inAnHour = (int) (System.currentTimeMillis() / 1000) + 3600;
    }

    private static void deliver(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Idling lets the broadcast sent by send() run its receiver on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneShotAlarmPostsNotificationThatOpensTheGame() throws Exception {
        // Both registrations use key 5, and only the later one is left to fire, so a key replaces
        // its earlier alarm.
        LocalPushHelper.registerLocalNotification(5, inAnHour - 60, "Earlier", "old-gift");
        LocalPushHelper.registerLocalNotification(5, inAnHour, "Come back", "daily-gift");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(inAnHour * 1000L, alarm.triggerAtTime);
        // The alarm must be exact and must wake the device at the given time.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        deliver(alarm);
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        // The title is fixed and the text and sub text come from the third and fourth arguments;
        // tapping reopens AppActivity with the key in the "key" extra.
        assertEquals("TinyPushHeroes", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        assertEquals("daily-gift", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(5, tap.getIntExtra("key", 0));
        // The toast ends with the key, text and sub text run together.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("5Come backdaily-gift"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAlarmSetsTheNextOneADayOn() throws Exception {
        LocalPushHelper.registerLoopLocalNotification(6, inAnHour, "Daily", "loop");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(inAnHour * 1000L, alarm.triggerAtTime);

        // the alarm also fires when the game is not running
        AppActivity.appActivity = null;
        deliver(alarm);
        List<ShadowAlarmManager.ScheduledAlarm> next = alarms.getScheduledAlarms();
        assertEquals(1, next.size());
        long aDayOn = System.currentTimeMillis() + 86400 * 1000L;
        // The follow-up is set about a day after delivery, within a second, rather than a day
        // after the first trigger time, and it keeps key 6.
        assertTrue(Math.abs(next.get(0).triggerAtTime - aDayOn) <= 1000);
        assertEquals(6, shadowOf(next.get(0).operation).getSavedIntent().getIntExtra("key", 0));
    }

    @Test
    public void cancelRemovesOneAlarmAndCancelAllTheRest() {
        LocalPushHelper.registerLocalNotification(7, inAnHour, "a", "");
        LocalPushHelper.registerLocalNotification(8, inAnHour, "b", "");
        LocalPushHelper.registerLoopLocalNotification(9, inAnHour, "c", "");
        LocalPushHelper.cancelLocalNotificationWithKey(7);
        // Cancelling by key removes only key 7's alarm; the one-shot 8 and the daily 9 remain.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(8, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("key", 0));

        // Cancel-all also removes the repeating alarm.
        LocalPushHelper.cancelAllLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void badgeIsBroadcastAndRemembered() {
        // Before any set, the remembered number reads 0.
        assertEquals(0, LocalPushHelper.getApplicationIconBadgeNumber());
        LocalPushHelper.setApplicationIconBadgeNumber(3);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Takes the last broadcast, the one this call sent.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(activity.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        // The class is the launcher activity that BadgeUtil finds from the launch intent, which is
        // AppActivity here.
        assertEquals(AppActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(3, LocalPushHelper.getApplicationIconBadgeNumber());
    }
}
