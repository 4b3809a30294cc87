/*
 * Handles the daily alarm broadcasts that RemindUtils schedules, one for each reminder time. The
 * time arrives as the "remindTimes" extra. The receiver reloads every remind and asks RemindHelper
 * which ones fall at that time. It then either cancels that time's alarm or shows a toast plus a
 * notification listing their names. Tapping the notification starts an activity through the
 * REMIND_NOTIFICATION_ON_CLICK_ACTION action.
 */
package com.dallelio.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RemindReceiver extends BroadcastReceiver {

    /**
     * Action of the implicit Intent started by a notification tap; an activity has to declare it
     * in an intent filter for the tap to open anything.
     */
    public static final String REMIND_NOTIFICATION_ON_CLICK_ACTION = "com.dallelio.remind.NotificationClick";


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as -1; any negative value goes to cancel with that
        // same number as the request code.
        int remindTimes = intent.getIntExtra("remindTimes", -1);
        if (remindTimes < 0) {
            RemindUtils.cancel(context, remindTimes);
        } else {
            DefaultRemindListService remindListService = new DefaultRemindListService();
            List<Remind> remindList = remindListService.getRemindList(context);
            RemindHelper remindHelper = new RemindHelper(remindList);
            Set<Remind> alarmReminds = remindHelper.getRemindList(remindTimes);
            // No remind is due at this minute any more (deleted, edited away or switched off):
            // its alarm is cancelled and nothing is shown.
            if (alarmReminds.isEmpty()) {
                RemindUtils.cancel(context, remindTimes);
            } else {
                showAlarm(context, new Remind.RemindTime(remindTimes), alarmReminds);
            }
        }
    }

    private void showAlarm(Context context, Remind.RemindTime remindTime, Collection<Remind> reminds) {
        // Names are joined with a full-width comma. For example, reminds "A" and "B" give "A，B".
        StringBuilder sb = new StringBuilder();
        for (Remind remind : reminds) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append(remind.getName());
        }
        // The toast and the notification carry the same joined text.
        Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("肾斗士-小K管家")
                .setContentText(sb.toString())
                .setContentIntent(getDefalutIntent(context, PendingIntent.FLAG_UPDATE_CURRENT))
                .setTicker(sb.toString())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);
        // The notification id is the time's minute value, so a later alarm at the same time
        // replaces the earlier notification instead of adding another.
        notificationManager.notify(remindTime.getMinutes(), mBuilder.build());
    }

    /**
     * 通知栏点击时触发的PendingIntent
     * @param flags
     * @return
     */
    public PendingIntent getDefalutIntent(Context context, int flags){
        // Request code 1 and an action-only Intent are the same for every notification, so all of
        // them share one PendingIntent; FLAG_UPDATE_CURRENT only refreshes it.
        return PendingIntent.getActivity(context, 1, new Intent(REMIND_NOTIFICATION_ON_CLICK_ACTION), flags);
    }
}
