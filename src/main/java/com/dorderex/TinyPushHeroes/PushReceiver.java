/*
 * Handles the alarms set by LocalPushHelper: it re-arms daily alarms, shows a toast and posts a
 * notification that opens AppActivity when tapped. The alarm key serves as notification id and
 * request code, so a later alarm with the same key replaces that key's notification.
 */
package com.dorderex.TinyPushHeroes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class PushReceiver extends BroadcastReceiver {
    private NotificationManager manager;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key reads as 0, and a missing isLoop reads as false, which is how one-shot
        // alarms from registerLocalNotification are told apart.
        int key = intent.getIntExtra("key", 0);
        String alertBody = intent.getStringExtra("alertBody");
        String openInfo = intent.getStringExtra("openInfo");
        boolean isLoop = intent.getBooleanExtra("isLoop", false);
        if (isLoop) {
            //此处隔日重新设置
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // The next alarm is one day after now, in seconds: at 1,000,000 s it is set for
                // 1,086,400 s. Before KitKat, setRepeating already repeats the alarm, so nothing
                // is set here.
                LocalPushHelper.registerLoopLocalNotification(context, key, (int)(System.currentTimeMillis()/1000 + 86400), alertBody, openInfo);
            }
        }
        Toast.makeText(context, "闹铃响了, 可以做点事情了~~" + key + alertBody + openInfo, Toast.LENGTH_LONG).show();
        //获取系统的服务
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //跳转页面
        Intent playIntent = new Intent(context, AppActivity.class);
        playIntent.putExtra("key", key);
        // Request code key keeps each key's tap intent separate, and FLAG_UPDATE_CURRENT refreshes
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, key, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //定义notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name))
            .setContentText(alertBody)
            .setSmallIcon(R.drawable.icon)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSubText(openInfo);
        manager.notify(key, builder.build());
    }
}
