/*
 * Builds a line chart in code for the check items passed in and fills it from the line data
 * service, using the same limit as the chart list. The chart is then added to the container of the
 * toolbar activity.
 */
package com.dallelio.checkitem.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.presenter.LineChartListPresenter;
import com.dallelio.checkitem.service.DefaultCheckRecordLineDataListService;
import com.dallelio.easy.core.activity.ToolbarActivity;
import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

/**
 * The full-size chart of the group of check items in the extra "checkItems".
 */
public class LineChartActivity extends ToolbarActivity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be a serializable List of CheckItem, such as an ArrayList, because the
        // cast is unchecked.
        List<CheckItem> checkItems = (List<CheckItem>) getIntent().getSerializableExtra("checkItems");
        LineChart lineChart = new LineChart(this);
        lineChart.setData(new DefaultCheckRecordLineDataListService().getLineData(this, checkItems, LineChartListPresenter.LIMIT));
        ((ViewGroup) findView(getContainerId())).addView(lineChart);
    }
}
