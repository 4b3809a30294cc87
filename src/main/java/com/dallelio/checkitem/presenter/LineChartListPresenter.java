/*
 * Builds one chart data set per group of check items in the view's category. For each group it
 * asks the line data service for at most LIMIT records. It keeps only the groups whose chart has
 * at least one x label, collecting the charts and their groups in two lists with the same order.
 * It passes the kept groups to the view before returning the charts as a single, final page.
 */
package com.dallelio.checkitem.presenter;

import android.content.Context;

import com.github.mikephil.charting.data.LineData;
import com.dallelio.checkitem.CheckItem;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.service.DefaultCheckRecordLineDataListService;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.ArrayList;
import java.util.List;

public class LineChartListPresenter extends ListPresenterSupport<List<LineData>, LineData> {

    private final Context context;
    private LineChartView lineChartView;
    /**
     * Maximum number of records, the most recent ones, plotted in each chart.
     */
    public static final int LIMIT = 15;

    public LineChartListPresenter(Context context, ListViewSupport<List<LineData>, LineData> listView, LineChartView lineChartView) {
        super(listView);
        this.context = context;
        this.lineChartView = lineChartView;
    }

    @Override
    protected boolean refreshOnCreate() {
        return false;
    }

    @Override
    protected Result doRefresh() {
        DefaultCheckRecordLineDataListService checkRecordLineDataListService = new DefaultCheckRecordLineDataListService();
        CheckItemCategory category = lineChartView.getCategory();
        List<List<CheckItem>> groupedCheckItemList = category.getGroupedCheckItems();
        List<List<CheckItem>> hasDataGroupedCheckItems = new ArrayList<List<CheckItem>>();
        List<LineData> lineDataList = new ArrayList<LineData>();
        for (List<CheckItem> checkItemList : groupedCheckItemList) {
            LineData lineData = checkRecordLineDataListService.getLineData(context, checkItemList, LineChartListPresenter.LIMIT);
            // Null means some item in the group cannot be charted; empty x values mean no records
            // were found; either way the group is skipped.
            if (lineData != null && CollectionUtils.isNotEmpty(lineData.getXVals())) {
                lineDataList.add(lineData);
                hasDataGroupedCheckItems.add(checkItemList);
            }
        }
        Result result = new Result();
        result.result = lineDataList;
        result.success = true;
        result.noMoreData = true;
        // Sent to the view here so its group list matches the order of lineDataList in the
        // returned result.
        lineChartView.setHasDataGroupedCheckItems(hasDataGroupedCheckItems);
        return result;
    }

    @Override
    protected Result doLoadMore() {
        return new Result();
    }

    /**
     * Callbacks the presenter needs from its view: the category to chart, and a sink for the
     * groups that produced charts.
     */
    public interface LineChartView {
        CheckItemCategory getCategory();

        void setHasDataGroupedCheckItems(List<List<CheckItem>> hasDataGroupedCheckItems);
    }
}
