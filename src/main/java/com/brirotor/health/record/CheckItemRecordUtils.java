/*
 * Static helpers for the record screens: they turn a database cursor row into a
 * CheckItemCategoryRecord, pull one check item's values out of many records as chart series data,
 * sort records by creation time, and hold one CheckItemCategory in a static cache. The string
 * constants are the keys that the record activities use for intent extras and list row maps.
 */
package com.brirotor.health.record;

import android.database.Cursor;

import com.brirotor.health.meta.CheckItem;
import com.brirotor.health.meta.CheckItemCategory;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class CheckItemRecordUtils {
    public static final String RECORD_ITEM_DATE_DISPLAY = "itemDateDisplay";
    public static final String RECORD_ITEM_OBJECT = "recordObject";
    public static final String RECORD_CATEGORY = "recordCat";

    public static final String RECORD_CAT_KEY_NAME = "catName";
    /**
     * Static state shared by every caller and read and written only through the two accessors
     * below.
     */
    private static CheckItemCategory categoryInCache;

    /**
     * Expects the cursor to sit on a row with columns _id, date, type, content and hash; type
     * becomes the category id and content is parsed as the JSON of check item values.
     */
    public static CheckItemCategoryRecord toCheckItemCategoryRecord(Cursor cursor) {
        Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
        Long createTime = cursor.getLong(cursor.getColumnIndex("date"));
        Integer categoryId = cursor.getInt(cursor.getColumnIndex("type"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        Integer hash = cursor.getInt(cursor.getColumnIndex("hash"));
        return new CheckItemCategoryRecord(id, createTime, categoryId, content, hash);
    }

    /**
     * Adds one point per record, in list order. The create time is in seconds and becomes
     * milliseconds, so 1400000000 turns into 1400000000000, and a record without this item passes
     * an empty string to convertValue and findLabelByValue.
     */
    public static RecordMeasureSeriesData filterMeasureData(CheckItem checkItem, List<CheckItemCategoryRecord> recordList) {
        RecordMeasureSeriesData recordSeriesData = new RecordMeasureSeriesData();
        for (CheckItemCategoryRecord record : recordList) {
            String value = record.getCheckItemValue(checkItem.getId());
            Date date = new Date(record.getCreateTime() * 1000L);
            recordSeriesData.addData(date, checkItem.convertValue(value), checkItem.findLabelByValue(value));
        }

        return recordSeriesData;
    }

    public static CheckItemCategory getCachedCategory() {
        return CheckItemRecordUtils.categoryInCache;
    }

    public static void setCachedCategory(CheckItemCategory category) {
        CheckItemRecordUtils.categoryInCache = category;
    }

    /**
     * Sorts the list in place; with ascending false the comparison is reversed, so the newest
     * record comes first.
     */
    public static void sortByCreateTime(List<CheckItemCategoryRecord> recordList, final boolean ascending) {
        Collections.sort(recordList, new Comparator<CheckItemCategoryRecord>() {
            @Override
            public int compare(CheckItemCategoryRecord healthRecord1, CheckItemCategoryRecord healthRecord2) {
                Long createTime1 = healthRecord1.getCreateTime();
                Long createTime2 = healthRecord2.getCreateTime();
                return ascending ? createTime1.compareTo(createTime2) : createTime2.compareTo(createTime1);
            }
        });
    }
}
