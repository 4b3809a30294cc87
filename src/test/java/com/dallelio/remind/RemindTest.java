/*
 * Tests the local reminder feature on Robolectric: the list screen, the editor that saves or
 * deletes a Remind row, the daily alarms scheduled for each time, and what a fired alarm shows.
 * Reminders live in a Database table that setUp empties, so every test starts with no rows; rows
 * are added either with insert or by driving the editor through saveThroughEditor. Alarms are read
 * from the AlarmManager shadow, and firing one means sending its PendingIntent and idling the main
 * looper. Each alarm's intent carries the minute of the day in the extra "remindTimes", and the
 * notification it raises uses that minute as its id.
 */
package com.dallelio.remind;

import java.util.function.BooleanSupplier;
import com.dallelio.easy.core.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dallelio.easy.core.db.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Database db;
    private ShadowAlarmManager alarms;

    @Before
    public void clear() {
        // A new Database on the application context each test; deleting with a null selection
        // removes every Remind row.
        db = new Database(app);
        db.delete(Remind.class, null, null);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The varargs are read as hour, minute pairs, e.g. (8, 0, 21, 0) gives 08:00 and 21:00; an odd
     * count throws ArrayIndexOutOfBoundsException at hourMinutes[i + 1].
     */
    private Remind insert(String name, boolean on, int... hourMinutes) {
        Remind remind = new Remind();
        remind.setName(name);
        remind.setIsRemind(on);
        for (int i = 0; i < hourMinutes.length; i += 2) {
            remind.addTime(new Remind.RemindTime(hourMinutes[i], hourMinutes[i + 1]));
        }
        // The id returned by insert is set back so the object can be handed to the editor and
        // matched to its row.
        remind.setId(db.insert(remind));
        return remind;
    }

    private static void idleUntil(BooleanSupplier done) {
        Waits.await(done);
    }

    @Test
    public void listShowsActiveRemindsFirstAndOpensTheEditor() throws Exception {
        // The inactive reminder is inserted first, so the order check below shows sorting, not
        // insertion order.
        insert("散步", false, 19, 0);
        insert("吃药", true, 8, 0);
        final RemindListActivity activity = Robolectric.buildActivity(RemindListActivity.class,
                new Intent(app, RemindListActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Rows appear asynchronously, so it waits until both are laid out.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("吃药", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("散步", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // The add button starts the editor with no remind extra, meaning a new reminder.
        activity.findViewById(R.id.right_action_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindEditActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getSerializableExtra("remind"));

        // After sorting, row 1 is the inactive reminder, and it is passed to the editor as the
        // extra.
        list.getChildAt(1).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemindEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("散步", ((Remind) edit.getSerializableExtra("remind")).getName());
    }

    /**
     * A null remind opens the editor for a new reminder.
     */
    private RemindEditActivity startEditor(Remind remind) {
        Intent intent = new Intent(app, RemindEditActivity.class);
        if (remind != null) intent.putExtra("remind", remind);
        RemindEditActivity activity = Robolectric.buildActivity(RemindEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens the time picker, sets the time, confirms, then idles so the editor's list updates.
     */
    private void addTime(RemindEditActivity activity, int hour, int minute) {
        activity.findViewById(R.id.addRemind).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorSavesTheRemindAndSchedulesADailyAlarmPerTime() {
        RemindEditActivity activity = startEditor(null);
        ((EditText) activity.findViewById(R.id.name)).setText("吃药");
        ((Switch) activity.findViewById(R.id.isRemind)).setChecked(true);
        // Times are added out of order: 21:30, 07:05, then 12:00.
        addTime(activity, 21, 30);
        addTime(activity, 7, 5);
        addTime(activity, 12, 0);
        ListView times = (ListView) activity.findViewById(R.id.remindTimes);
        // Position 1 holds 12:00, so the list is kept sorted as 07:05, 12:00, 21:30.
        View noon = times.getAdapter().getView(1, null, times);
        assertEquals("12:00", ((TextView) noon.findViewById(R.id.time)).getText().toString());
        noon.findViewById(R.id.deleteTime).performClick();

        // With a name and two times left, saving shows a toast, finishes the editor and writes one
        // row.
        shadowOf(activity).clickMenuItem(R.id.save_remind);
        assertEquals("保存提醒成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        List<Remind> saved = db.query(Remind.class, null, null, null, null);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isRemind());
        List<Remind.RemindTime> savedTimes = saved.get(0).getRemindTimeList();
        assertEquals(2, savedTimes.size());
        // Saved times come back sorted.
        assertEquals("07:05", savedTimes.get(0).toString());
        assertEquals("21:30", savedTimes.get(1).toString());

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm per remaining time, two in all.
        assertEquals(2, scheduled.size());
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // the next occurrence of that time of day, then daily
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The trigger lies after now and at most one day ahead; e.g. at 22:00 both 07:05 and
            // 21:30 fire the next day.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            // "remindTimes" holds the minute of the day: 07:05 gives 425 and 21:30 gives 1290.
            assertEquals(minutes, shadowOf(alarm.operation).getSavedIntent().getIntExtra("remindTimes", -1));
            assertTrue(minutes == 7 * 60 + 5 || minutes == 21 * 60 + 30);
        }
    }

    @Test
    public void editorRequiresAName() {
        RemindEditActivity activity = startEditor(null);
        // A time is set but the name is left empty.
        addTime(activity, 8, 0);
        shadowOf(activity).clickMenuItem(R.id.save_remind);
        assertEquals("请输入名称", ((EditText) activity.findViewById(R.id.name)).getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, db.query(Remind.class, null, null, null, null).size());
        // A refused save writes no row and schedules no alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void editorDeletesAnExistingRemindAfterConfirming() {
        // Inserted first so the editor gets a reminder that already has a row id.
        Remind remind = insert("吃药", true, 8, 0);
        RemindEditActivity activity = startEditor(remind);
        assertEquals("吃药", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        // Delete asks for confirmation before removing anything.
        shadowOf(activity).clickMenuItem(R.id.delete_remind);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除提醒成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(0, db.query(Remind.class, null, null, null, null).size());
    }

    /**
     * Saves an active reminder with one time, so it schedules one alarm.
     */
    private void saveThroughEditor(String name, int hour, int minute) {
        RemindEditActivity activity = startEditor(null);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((Switch) activity.findViewById(R.id.isRemind)).setChecked(true);
        addTime(activity, hour, minute);
        shadowOf(activity).clickMenuItem(R.id.save_remind);
    }

    @Test
    public void aDeletedRemindsAlarmShowsNothingAndIsCancelled() throws Exception {
        // Two saves schedule alarms for minutes 480 and 540.
        saveThroughEditor("吃药", 8, 0);
        saveThroughEditor("量血压", 9, 0);
        // Captured before deleting, so the 540 alarm's PendingIntent can still be sent after its
        // reminder is gone.
        List<ShadowAlarmManager.ScheduledAlarm> fired = alarms.getScheduledAlarms();
        assertEquals(2, fired.size());
        for (Remind remind : db.query(Remind.class, null, null, null, null)) {
            if (remind.getName().equals("量血压")) {
                shadowOf(startEditor(remind)).clickMenuItem(R.id.delete_remind);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The count is taken here because the saves and the delete already showed toasts.
        int toasts = ShadowToast.shownToastCount();

        for (ShadowAlarmManager.ScheduledAlarm alarm : fired) {
            // Fires both captured alarms, including the one for the deleted reminder.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new toast, for the reminder that still exists; the deleted one's alarm shows
        // nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("吃药", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification in all, with id 480 for 08:00.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("吃药", shadowOf(shadowOf(nm).getNotification(8 * 60)).getContentText().toString());
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        // Only the 480 alarm is still scheduled.
        assertEquals(1, left.size());
        assertEquals(8 * 60, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("remindTimes", -1));
    }

    @Test
    public void serviceSchedulesActiveTimesAndTheAlarmNotifiesTheNamesDue() throws Exception {
        // Two active reminders share 08:00, one also uses 21:00, and an inactive one uses 08:00
        // and 12:00.
        insert("吃药", true, 8, 0, 21, 0);
        insert("量血压", true, 8, 0);
        insert("散步", false, 8, 0, 12, 0);
        // Creating the service is enough to schedule the alarms.
        Robolectric.buildService(RemindService.class).create();
        // one alarm per minute that active reminds use; inactive ones are skipped
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two distinct active minutes, 480 and 1260, give two alarms: the shared 480 gets one
        // alarm, and 720 is used only by the inactive reminder, so it is skipped.
        assertEquals(2, scheduled.size());
        PendingIntent eight = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            int minutes = shadowOf(alarm.operation).getSavedIntent().getIntExtra("remindTimes", -1);
            assertTrue(minutes == 8 * 60 || minutes == 21 * 60);
            if (minutes == 8 * 60) eight = alarm.operation;
        }

        // Fires the 480 alarm, which covers both active reminders due at 08:00.
        eight.send();
        shadowOf(Looper.getMainLooper()).idle();
        String names = ShadowToast.getTextOfLatestToast();
        // Both names are joined with "，" in either order, since the order is not fixed.
        assertTrue(names.equals("吃药，量血压") || names.equals("量血压，吃药"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the minute, 480, and its text matches the toast.
        Notification notification = shadowOf(nm).getNotification(8 * 60);
        assertEquals(names, shadowOf(notification).getContentText().toString());
        // Tapping the notification resolves to the list screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RemindListActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }
}
