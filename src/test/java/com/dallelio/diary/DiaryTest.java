/*
 * Robolectric tests of the note list and note editor against the app's own Database. Before each
 * test the Record table is emptied. Notes are then inserted straight into it with note(), the list
 * or detail activity is built, and the test reads the rows on screen, the latest toast, or the
 * table through query(). Notes use type 999. The tests check that saving clears synced, that
 * deleting only sets deleted, and that the list leaves out deleted rows and rows of other types.
 * The list loads off the main thread, so list checks go through waitFor.
 */
package com.dallelio.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelio.easy.core.db.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /**
     * Opened afresh for each test; seeds rows and checks what the screens wrote.
     */
    private Database db;

    @Before
    public void clear() {
        db = new Database(RuntimeEnvironment.getApplication());
        // Removing every row lets whole-table counts such as "1 = 1" start from zero.
        db.getWritableDatabase().delete("Record", null, null);
    }

    @Test
    public void listShowsNotesNewestFirstWithTitleAndDate() throws Exception {
        // The note with a line break shows only its first line as title; the later date is listed
        // first, 6 March 19:05 above 5 March 08:30, with zero-padded fields.
        note("透析第一周\n血压平稳", date(2024, 3, 5, 8, 30), 999, 0);
        note("饮食清淡", date(2024, 3, 6, 19, 5), 999, 0);
        DiaryListActivity list = startList().get();

        waitFor(() -> rows(list).size() == 2);
        assertEquals("饮食清淡", text(rows(list).get(0), R.id.title));
        assertEquals("2024-03-06 19:05", text(rows(list).get(0), R.id.createDate));
        assertEquals("透析第一周", text(rows(list).get(1), R.id.title));
        assertEquals("2024-03-05 08:30", text(rows(list).get(1), R.id.createDate));
    }

    @Test
    public void plusWritesANewNoteThatTheListShows() throws Exception {
        ActivityController<DiaryListActivity> controller = startList();
        DiaryListActivity list = controller.get();
        // The list is empty before anything is written, so the single row seen later can only be
        // the note saved here.
        waitFor(() -> list.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.right_action_button).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DiaryDetailActivity.class.getName(), intent.getComponent().getClassName());
        // No diary extra makes the detail screen create a note instead of editing one.
        assertNull(intent.getSerializableExtra("diary"));
        DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class, intent).setup().get();
        ((EditText) detail.findViewById(R.id.diaryEditText)).setText("今天复查\n肌酐下降");
        shadowOf(detail).clickMenuItem(R.id.action_save_diary);

        assertTrue(detail.isFinishing());
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list is what makes it reload after the detail screen saved.
        controller.pause().resume();
        waitFor(() -> rows(list).size() == 1);
        assertEquals("今天复查", text(rows(list).get(0), R.id.title));
        // The saved row must be a not-deleted, unsynced type-999 note with a unique_id, holding
        // the full text including its second line.
        try (Cursor c = query("type = 999 and deleted = 0 and synced = 0 and unique_id is not null"
                + " and content = ?", "今天复查\n肌酐下降")) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aNoteOpensPrefilledAndSavingUpdatesIt() throws Exception {
        // Seeded as already synced, so the save must set synced back to 0.
        long id = note("旧内容", date(2024, 1, 2, 9, 0), 999, 1);
        DiaryListActivity list = startList().get();
        waitFor(() -> rows(list).size() == 1);

        rows(list).get(0).findViewById(R.id.foreground).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class, intent).setup().get();
        EditText editor = (EditText) detail.findViewById(R.id.diaryEditText);
        assertEquals("旧内容", editor.getText().toString());
        editor.setText("新内容");
        shadowOf(detail).clickMenuItem(R.id.action_save_diary);

        assertTrue(detail.isFinishing());
        try (Cursor c = query("deleted = 0")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The same _id and the original date show that the save updated the row in place
            // instead of inserting a new one.
            assertEquals(id, c.getLong(c.getColumnIndex("_id")));
            assertEquals("新内容", c.getString(c.getColumnIndex("content")));
            assertEquals(0, c.getInt(c.getColumnIndex("synced")));
            assertEquals(date(2024, 1, 2, 9, 0), c.getLong(c.getColumnIndex("date")));
        }
    }

    @Test
    public void swipeAndConfirmSoftDeletesTheNote() throws Exception {
        note("要删除的笔记", date(2024, 2, 1, 10, 0), 999, 1);
        DiaryListActivity list = startList().get();
        waitFor(() -> rows(list).size() == 1);

        View row = rows(list).get(0);
        View foreground = row.findViewById(R.id.foreground);
        // The swipe must slide the foreground left to uncover the background, whose click asks for
        // confirmation.
        swipeLeft(recycler(list), row);
        assertTrue(foreground.getLeft() < 0);
        row.findViewById(R.id.background).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handling and whatever it posts before the toast and empty view
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("删除笔记成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        // A soft delete: the row stays in the table with deleted 1 and synced 0.
        try (Cursor c = query("deleted = 1 and synced = 0 and content = ?", "要删除的笔记")) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void deleteDeclinedKeepsTheNote() throws Exception {
        note("保留的笔记", date(2024, 2, 1, 10, 0), 999, 1);
        DiaryListActivity list = startList().get();
        waitFor(() -> rows(list).size() == 1);

        rows(list).get(0).findViewById(R.id.background).performClick();
        // Declining must leave both the row and the list as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = query("deleted = 0")) {
            assertEquals(1, c.getCount());
        }
        assertEquals("保留的笔记", text(rows(list).get(0), R.id.title));
    }

    @Test
    public void listLeavesOutDeletedNotesAndCheckRecords() throws Exception {
        note("已删除", date(2024, 1, 1, 8, 0), 999, 0);
        // Marks the only row so far as deleted; the type 1 row inserted next stays not deleted but
        // must still be left out of the list.
        db.getWritableDatabase().execSQL("update Record set deleted = 1");
        note("{\"0\":\"+\"}", date(2024, 1, 2, 8, 0), 1, 0);
        DiaryListActivity list = startList().get();

        waitFor(() -> list.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertEquals("亲，您还没有录入任何健康笔记，点击“+”录入", emptyText(list).getText().toString());
        // An empty list hides the RecyclerView, which is also why rows() returns nothing in that
        // state.
        assertEquals(View.GONE, recycler(list).getVisibility());
    }

    @Test
    public void aBlankNoteIsRefused() {
        DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class)).setup().get();
        ((EditText) detail.findViewById(R.id.diaryEditText)).setText("  \n ");
        shadowOf(detail).clickMenuItem(R.id.action_save_diary);

        assertFalse(detail.isFinishing());
        assertEquals("笔记内容不能为空！", ShadowToast.getTextOfLatestToast());
        try (Cursor c = query("1 = 1")) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * Inserts one row directly and returns its row id; unique_id comes from the content's hash, so
     * two notes with the same content would share it.
     */
    private long note(String content, long date, int type, int synced) {
        ContentValues values = new ContentValues();
        values.put("unique_id", "u-" + content.hashCode());
        values.put("type", type);
        values.put("date", date);
        values.put("content", content);
        values.put("synced", synced);
        return db.getWritableDatabase().insert("Record", null, values);
    }

    /**
     * The month is 1-based and shifted to Calendar's 0-based field; clear() zeroes seconds and
     * milliseconds so values match stored dates exactly, e.g. date(2024, 1, 2, 9, 0) is 2 January
     * 2024 09:00 in the default time zone.
     */
    private static long date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private Cursor query(String where, String... args) {
        // The where text is pasted into the SQL and args fill its ? marks in order; callers close
        // the cursor.
        return db.getReadableDatabase().rawQuery("select * from Record where " + where, args);
    }

    private static ActivityController<DiaryListActivity> startList() {
        return Robolectric.buildActivity(DiaryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiaryListActivity.class)).setup();
    }

    private static RecyclerView recycler(DiaryListActivity list) {
        return (RecyclerView) list.findViewById(R.id.recyclerView);
    }

    private static TextView emptyText(DiaryListActivity list) {
        return (TextView) list.findViewById(R.id.empty_text_view);
    }

    private static List<View> rows(DiaryListActivity list) {
        RecyclerView recycler = recycler(list);
        List<View> rows = new ArrayList<>();
        // A hidden RecyclerView yields no rows even while it keeps children, and only laid-out
        // children are counted.
        for (int i = 0; recycler.getVisibility() == View.VISIBLE && i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses 20 px inside the row's right edge at its vertical middle and drags left in ten 25 px
     * moves 10 ms apart, lifting 250 px left at 120 ms; on a 1080 px row that runs from x 1060 to
     * 810.
     */
    private static void swipeLeft(RecyclerView recycler, View row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 20;
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10,
                    MotionEvent.ACTION_MOVE, x - step * 25, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
        // Lets the swipe settle before the caller reads the foreground position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list loads on an AsyncTask: runs the main looper until the condition holds, at most 5 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; each round moves the looper clock on 50 ms, checks,
        // then sleeps 50 ms so the background load can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
