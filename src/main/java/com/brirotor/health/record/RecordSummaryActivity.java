package com.brirotor.health.record;

import com.brirotor.health.R;
import com.brirotor.health.meta.CheckItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A category that can be charted: its records over time in one RecordLineChartFragment (first
 * chartable item as the main series, the others added), above the list of records.
 */
public class RecordSummaryActivity extends RecordListActivity {

    @Override
    protected void fillRecordList(List<CheckItemCategoryRecord> records) {
        super.fillRecordList(records);
        List<CheckItemCategoryRecord> ascending = new ArrayList<CheckItemCategoryRecord>(records);
        CheckItemRecordUtils.sortByCreateTime(ascending, true);

        RecordLineChartFragment chart = new RecordLineChartFragment();
        List<CheckItem> items = category.getCanShowChartItems();
        for (int i = 0; i < items.size(); i++) {
            RecordMeasureSeriesData data = CheckItemRecordUtils.filterMeasureData(items.get(i), ascending);
            if (i == 0) {
                chart.setData(data);
            } else {
                chart.addAdditionalSeriesData(data);
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.recordChartContainer, chart).commit();
    }
}
