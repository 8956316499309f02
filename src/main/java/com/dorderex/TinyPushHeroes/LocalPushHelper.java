/*
 * Schedules local notifications through AlarmManager, each identified by an integer key, and keeps
 * an app icon badge number. Each alarm sends a broadcast to PushReceiver carrying the key, the
 * text and openInfo; the loop variant also sets isLoop so the receiver arms the next day's alarm.
 * rememberKey records the key of each alarm set here in SharedPreferences, so
 * cancelAllLocalNotification can cancel them without the caller keeping track of keys. The key
 * doubles as the PendingIntent request code, so registering a key again replaces its earlier
 * alarm.
 */
package com.dorderex.TinyPushHeroes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class LocalPushHelper {
    public static int code = 0;
    /**
     * Preference names: a string set of the keys in decimal form, and the stored badge number.
     */
    private static final String KEY_KEYS = "keys";
    private static final String KEY_BADGE = "badge";
    
    public LocalPushHelper() {
    }
    
    /**
     * time is in seconds since the epoch. The key is recorded on the calling thread, while the
     * alarm itself is set on the UI thread through appActivity.
     */
    public static void registerLoopLocalNotification(final int key, final int time, final String alertBody, final String openInfo) {
        rememberKey(key, true);
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerLoopLocalNotification(AppActivity.appActivity, key, time, alertBody, openInfo);
            }
        });
    }

    /**
     * Sets the daily alarm through the given context. PushReceiver sets the next day's alarm
     * here, also when the app is not running and there is no appActivity.
     */
    static void registerLoopLocalNotification(Context context, int key, int time, String alertBody, String openInfo) {
        // 调用系统的闹铃系统
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 定义两个干活的兄弟
        // 1.Intent
        // 2.PendingIntent
        
        // 定义要执行的任务
        Calendar c = Calendar.getInstance();
        // 1000l is a long, so time is widened before multiplying: time = 1,700,000,000 gives
        // 1,700,000,000,000 ms, which int arithmetic would overflow.
        c.setTimeInMillis(time * 1000l);
        System.out.println("###1:" + c.getTime().toString());
        System.out.println("###time:" +  c.getTimeInMillis() + "  time2:" + time + "systime:" + System.currentTimeMillis());
        Intent intent = new Intent(context, PushReceiver.class);
        intent.putExtra("key", key);
        intent.putExtra("alertBody", alertBody);
        intent.putExtra("openInfo", openInfo);
        intent.putExtra("isLoop", true);
        // key is the request code, so registering or cancelling the same key targets the
        // same pending intent. Extras do not count when intents are matched, so
        // FLAG_UPDATE_CURRENT puts the new text and openInfo into the existing one.
        PendingIntent pi = PendingIntent.getBroadcast(context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 执行定时操作
        // 设置闹铃精确执行
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // A window of length 0 makes a one-shot alarm at exactly that time; because it does
            // not repeat, the isLoop extra tells PushReceiver to set the next one.
            am.setWindow(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 0, pi);
        } else {
            // Before KitKat the system repeats it itself, once a day.
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
    }
    
    /**
     * One-shot variant: without the isLoop extra PushReceiver reads false and schedules nothing
     * further. Unlike the loop version it runs entirely on the calling thread and needs
     * appActivity to be set.
     */
    public static void registerLocalNotification(final int key, final int time, final String alertBody, final String openInfo) {
        rememberKey(key, true);
        // 调用系统的闹铃系统
        AlarmManager am = (AlarmManager) AppActivity.appActivity.getSystemService(Context.ALARM_SERVICE);
        // 定义两个干活的兄弟
        // 1.Intent
        // 2.PendingIntent
        
        // 定义要执行的任务
        Intent intent = new Intent(AppActivity.appActivity, PushReceiver.class);
        intent.putExtra("key", key);
        intent.putExtra("alertBody", alertBody);
        intent.putExtra("openInfo", openInfo);
        PendingIntent pi = PendingIntent.getBroadcast(AppActivity.appActivity, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 执行定时操作
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000l);
        System.out.println("###1:" + c.getTime().toString());
        System.out.println("###time:" +  c.getTimeInMillis() + "  time2:" + time + "systime:" + System.currentTimeMillis());
        // 设置闹铃精确执行
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // From KitKat on, set may be delayed by the system, so setExact is used there; older
            // versions deliver set at the given time.
            am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        }
    }
    
    public static void cancelLocalNotificationWithKey(int key) {
        AlarmManager am = (AlarmManager) AppActivity.appActivity.getSystemService(Context.ALARM_SERVICE);
        // 定义要执行的任务
        Intent intent = new Intent(AppActivity.appActivity, PushReceiver.class);
        // A bare intent for PushReceiver with the same request code matches the alarm's
        // PendingIntent, since extras are ignored in the match. Flag 0 returns the existing one,
        // or a new one if none exists, and cancel removes any alarm set with it.
        PendingIntent pi = PendingIntent.getBroadcast(AppActivity.appActivity, key, intent, 0);
        am.cancel(pi);
        // The key is removed from the set even if no alarm was registered under it; removing a
        // missing entry changes nothing.
        rememberKey(key, false);
    }
    
    public static void cancelAllLocalNotification() {
        // rememberKey stores a new copy of the set, so the set iterated here does not change while
        // the loop cancels. An empty or absent set cancels nothing. Stored strings come from
        // String.valueOf(int), so parseInt recovers the same keys.
        for (String key : getPreferences().getStringSet(KEY_KEYS, new HashSet<String>())) {
            cancelLocalNotificationWithKey(Integer.parseInt(key));
        }
    }
    
    /**
     * Returns 0 when no badge number has been stored.
     */
    public static int getApplicationIconBadgeNumber() {
        return getPreferences().getInt(KEY_BADGE, 0);
    }
    
    public static void setApplicationIconBadgeNumber(final int number) {
        // The stored value is what getApplicationIconBadgeNumber returns; apply writes it to disk
        // asynchronously.
        getPreferences().edit().putInt(KEY_BADGE, number).apply();
        BadgeUtil.setBadgeCount(AppActivity.getContext(), number);
    }
    
    private static SharedPreferences getPreferences() {
        return AppActivity.getContext().getSharedPreferences("LocalPushHelper", Context.MODE_PRIVATE);
    }
    
    /**
     * Keeps the keys of the alarms still set, so that cancelAllLocalNotification finds them.
     */
    private static void rememberKey(int key, boolean isSet) {
        // The returned set is copied before editing because SharedPreferences does not allow
        // changing the set it hands out. Adding a key twice keeps a single entry.
        Set<String> keys = new HashSet<String>(getPreferences().getStringSet(KEY_KEYS, new HashSet<String>()));
        if (isSet) {
            keys.add(String.valueOf(key));
        } else {
            keys.remove(String.valueOf(key));
        }
        getPreferences().edit().putStringSet(KEY_KEYS, keys).apply();
    }
    
}
