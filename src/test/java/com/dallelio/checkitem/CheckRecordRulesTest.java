/*
 * Checks the record rules beneath the screens: which values CheckItem.isNeedAlarm flags, how
 * DefaultCheckRecordService writes a record to the Record table and reads it back, which rows the
 * list leaves out, and how the list and detail screens handle a category with no label.
 */
package com.dallelio.checkitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableLayout;

import com.dallelio.checkitem.activity.CheckRecordDetailActivity;
import com.dallelio.checkitem.activity.CheckRecordListActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.checkitem.service.DefaultCheckRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CheckRecordRulesTest extends CheckRecordTestSupport {

    @Test
    public void numericalValuesOutsideTheirRangeAndPositiveLevelsAreAbnormal() {
        // Item 4 of category 1 treats 4.5 to 8.0 as normal with both ends included, so 4.4 and 8.1
        // are flagged; an empty value is not.
        CheckItem ph = CheckItemsManagerUtils.getCheckItem(1, 4);
        assertFalse(ph.isNeedAlarm("4.5"));
        assertFalse(ph.isNeedAlarm("8.0"));
        assertTrue(ph.isNeedAlarm("4.4"));
        assertTrue(ph.isNeedAlarm("8.1"));
        assertFalse(ph.isNeedAlarm(""));
        // For item 3, N is normal while +- and 阳性 are flagged; 很多 on item 20 is not flagged.
        CheckItem blood = CheckItemsManagerUtils.getCheckItem(1, 3);
        assertFalse(blood.isNeedAlarm("N"));
        assertTrue(blood.isNeedAlarm("+-"));
        assertTrue(blood.isNeedAlarm("阳性"));
        assertFalse(CheckItemsManagerUtils.getCheckItem(1, 20).isNeedAlarm("很多"));
    }

    @Test
    public void valuesAreStoredAsJsonByItemIdWithAFreshUniqueIdAndTheDateInMilliseconds() {
        // Content is JSON keyed by item id as text, the date is kept as the millisecond value
        // passed in, and a new record starts unsynced and undeleted.
        CheckRecord record = save(1, 1700000000000L, 0, "++", 4, "6.5");
        // Each new CheckRecord gets its own unique id.
        assertNotEquals(record.getUniqueId(), new CheckRecord().getUniqueId());
        Cursor row = db.getReadableDatabase().rawQuery("SELECT content, date, synced, deleted FROM Record", null);
        row.moveToFirst();
        assertEquals("{\"0\":\"++\",\"4\":\"6.5\"}", row.getString(0));
        assertEquals(1700000000000L, row.getLong(1));
        assertEquals(0, row.getInt(2));
        assertEquals(0, row.getInt(3));
        row.close();
        CheckRecord read = db.get(record.getId(), CheckRecord.class);
        // Values can be read back with a long item id.
        assertEquals("6.5", read.getItemValue(4L));
        assertEquals(record.getUniqueId(), read.getUniqueId());
        assertEquals(new Date(1700000000000L), read.getCheckDate());
    }

    /**
     * Of three rows only the category 0 record is listed: a row of type 999 inserted straight into
     * the table and a record deleted through the service are both left out.
     */
    @Test
    public void theListLeavesOutDiariesAndDeletedRecords() {
        save(0, 1000L, 0, "80");
        CheckRecord deleted = save(3, 3000L, 0, "120");
        new DefaultCheckRecordService().deleteByUniqueId(RuntimeEnvironment.getApplication(), deleted.getUniqueId());
        ContentValues diary = new ContentValues();
        diary.put("unique_id", "diary-1");
        diary.put("type", 999);
        diary.put("date", 2000L);
        diary.put("content", "今天散步");
        db.getWritableDatabase().insert("Record", null, diary);

        CheckRecordListActivity list = start(CheckRecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckRecordListActivity.class)).get();
        RecyclerView cards = cards(list, 1);
        assertTrue(text(cards.getChildAt(0), R.id.categoryLabel).endsWith("-肾功能"));
    }

    @Test
    public void aRecordOfAnUnknownCategoryShowsItsDateOnlyAndDeletingTheLastRecordClosesTheDetail() {
        // Category 42 gets an empty card label, and its detail page shows a date but no item rows.
        // With one record both arrows are hidden, and after the record is deleted, reload finishes
        // the screen.
        CheckRecord record = save(42, 1000L, 0, "1");
        CheckRecordListActivity list = start(CheckRecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckRecordListActivity.class)).get();
        assertEquals("", text(cards(list, 1).getChildAt(0), R.id.categoryLabel));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckRecordDetailActivity.class);
        intent.putExtra("checkRecord", record);
        intent.putExtra("position", 0);
        CheckRecordDetailActivity detail = start(CheckRecordDetailActivity.class, intent).get();
        View page = fragmentView(detail);
        assertFalse(text(page, R.id.createDate).isEmpty());
        assertEquals(0, ((TableLayout) page.findViewById(R.id.container)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.toLeft).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.toRight).getVisibility());

        new DefaultCheckRecordService().deleteByUniqueId(detail, record.getUniqueId());
        detail.reload();
        assertTrue(detail.isFinishing());
    }
}
