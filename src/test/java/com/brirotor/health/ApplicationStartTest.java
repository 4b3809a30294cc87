/*
 * Robolectric tests of what the app sets up at start and of how entities map to database tables.
 * The first test checks the application class, that no account is valid, and the check-item
 * catalogue that CheckItemsManagerUtils serves by category id and item index. The second writes
 * Remind, Record, CheckRecord and Diary objects through Database and reads them back. It shows
 * that a Record insert on conflict keeps the first row, and that check records and diaries land in
 * the Record table.
 */
package com.brirotor.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;


import com.dallelio.account.service.AccountManager;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checkitem.NumericalCheckItem;
import com.dallelio.checkitem.SelectionCheckItem;
import com.dallelio.checkitem.YNCheckItem;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.diary.Diary;
import com.dallelio.easy.core.db.Database;
import com.dallelio.easy.core.db.EntityUtils;
import com.dallelio.health.remote.Record;
import com.dallelio.remind.Remind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startLoadsCheckItemsWithTheirLabels() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DallelioApplication);
        // A fresh start has no stored account, so AccountManager reports it as not valid.
        assertFalse(AccountManager.getInstance().isValid());

        CheckItemCategory urine = CheckItemsManagerUtils.getCategory(1);
        assertEquals("尿常规", urine.getLabel());
        // Items are addressed as (category id, index within category); index 0 of category 1 is a
        // yes/no item.
        CheckItem protein = CheckItemsManagerUtils.getCheckItem(1, 0);
        assertTrue(protein instanceof YNCheckItem);
        assertEquals("尿蛋白", protein.getLabel());
        assertEquals(1, protein.getCategoryId());
        // The yes/no item treats the value "++" as needing an alarm.
        assertTrue(protein.isNeedAlarm("++"));
        SelectionCheckItem colour = (SelectionCheckItem) CheckItemsManagerUtils.getCheckItem(1, 1);
        assertEquals("黄", colour.findLabelByValue("Y"));
        NumericalCheckItem ph = (NumericalCheckItem) CheckItemsManagerUtils.getCheckItem(1, 4);
        assertEquals("4.5-8.0", ph.getHint());
        // 9 lies outside the hint's 4.5 to 8.0 range, so the numerical item flags it.
        assertTrue(ph.isNeedAlarm("9"));
        // items of one group are charted together, an ungrouped one alone
        List<List<CheckItem>> pressure = CheckItemsManagerUtils.getCategory(3).getGroupedCheckItems();
        assertEquals(1, pressure.size());
        assertEquals(2, pressure.get(0).size());
        // Twelve lists for category 1 follow from the grouping rule above: every urine item that
        // belongs to no group forms a list of its own.
        assertEquals(12, urine.getGroupedCheckItems().size());
    }

    @Test
    public void entitiesMapToTheirTables() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Empties the Record table first, so that the counts and the unique_id lookups below see
        // only rows written here.
        db.getWritableDatabase().delete("Record", null, null);
        Remind remind = new Remind();
        remind.setName("吃药");
        // The times are added late first; the assertion below expects them read back ordered, with
        // 08:00 first.
        remind.addTime(new Remind.RemindTime(20, 30));
        remind.addTime(new Remind.RemindTime(8, 0));
        long id = db.insert(remind);
        Remind read = db.get(id, Remind.class);
        assertEquals("吃药", read.getName());
        assertEquals(2, read.getRemindTimeList().size());
        assertEquals("08:00", read.getRemindTimeList().get(0).toString());
        assertEquals(remind.getUniqueId(), read.getUniqueId());

        Record record = new Record();
        record.unique_id = "u-1";
        record.type = 1;
        record.content = "{\"0\":\"+\"}";
        record.synced = false;
        // With the boolean synced false, the content values hold it as the integer 0.
        ContentValues values = EntityUtils.toContentValues(record, true);
        assertEquals(0, values.getAsInteger("synced").intValue());
        db.insertWithOnConflict(record);
        record.content = "changed";
        // A second insert with the same unique_id must leave one row that still has the first
        // content, so the conflict keeps the existing row.
        db.insertWithOnConflict(record);
        List<Record> records = db.query(Record.class, "unique_id = ?", new String[]{"u-1"}, null, null);
        assertEquals(1, records.size());
        assertEquals("{\"0\":\"+\"}", records.get(0).content);
        assertEquals(0, records.get(0).toMap().get("deleted"));
        // toMap carries deleted as 0 but leaves synced out.
        assertFalse(records.get(0).toMap().containsKey("synced"));

        // check records and diaries share that table; the sync reads both as Record
        CheckRecord check = new CheckRecord(0, 1, new java.util.Date());
        check.addRecord(0, "++");
        db.insert(check);
        Diary diary = new Diary();
        diary.setContent("今天感觉不错");
        db.insert(diary);
        // Excludes the row written above and orders by type, so the diary, with type 999, comes
        // after the check record.
        List<Record> all = db.query(Record.class, "unique_id <> ?", new String[]{"u-1"}, "type", null);
        assertEquals(2, all.size());
        assertEquals("{\"0\":\"++\"}", all.get(0).content);
        assertEquals(999, all.get(1).type);
        assertEquals("今天感觉不错", all.get(1).content);
    }
}
