/*
 * Turns each fired reminder alarm into a notification. onReceive reads the Remind stored under the
 * "remind" extra and passes it to showAlarm. showAlarm builds a high-priority notification, and
 * getDefaultIntent supplies the PendingIntent that opens YsPlanActivity when the notification is
 * tapped.
 */
package com.dallelio.healthplan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.dallelio.easy.core.NotificationUtils;

public class RemindReceiver extends BroadcastReceiver {

    public static final String REMIND_NOTIFICATION_ON_CLICK_ACTION = "com.dallelio.healthplan.remind.NotificationClick";

    @Override
    public void onReceive(Context context, Intent intent) {
        Remind remind = (Remind)intent.getSerializableExtra("remind");
        showAlarm(context, remind);
    }


    private void showAlarm(Context context, Remind remind) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        // The reminder's title is inserted into this message, which serves as both the content
        // text and the ticker.
        String content = "主人，该做" + remind.title + "锻炼了！";
        // DEFAULT_ALL requests the default sound, vibration and lights. Auto-cancel removes the
        // notification once it is tapped.
        mBuilder.setContentTitle("肾斗士-小K管家")
                .setContentText(content)
                .setContentIntent(getDefaultIntent(context, PendingIntent.FLAG_UPDATE_CURRENT, remind))
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large))
                .setSmallIcon(R.drawable.notification);
        Notification notification = mBuilder.build();
        // Using the reminder id as the notification id means a later alarm for the same reminder
        // replaces its earlier notification instead of adding another.
        notificationManager.notify(remind.getId(), notification);

    }

    private PendingIntent getDefaultIntent(Context context, int flags, Remind remind) {
        Intent intent = NotificationUtils.buildNotificationIntent(context, YsPlanActivity.class, remind);

        // The per-reminder request code keeps each reminder's tap intent separate. The flags
        // passed in decide whether its extras are refreshed.
        return PendingIntent.getActivity(context, remind.getId(), intent, flags);
    }

}
