/*
 * Schedules and cancels the daily alarms that wake RemindReceiver. Each distinct reminder time
 * gets one repeating PendingIntent. Its request code and its "remindTimes" extra are both the
 * time's getMinutes() value, so init, update and cancel find the same alarm by that number alone.
 * init sets alarms for all stored reminds, update sets or resets those of a single remind, and
 * cancel drops one time.
 */
package com.dallelio.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.HashMultimap;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindUtils {
    public static void init(Context context) {
        DefaultRemindListService remindListService = new DefaultRemindListService();
        List<Remind> remindList = remindListService.getRemindList(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        RemindHelper remindHelper = new RemindHelper(remindList);
        HashMultimap<Remind.RemindTime, Remind> remindTimeMap = remindHelper.getRemindTimeMap();
        // The multimap's keys are the distinct times, so reminds that share a time share one
        // alarm.
        for (Remind.RemindTime remindTime : remindTimeMap.asMap().keySet()) {
            startAlarm(context, alarmManager, remindTime);
        }
    }

    /**
     * Schedules alarms for this remind's times only. A time nothing uses any more is cancelled
     * by RemindReceiver when its alarm next fires.
     */
    public static void update(Context context, Remind remind) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Remind.RemindTime remindTime : remind.getRemindTimeList()) {
            startAlarm(context, alarmManager, remindTime);
        }
    }

    public static void cancel(Context context, int remindTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Android matches PendingIntents by their Intent (ignoring extras) and request code, so a
        // newly built one with the same number finds the scheduled alarm.
        PendingIntent pendingIntent = getPendingIntent(context, remindTime);
        alarmManager.cancel(pendingIntent);
    }


    private static void startAlarm(Context context, AlarmManager alarmManager,
                Remind.RemindTime remindTime) {
        PendingIntent pendingIntent = getPendingIntent(context, remindTime.getMinutes());
        // Any alarm already set for this time is cleared before it is set again.
        alarmManager.cancel(pendingIntent);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, remindTime.hour);
        calendar.set(Calendar.MINUTE, remindTime.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, at 09:30 a time of 08:00 first fires tomorrow at 08:00, while 10:00 fires
        // today; a time in the current minute whose zero second has passed also moves to tomorrow.
        if (calendar.getTime().before(new Date())) {
            //如果设定的时间在当前时间早
            //则开始时间为第二天
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // RTC_WAKEUP wakes the device at the wall-clock time, and the alarm then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTime().getTime(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static PendingIntent getPendingIntent(Context context, int remindTime) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("remindTimes", remindTime);
        // Using the time value as the request code gives each time its own PendingIntent.
        return PendingIntent.getBroadcast(context, remindTime, intent, 0);
    }


}
