/*
 * Receives a broadcast and posts a notification telling the user named in the loginName extra that
 * their credit information has been processed. Tapping the notification opens MainActivity in a
 * new task and dismisses the notification. On Android O and later a channel must exist before the
 * builder can use it, so the channel is created first.
 */
package info.ralrovan.personalcreditreportengine.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import info.ralrovan.personalcreditreportengine.ui.MainActivity;

/**
 * 申请信用信息一天后触发：提醒该登录名的用户去查看报告。
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The channel id must stay constant so that every broadcast reuses one channel rather than
     * creating new ones.
     */
    private static final String CHANNEL = "kc_pcr_report";

    @Override
    public void onReceive(Context context, Intent intent) {
        String loginName = intent.getStringExtra("loginName");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "个人信用报告", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 with the same intent means every notification from here shares one
        // PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle("个人信用报告")
                .setContentText(loginName + "，您申请的信用信息已处理，请查看报告")
                .setContentIntent(open)
                .setAutoCancel(true);
        // The id is the login name's hash, so a repeat broadcast for the same name replaces its
        // earlier notification; a missing name uses id 0.
        manager.notify(loginName == null ? 0 : loginName.hashCode(), builder.build());
    }
}
