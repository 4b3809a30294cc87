/*
 * Fetches reminders from the server and schedules one daily repeating alarm for each reminder
 * whose time parses. loadReminds starts the remote fetch with this helper as the callback.
 * onSuccess then calls startRemind for each valid reminder, which sets an alarm whose broadcast
 * goes to RemindReceiver with the reminder attached.
 */
package com.dallelio.healthplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindHelper implements RemindRemoteService.GetRemindsCallback {

    private Context context;

    public RemindHelper(Context context) {
        this.context = context;

    }

    public void loadReminds() {
        new RemindRemoteService().getReminds(this);
    }

    @Override
    public void onSuccess(List<Remind> reminds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Remind remind : reminds) {
            Remind.Time time = remind.getRemindTime();
            if (time.isValid()) {
                startRemind(alarmManager, context, remind);
            }
        }
    }

    private void startRemind(AlarmManager alarmManager, Context context, Remind remind) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("remind", remind);
        // The request code is the reminder id, so scheduling the same reminder again finds the
        // same PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras, and cancel drops any
        // earlier alarm before the new one is set.
        PendingIntent sender = PendingIntent.getBroadcast(context, remind.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(sender);

        // Targets today at the reminder's hour and minute with seconds and milliseconds zeroed.
        // For example, at 21:00 a reminder for 08:30 is already past and moves to 08:30 tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, remind.getRemindTime().hour);
        calendar.set(Calendar.MINUTE, remind.getRemindTime().minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // today's time has already passed, start from tomorrow
        if (calendar.getTime().before(new Date())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTime().getTime(), AlarmManager.INTERVAL_DAY, sender);
    }

}
