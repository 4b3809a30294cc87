/*
 * Robolectric tests for the old check record categories, the record list and edit screens, the
 * summary chart, the diary and the creatinine clearance calculator. Each test starts with a reset
 * stub server and an empty local record table. Tests that check uploads first log in through
 * AccountUtil and then poll the stub server's LegacyRoutes module until the record appears or
 * disappears under its hash. Screens are chained the way their callers start them, by reading each
 * started intent and building the next activity from it.
 */
package com.brirotor.health.record;

import static com.dallelio.easy.core.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirotor.health.R;
import com.brirotor.health.Settings.AccountLoginActivity;
import com.brirotor.health.Settings.AccountUtil;
import com.brirotor.health.calc.CalcInputActivity;
import com.brirotor.health.calc.CalcResultActivity;
import com.brirotor.health.common.HealthDbAdapter;
import com.brirotor.health.diary.DiaryActivity;
import com.brirotor.health.diary.DiaryDetailActivity;
import com.brirotor.health.meta.CheckItemCategory;
import com.brirotor.health.meta.CheckItemUtils;
import com.dacer.androidcharts.LineView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.LegacyRoutes;
import stub.server.StubServer;

/** The first generation's check records, diary and calculator, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsDiaryAndCalculatorTest {
    /**
     * The stub server's known account, used with password "123456".
     */
    private static final String USER = "13800138000";

    private StubServer server;
    private Application app;
    private HealthDbAdapter db;

    @Before
    public void setUp() {
        server = StubServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        db = new HealthDbAdapter(app);
        db.open();
        db.deleteAllRecords();
    }

    /** Logs in to the old records service, as the old login screen does, so uploads are kept. */
    private void login() {
        // AccountUtil receives no credentials directly, so they are written to its preferences
        // first. commit() stores them synchronously, before the action starts.
        app.getSharedPreferences("com.brirotor.health", 0).edit().putString(AccountUtil.usernameKey, USER)
                .putString(AccountUtil.passwordKey, "123456").commit();
        // A one-element array lets the callback lambda set the flag, and await polls it until the
        // login answer arrives.
        final boolean[] done = {false};
        new AccountUtil(app, AccountUtil.ActionType.ACCOUNT_ACTION_TYPE_LOGIN, (t, s) -> done[0] = true).accountUtilAction();
        await(() -> done[0]);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Finds a category by its label. A missing label throws an AssertionError that names the
     * label, so a changed label fails clearly.
     */
    private CheckItemCategory category(String label) {
        for (CheckItemCategory c : CheckItemUtils.getCheckItemCategories(app)) {
            if (c.getLabel().equals(label)) return c;
        }
        throw new AssertionError(label);
    }

    /**
     * The record screens are given both the category's name and the category object, under the
     * keys CheckItemRecordUtils defines.
     */
    private Intent categoryIntent(Class<?> type, String label) {
        return new Intent(app, type).putExtra(CheckItemRecordUtils.RECORD_CAT_KEY_NAME, label)
                .putExtra(CheckItemRecordUtils.RECORD_CATEGORY, category(label));
    }

    /**
     * A row is either a TextView itself or a group whose first child is the TextView. Only the
     * children currently laid out are searched.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) (row instanceof TextView ? row : ((android.view.ViewGroup) row).getChildAt(0))).getText().toString().equals(text)) return row;
        }
        throw new AssertionError(text);
    }

    /**
     * Passes the row's adapter position and item id, as a real tap would, because list click
     * handlers can read either one.
     */
    private static void click(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void categoriesOpenTheChartOrThePlainList() {
        RecordCategoryActivity categories = start(RecordCategoryActivity.class, new Intent(app, RecordCategoryActivity.class));
        ListView list = (ListView) categories.findViewById(R.id.recordCategoryList);
        // The category list holds exactly four entries.
        assertEquals(4, list.getAdapter().getCount());

        // This category opens the chart screen carrying category id 3, while the test strip
        // category opens the plain list with its name under catName.
        click(list, row(list, "血压"));
        Intent chart = next(categories, RecordSummaryActivity.class);
        assertEquals(3, ((CheckItemCategory) chart.getSerializableExtra("recordCat")).getId());
        click(list, row(list, "试纸读数"));
        assertEquals("试纸读数", next(categories, RecordListActivity.class).getStringExtra("catName"));
    }

    @Test
    public void aRecordNeedsAValueAndIsStoredOnTheDayPickedAndUploaded() {
        login();
        RecordListActivity records = start(RecordListActivity.class, categoryIntent(RecordListActivity.class, "血压"));
        shadowOf(records).clickMenuItem(R.id.action_add_record);
        RecordEditActivity edit = start(RecordEditActivity.class, next(records, RecordEditActivity.class));

        // Saving with no value entered shows a toast and keeps the screen open.
        shadowOf(edit).clickMenuItem(R.id.action_save_record);
        assertEquals("请至少填写一项检查结果", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.recordEditChangeDateBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so MARCH sets March 5, 2016.
        picker.updateDate(2016, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TableLayout table = (TableLayout) edit.findViewById(R.id.recordEditTableLayout);
        ((EditText) ((TableRow) table.getChildAt(0)).getChildAt(1)).setText("135");
        shadowOf(edit).clickMenuItem(R.id.action_save_record);
        assertTrue(edit.isFinishing());

        // Type 3 is the id of the category used above.
        Cursor cursor = db.fetchRecordsForType(3);
        assertTrue(cursor.moveToFirst());
        CheckItemCategoryRecord stored = CheckItemRecordUtils.toCheckItemCategoryRecord(cursor);
        cursor.close();
        assertEquals("{\"0\":\"135\"}", stored.getContent());
        Calendar day = Calendar.getInstance();
        // createTime is stored in seconds, so it is multiplied by 1000 before it is given to
        // Calendar as milliseconds.
        day.setTimeInMillis(stored.getCreateTime() * 1000);
        assertEquals(2016, day.get(Calendar.YEAR));
        assertEquals(5, day.get(Calendar.DAY_OF_MONTH));
        // The upload runs asynchronously, and the server keys records by hash as a long.
        await(() -> server.module(LegacyRoutes.class).recordsOf(USER).containsKey((long) stored.getHash()));
        assertEquals("{\"0\":\"135\"}", server.module(LegacyRoutes.class).recordsOf(USER).get((long) stored.getHash()).get("content"));
    }

    @Test
    public void aDayPickedAfterTheEditScreenIsRecreatedShowsInItsHeader() {
        RecordListActivity records = start(RecordListActivity.class, categoryIntent(RecordListActivity.class, "血压"));
        shadowOf(records).clickMenuItem(R.id.action_add_record);
        ActivityController<RecordEditActivity> edit = Robolectric.buildActivity(RecordEditActivity.class,
                next(records, RecordEditActivity.class)).setup();
        // The screen is recreated before the picker opens, and the header is looked up afterwards,
        // so the picked date must reach the new instance's view. The pattern accepts any month
        // text between the year and the day.
        edit.recreate();
        TextView header = (TextView) edit.get().findViewById(R.id.recordEditChangeDateBtn);
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2016, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(header.getText().toString(), header.getText().toString().matches("2016年.*05日"));
    }

    /** The old login screen backs up the local records and restores the server's, as its caller starts it. */
    @Test
    public void aRefusedBackupOrAnUnreadableRestoreEndsTheLoginAndKeepsTheLocalRecords() {
        db.createRecord(1452000000L, 999, "本机的日记", 77);
        final String[] restore = {null};
        // While restore[0] is null, every request gets result false. Otherwise add_record gets a
        // success reply and every other path gets the restore text.
        server.host("api.health-sync.example", r -> StubServer.Reply.text(200, "application/json", restore[0] == null
                ? "{\"result\":false,\"result_text\":\"busy\"}" : r.path.endsWith("add_record")
                ? "{\"result\":true,\"result_text\":\"ok\"}" : restore[0]));
        // the add is refused; then the second entry of the restore lacks its content
        for (String answer : new String[]{null, "{\"result\":true,\"result_text\":\"ok\",\"records\":["
                + "{\"hash\":1,\"type\":1,\"date\":1452000000,\"content\":\"+\"},{\"hash\":2,\"type\":1,\"date\":1452000000}]}"}) {
            restore[0] = answer;
            AccountLoginActivity login = start(AccountLoginActivity.class, new Intent(app, AccountLoginActivity.class));
            ((EditText) login.findViewById(R.id.account_username)).setText(USER);
            ((EditText) login.findViewById(R.id.account_password)).setText("123456");
            login.findViewById(R.id.account_login_button).performClick();
            await(login::isFinishing);
            Cursor cursor = db.fetchAllRecords();
            // In both rounds only the one local record remains, with its content unchanged.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("本机的日记", cursor.getString(cursor.getColumnIndex("content")));
            cursor.close();
        }
        // The last get_records request was answered with status 200, so the second round did reach
        // the restore with a readable reply.
        assertEquals(200, server.lastRequest("/records/get_records").status());
    }

    @Test
    public void aSavedUrineRecordOpensInTheEditScreenWithItsYesNoValue() {
        // A type 1 record whose item 0 holds "+".
        db.createRecord(1457000000L, 1, "{\"0\":\"+\"}", 2);
        RecordListActivity records = start(RecordListActivity.class, categoryIntent(RecordListActivity.class, "尿常规"));
        ListView list = (ListView) records.findViewById(R.id.recordList);
        shadowOf(list).populateItems();
        click(list, list.getChildAt(0));
        RecordEditActivity edit = start(RecordEditActivity.class, next(records, RecordEditActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        TableLayout table = (TableLayout) edit.findViewById(R.id.recordEditTableLayout);
        // Item 0 is shown as a choice view whose text1 shows the stored "+" in red.
        TextView protein = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(1).findViewById(android.R.id.text1);
        assertEquals("+", protein.getText().toString());
        assertEquals(android.graphics.Color.RED, protein.getCurrentTextColor());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChartShowsTheCategoryOverTime() {
        // The later record is inserted first. The chart orders the values by time, so 120 comes
        // before 150.
        db.createRecord(1457000000L, 3, "{\"0\":\"150\",\"1\":\"95\"}", 2);
        db.createRecord(1456000000L, 3, "{\"0\":\"120\",\"1\":\"80\"}", 1);
        RecordSummaryActivity summary = start(RecordSummaryActivity.class, categoryIntent(RecordSummaryActivity.class, "血压"));
        shadowOf(Looper.getMainLooper()).idle();

        LineView2 chart = (LineView2) summary.findViewById(R.id.recordSummaryFragmentLineView);
        // The chart's series are read from its private dataList field. Series 0 holds item 0 and
        // series 1 holds item 1.
        List<ArrayList<Double>> series = ReflectionHelpers.getField(chart, "dataList");
        assertEquals(2, series.size());
        assertEquals(120.0, series.get(0).get(0), 0);
        assertEquals(150.0, series.get(0).get(1), 0);
        assertEquals(95.0, series.get(1).get(1), 0);
        assertEquals(2, ((ListView) summary.findViewById(R.id.recordList)).getAdapter().getCount());
    }

    @Test
    public void diariesAreAddedEditedAndDeleted() {
        login();
        ActivityController<DiaryActivity> list = Robolectric.buildActivity(DiaryActivity.class).setup();
        // An empty diary list shows a placeholder text instead of rows.
        assertEquals("还没有笔记，点击右上角添加", ((TextView) list.get().findViewById(R.id.textFragmentText)).getText().toString());

        shadowOf(list.get()).clickMenuItem(R.id.action_add_diary);
        DiaryDetailActivity add = start(DiaryDetailActivity.class, next(list.get(), DiaryDetailActivity.class));
        ((EditText) add.findViewById(R.id.diaryEditText)).setText("今天散步半小时");
        shadowOf(add).clickMenuItem(R.id.action_save_diary);

        // Pausing and resuming the list screen reloads it, so the saved diary appears as a row.
        list.pause().resume();
        ListView diaries = (ListView) list.get().findViewById(R.id.diaryList);
        shadowOf(diaries).populateItems();
        click(diaries, row(diaries, "今天散步半小时"));
        DiaryDetailActivity edit = start(DiaryDetailActivity.class, next(list.get(), DiaryDetailActivity.class));
        ((EditText) edit.findViewById(R.id.diaryEditText)).setText("今天散步一小时");
        shadowOf(edit).clickMenuItem(R.id.action_save_diary);
        Cursor cursor = db.fetchRecordsForType(999);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("今天散步一小时", cursor.getString(cursor.getColumnIndex("content")));
        // The hash is read as an int and widened to long to match the server's key type.
        long hash = cursor.getInt(cursor.getColumnIndex("hash"));
        cursor.close();
        await(() -> "今天散步一小时".equals(server.module(LegacyRoutes.class).recordsOf(USER).getOrDefault(hash, java.util.Collections.emptyMap()).get("content")));

        list.pause().resume();
        diaries = (ListView) list.get().findViewById(R.id.diaryList);
        shadowOf(diaries).populateItems();
        final View target = row(diaries, "今天散步一小时");
        // Sends context item 0 with menu info that points at the diary row, which deletes the
        // diary from the server and from the local table.
        list.get().onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(target, 0, 0);
            }
        });
        await(() -> !server.module(LegacyRoutes.class).recordsOf(USER).containsKey(hash));
        assertEquals(0, db.fetchRecordsForType(999).getCount());
    }

    @Test
    public void theOldCalculatorGivesTheCreatinineClearance() {
        CalcInputActivity input = start(CalcInputActivity.class, new Intent(app, CalcInputActivity.class));
        ((EditText) input.findViewById(R.id.age_text)).setText("60");
        ((EditText) input.findViewById(R.id.weight_text)).setText("60");
        ((EditText) input.findViewById(R.id.CCr_text)).setText("100");
        ((android.widget.Spinner) input.findViewById(R.id.gender_spinner)).setSelection(1);
        input.findViewById(R.id.calculate).performClick();

        // Worked numbers: 80 × 60 = 4800, 0.818 × 100 = 81.8, 4800 / 81.8 ≈ 58.68, and 58.68 ×
        // 0.85 ≈ 49.88, shown with two decimals.
        CalcResultActivity result = start(CalcResultActivity.class, next(input, CalcResultActivity.class));
        // (140 - 60) * 60 / (0.818 * 100) * 0.85
        assertEquals("49.88 ml/min", ((TextView) result.findViewById(R.id.CCR_result)).getText().toString());
    }
}
