/*
 * Turns the recent check records of one category into chart data, with one line per check item in
 * the group. It queries the newest records up to limit, re-sorts them oldest first, and uses each
 * record's MM/dd date as an x label. It reads each item's stored value from every record and
 * converts it to a y value. The result is null when any item in the group cannot be charted.
 */
package com.dallelio.checkitem.service;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DefaultCheckRecordLineDataListService {

    /**
     * Indexed by the item's position in its group, so a group can have at most two items; the same
     * index picks the fill colour.
     */
    public static final int[] line_colors = new int[] {
            Color.rgb(135, 197, 230), Color.rgb(237, 255, 209)
    };

    public static final int[] fill_colors = new int[] {
            Color.rgb(135, 197, 230), Color.rgb(237, 255, 209)
    };

    public LineData getLineData(Context context, List<CheckItem> checkItemList, int limit) {

        Database database = new Database(context);
        // The type column is matched against the category id of the first item, so the list must
        // not be empty; for example, limit 15 with 20 matching records returns the 15 newest.
        List<CheckRecord> checkRecordList = database.query(CheckRecord.class, "type = ? and deleted = 0", new String[]{Long.toString(checkItemList.get(0).getCategoryId())}, "date desc", ""+limit);
        //时间排序，旧的时间在前
        Collections.sort(checkRecordList, new Comparator<CheckRecord>() {
            @Override
            public int compare(CheckRecord lhs, CheckRecord rhs) {
                Date l = lhs.getCheckDate();
                Date r = rhs.getCheckDate();
                long leftTime, rightTime;
                // A record with no date counts as time 0 and sorts first.
                leftTime = l == null ? 0 : l.getTime();
                rightTime = r == null ? 0 : r.getTime();
                if (leftTime < rightTime) {
                    return -1;
                } else if (leftTime > rightTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        List<String> xValList = new ArrayList<String>();
        List<List<String>> itemValueListList = new ArrayList<List<String>>();
        // Checked before any values are read, so one item that cannot be charted discards the
        // whole group.
        for (CheckItem checkItem : checkItemList) {
            if (checkItem.canShowChart()) {
                itemValueListList.add(new ArrayList<String>());
            } else {
                return null;
            }
        }
        for (CheckRecord record : checkRecordList) {
            String date = new SimpleDateFormat("MM/dd").format(record.getCheckDate());
            // The x label at index n belongs to the record at index n in the sorted list, and each
            // item's value list below uses the same index.
            xValList.add(date);
            for (int i = 0; i < checkItemList.size(); i++) {
                CheckItem checkItem = checkItemList.get(i);
                long itemId = checkItem.getId();
                String value = record.getItemValue(itemId);
                itemValueListList.get(i).add(value);
            }
        }
        List<LineDataSet> lineDataSetList = new ArrayList<LineDataSet>();
        for (int i = 0; i < itemValueListList.size(); i++) {
            final CheckItem checkItem = checkItemList.get(i);
            List<String> itemValueList = itemValueListList.get(i);
            //转换value
            List<Entry> entries = new ArrayList<Entry>();
            for (int j = 0; j < itemValueList.size(); j++) {
                String itemValue = itemValueList.get(j);
                float yValue = checkItem.convertValue(itemValue);
                // The x index j lines the entry up with the date label at xValList index j.
                Entry entry = new Entry(yValue, j);
                entries.add(entry);
            }
            LineDataSet lineDataSet = new LineDataSet(entries, checkItem.getLabel());
            lineDataSet.setColor(line_colors[i]);
            lineDataSet.setFillColor(fill_colors[i]);
            // Fill opacity 200 out of 255.
            lineDataSet.setFillAlpha(200);
            lineDataSet.setDrawFilled(true);
            // The formatter captures this item, so each point's value is shown as the item's label
            // for that number, not as the raw number.
            lineDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v) {
                    return checkItem.findLabelByValue(v);
                }
            });
            lineDataSetList.add(lineDataSet);
        }
        return new LineData(xValList, lineDataSetList);
    }
}
