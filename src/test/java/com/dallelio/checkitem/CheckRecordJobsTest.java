/*
 * Walks the check-record screens as a user would under Robolectric: the list of record cards, the
 * category picker and record form, the detail pager with its edit and delete menu, and the item
 * info links. Records are seeded with the inherited save helper or entered through the form. Each
 * step follows the intent the previous screen started via next, so the tests also check which
 * screen each action opens. Outcomes are read both from the views and from the Record table, where
 * edits leave rows with synced 0 and deletes set deleted 1 instead of removing the row. The list
 * refreshes on resume, so pause().resume() is used to see changes made on other screens.
 */
package com.dallelio.checkitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallelio.checkitem.activity.CheckItemCategoryListActivity;
import com.dallelio.checkitem.activity.CheckItemListActivity;
import com.dallelio.checkitem.activity.CheckRecordDetailActivity;
import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.activity.CheckRecordListActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckRecordJobsTest extends CheckRecordTestSupport {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000; the L on the last factor makes the
     * product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A fixed millisecond time, so record dates and their order do not depend on the clock.
     */
    private static final long NOW = 1700000000000L;

    /**
     * Builds and fully starts a fresh list screen; each call makes a new activity.
     */
    private static ActivityController<CheckRecordListActivity> list() {
        return start(CheckRecordListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CheckRecordListActivity.class));
    }

    /**
     * Returns one of the card's two value views, slot 0 or 1; any other slot throws
     * ArrayIndexOutOfBoundsException.
     */
    private static TextView value(View card, int slot) {
        int[] ids = {R.id.checkItemValue1, R.id.checkItemValue2};
        return card.findViewById(ids[slot]);
    }

    /**
     * The category 3 record is a day newer than the category 0 one, so its card comes first. In
     * the category 0 card, item 1's value 20 is abnormal, so it is shown first and in red, ahead
     * of item 0 (血肌酐, 80), which keeps a normal color.
     */
    @Test
    public void listShowsRecordsNewestFirstWithAbnormalValuesRedAndFirst() {
        save(0, NOW - DAY, 0, "80", 1, "20");
        save(3, NOW, 0, "120", 1, "80");
        RecyclerView cards = cards(list().get(), 2);

        assertTrue(text(cards.getChildAt(0), R.id.categoryLabel).endsWith("-血压"));
        View kidney = cards.getChildAt(1);
        assertTrue(text(kidney, R.id.categoryLabel).endsWith("-肾功能"));
        assertEquals("尿素氮", text(kidney, R.id.checkItemLabel1));
        assertEquals("20mmol/L", value(kidney, 0).getText().toString());
        assertEquals(Color.RED, value(kidney, 0).getCurrentTextColor());
        assertEquals("血肌酐", text(kidney, R.id.checkItemLabel2));
        assertTrue(Color.RED != value(kidney, 1).getCurrentTextColor());
    }

    /**
     * The empty text appears only after the list's refresh has run, which is why the test waits
     * for it.
     */
    @Test
    public void emptyListAsksForAFirstRecord() {
        CheckRecordListActivity list = list().get();
        TextView empty = (TextView) list.findViewById(com.dallelio.easy.core.R.id.empty_text_view);
        await(() -> empty.isShown());
        assertEquals("亲，您还没有录入任何检查记录，点击“+”录入", empty.getText().toString());
    }

    /**
     * The + button leads to the category list, where position 0 opens the form for category 0, and
     * the first of its three rows is filled. Confirming the date dialog opens a time dialog, and
     * the chosen date and time form the text shown on the form.
     */
    @Test
    public void plusCategoryFormSaveStoresAnUnsyncedRecordTheListShows() {
        ActivityController<CheckRecordListActivity> list = list();
        list.get().findViewById(com.dallelio.easy.core.R.id.right_action_button).performClick();
        CheckItemCategoryListActivity categories = next(list.get(), CheckItemCategoryListActivity.class).get();
        ListView categoryList = (ListView) categories.findViewById(android.R.id.list);
        categoryList.performItemClick(null, 0, 0);
        CheckRecordEditActivity form = next(categories, CheckRecordEditActivity.class).get();

        TableLayout rows = fragmentView(form).findViewById(R.id.recordEditTableLayout);
        assertEquals(3, rows.getChildCount());
        ((EditText) ((TableRow) rows.getChildAt(0)).getChildAt(2)).setText("150");
        fragmentView(form).findViewById(R.id.changeCreateDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MARCH, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog opens from the date dialog's confirmation, so the main looper is idled
        // before reading the latest dialog.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024-03-07 08:30", text(fragmentView(form), R.id.createDate));
        shadowOf(form).clickMenuItem(R.id.save);

        // The toast and finishing are checked right after the menu click, with no wait.
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The new record is stored unsynced and undeleted, with the typed value under item 0.
        List<CheckRecord> stored = db.query(CheckRecord.class, "synced = 0 and deleted = 0", null, null, null);
        assertEquals(1, stored.size());
        assertEquals(0, stored.get(0).getCategoryId());
        assertEquals("150", stored.get(0).getItemValue(0));
        // The list reloads on resume; the new card's label starts with the form's date-time and
        // then the category name.
        list.pause().resume();
        assertTrue(text(cards(list.get(), 1).getChildAt(0), R.id.categoryLabel).startsWith("2024-03-07 08:30-肾功能"));
    }

    /**
     * Three records on consecutive days: category 3 newest, 0 in the middle, 1 oldest. Opening the
     * middle card shows category 0 with a row for each of its three items, although only item 0
     * has a value.
     */
    @Test
    public void detailShowsEveryItemAndPagesToPreviousAndNext() {
        save(3, NOW, 0, "160", 1, "85");
        save(0, NOW - DAY, 0, "80");
        save(1, NOW - 2 * DAY, 0, "++");
        CheckRecordListActivity list = list().get();
        cards(list, 3).getChildAt(1).performClick();
        CheckRecordDetailActivity detail = next(list, CheckRecordDetailActivity.class).get();

        View page = fragmentView(detail);
        assertEquals("肾功能", text(page, R.id.checkItemCategory));
        TableLayout items = page.findViewById(R.id.container);
        assertEquals(3, items.getChildCount());
        TableRow first = (TableRow) items.getChildAt(0);
        assertEquals("血肌酐", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("80 umol/L", ((TextView) first.getChildAt(2)).getText().toString());

        // Moving right goes to the older record, category 1; it is the last one, so the right
        // arrow is hidden, and its ++ protein value is red.
        page.findViewById(R.id.toRight).performClick();
        idle();
        // The page view is looked up again after each move, so the checks read the page now shown.
        page = fragmentView(detail);
        assertEquals("尿常规", text(page, R.id.checkItemCategory));
        assertEquals(View.GONE, page.findViewById(R.id.toRight).getVisibility());
        TextView protein = (TextView) ((TableRow) ((TableLayout) page.findViewById(R.id.container)).getChildAt(0)).getChildAt(2);
        assertEquals(Color.RED, protein.getCurrentTextColor());

        // Two moves left pass category 0 and reach category 3, the newest, where the left arrow is
        // hidden.
        page.findViewById(R.id.toLeft).performClick();
        idle();
        fragmentView(detail).findViewById(R.id.toLeft).performClick();
        idle();
        assertEquals("血压", text(fragmentView(detail), R.id.checkItemCategory));
        assertEquals(View.GONE, fragmentView(detail).findViewById(R.id.toLeft).getVisibility());
    }

    @Test
    public void detailMenuEditsAndDeletesTheRecord() {
        CheckRecord kept = save(3, NOW, 0, "120", 1, "80");
        CheckRecord record = save(0, NOW - DAY, 0, "80", 1, "5", 2, "300");
        // Marking every row synced first lets the queries below single out the rows the edit and
        // delete touched.
        db.getWritableDatabase().execSQL("UPDATE Record SET synced = 1");
        ActivityController<CheckRecordListActivity> list = list();
        cards(list.get(), 2).getChildAt(1).performClick();
        ActivityController<CheckRecordDetailActivity> detail = next(list.get(), CheckRecordDetailActivity.class);

        shadowOf(detail.get()).clickMenuItem(R.id.editCheckRecord);
        CheckRecordEditActivity form = next(detail.get(), CheckRecordEditActivity.class).get();
        EditText scr = (EditText) ((TableRow) ((TableLayout) fragmentView(form).findViewById(R.id.recordEditTableLayout)).getChildAt(0)).getChildAt(2);
        // Row 0's input is prefilled with the record's item 0 value, 80.
        assertEquals("80", scr.getText().toString());
        scr.setText("90");
        shadowOf(form).clickMenuItem(R.id.save);
        // The edit updates the same row in place: there is one unsynced row and it has the
        // record's id, so no new row was inserted.
        List<CheckRecord> edited = db.query(CheckRecord.class, "synced = 0", null, null, null);
        assertEquals(1, edited.size());
        assertEquals(record.getId(), edited.get(0).getId());
        assertEquals("90", edited.get(0).getItemValue(0));
        // Resuming the detail screen reloads it, so the edited value is shown with its unit.
        detail.pause().resume();
        assertEquals("90 umol/L", ((TextView) ((TableRow) ((TableLayout) fragmentView(detail.get())
                .findViewById(R.id.container)).getChildAt(0)).getChildAt(2)).getText().toString());

        shadowOf(detail.get()).clickMenuItem(R.id.removeCheckRecord);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除吗？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除检查记录成功！", ShadowToast.getTextOfLatestToast());
        // Deleting marks the row deleted and unsynced instead of removing it; the unique id shows
        // it is the same record.
        List<CheckRecord> deleted = db.query(CheckRecord.class, "deleted = 1 and synced = 0", null, null, null);
        assertEquals(record.getUniqueId(), deleted.get(0).getUniqueId());
        // Once the looper has run, the detail screen shows the remaining category 3 record.
        idle();
        assertEquals("血压", text(fragmentView(detail.get()), R.id.checkItemCategory));
        // The list drops the deleted record, leaving one card for the kept record, which is also
        // the only row with deleted 0.
        list.pause().resume();
        assertTrue(text(cards(list.get(), 1).getChildAt(0), R.id.categoryLabel).endsWith("-血压"));
        assertEquals(kept.getUniqueId(), db.query(CheckRecord.class, "deleted = 0", null, null, null).get(0).getUniqueId());
    }

    /** The input of the form's given row. */
    private static View input(CheckRecordEditActivity form, int row) {
        // Index 2 of each row is its input; index 0 is the label that opens item info in the last
        // test.
        TableLayout rows = fragmentView(form).findViewById(R.id.recordEditTableLayout);
        return ((TableRow) rows.getChildAt(row)).getChildAt(2);
    }

    /**
     * Category position 1 opens a form whose first row is a Spinner of options, where selection 2
     * is stored as +, and whose row 3 is a text field. Reopening the record through the list,
     * detail and edit screens selects + again and colors it red; choosing option 0 then saves N.
     */
    @Test
    public void urineRecordSavedThroughTheFormReopensInItsEditScreenWithItsYesNoValue() {
        ActivityController<CheckRecordListActivity> list = list();
        list.get().findViewById(com.dallelio.easy.core.R.id.right_action_button).performClick();
        CheckItemCategoryListActivity categories = next(list.get(), CheckItemCategoryListActivity.class).get();
        ((ListView) categories.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        CheckRecordEditActivity form = next(categories, CheckRecordEditActivity.class).get();
        ((Spinner) input(form, 0)).setSelection(2);
        ((EditText) input(form, 3)).setText("6.0");
        shadowOf(form).clickMenuItem(R.id.save);
        assertEquals("+", db.query(CheckRecord.class, null, null, null, null).get(0).getItemValue(0));

        list.pause().resume();
        cards(list.get(), 1).getChildAt(0).performClick();
        ActivityController<CheckRecordDetailActivity> detail = next(list.get(), CheckRecordDetailActivity.class);
        shadowOf(detail.get()).clickMenuItem(R.id.editCheckRecord);
        CheckRecordEditActivity edit = next(detail.get(), CheckRecordEditActivity.class).get();
        // The looper is idled so pending posted work has run before the spinner is read.
        idle();
        Spinner spinner = (Spinner) input(edit, 0);
        assertEquals("+", ((SelectionCheckItem.Option) spinner.getSelectedItem()).getValue());
        assertEquals(Color.RED, ((TextView) spinner.findViewById(android.R.id.text1)).getCurrentTextColor());
        spinner.setSelection(0);
        shadowOf(edit).clickMenuItem(R.id.save);

        detail.pause().resume();
        TableRow shown = (TableRow) ((TableLayout) fragmentView(detail.get()).findViewById(R.id.container)).getChildAt(0);
        assertEquals("N", ((TextView) shown.getChildAt(2)).getText().toString().trim());
        assertEquals("N", db.query(CheckRecord.class, null, null, null, null).get(0).getItemValue(0));
    }

    /**
     * Passing nextActivity to the category list makes a category click open the item list instead
     * of a form. Clicking an item opens WebViewActivity with the item name as title and a search
     * address as url; on a form, clicking a row's label does the same for that row's item, here
     * row 1 of category 3.
     */
    @Test
    public void itemInfoOpensTheBaikeSearchFromTheFormAndFromTheDrawerPath() {
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), CheckItemCategoryListActivity.class);
        drawer.putExtra("nextActivity", CheckItemListActivity.class);
        CheckItemCategoryListActivity categories = start(CheckItemCategoryListActivity.class, drawer).get();
        ((ListView) categories.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        CheckItemListActivity items = next(categories, CheckItemListActivity.class).get();
        ListView itemList = (ListView) items.findViewById(android.R.id.list);
        assertEquals("尿蛋白", itemList.getAdapter().getItem(0));
        itemList.performItemClick(null, 0, 0);
        Intent baike = shadowOf(items).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), baike.getComponent().getClassName());
        assertEquals("尿蛋白", baike.getStringExtra("title"));
        assertEquals("http://baike.baidu.com/search/word?word=%E5%B0%BF%E8%9B%8B%E7%99%BD", baike.getStringExtra("url"));

        Intent add = new Intent(RuntimeEnvironment.getApplication(), CheckRecordEditActivity.class);
        // The form can also be started directly with a category in the category extra, skipping
        // the picker.
        add.putExtra("category", CheckItemsManagerUtils.getCategory(3));
        CheckRecordEditActivity form = start(CheckRecordEditActivity.class, add).get();
        TableLayout rows = fragmentView(form).findViewById(R.id.recordEditTableLayout);
        ((TableRow) rows.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("舒张压", shadowOf(form).getNextStartedActivity().getStringExtra("title"));
    }
}
