/*
 * Draws one main series of dated measure values, plus any additional series, on a LineView2 chart
 * and can export the chart as an image. Callers set the data and add extra series before the view
 * is created, because onCreateView fills the chart; data set later is not drawn unless
 * fillDataToLineView is called again. The main series supplies the x-axis date labels and the
 * per-point labels, while additional series contribute only values. exportPicture uses the view
 * kept from onCreateView and shows a dialog reporting success or failure.
 */
package com.brirotor.health.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dacer.androidcharts.LineView2;
import com.brirotor.health.R;
import com.brirotor.health.common.ContextUtils;
import com.brirotor.health.common.DateUtil;
import com.brirotor.health.common.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordLineChartFragment extends Fragment {

    private RecordMeasureSeriesData data;
    private LineView2 lineView2;

    /**
     * Extra series are matched to the main series' date labels by index only; their own dates are
     * not read.
     */
    private List<RecordMeasureSeriesData> additionalSeriesData = new ArrayList<RecordMeasureSeriesData>();

    public RecordLineChartFragment() {
    }

    public void setData(RecordMeasureSeriesData data) {
        this.data = data;
    }

    public void addAdditionalSeriesData(RecordMeasureSeriesData additionalData) {
        additionalSeriesData.add(additionalData);
    }

    public void fillDataToLineView(LineView2 lineView) {
        // With no main data the chart is left unfilled, and the additional series are not drawn
        // either.
        if (data == null || data.getSize() == 0) {
            return;
        }

        ArrayList<String> xLabelList = new ArrayList<String>();
        ArrayList<Double> seriesDoubleValueList = new ArrayList<Double>();
        List<String> labels = new ArrayList<String>();

        // The three lists stay index-aligned with one entry per point, and dates use the yy/MM/dd
        // pattern on the x-axis.
        for (int i = 0; i < data.getSize(); i++) {
            xLabelList.add(DateUtil.getFormattedDate("yy/MM/dd", data.getDateList().get(i)));
            seriesDoubleValueList.add(data.getValueList().get(i));
            labels.add(data.getLabelList().get(i));
        }

        ArrayList<ArrayList<Double>> seriesList = new ArrayList<ArrayList<Double>>();
        seriesList.add(seriesDoubleValueList);
        // Only the main series gets point labels, wrapped as a fixed-size list with a single
        // element.
        List<List<String>> dataLabelList = Arrays.asList(labels);

        for (RecordMeasureSeriesData additionalData : additionalSeriesData) {
            ArrayList<Double> additionalSeriesValueList = new ArrayList<Double>();
            for (int i = 0; i < additionalData.getSize(); i++) {
                additionalSeriesValueList.add(additionalData.getValueList().get(i));
            }
            seriesList.add(additionalSeriesValueList);
        }

        lineView.setBottomTextList(xLabelList);
        lineView.setDataList(seriesList, dataLabelList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record_line_chart, container, false);

        LineView2 lineView = (LineView2) rootView.findViewById(R.id.recordSummaryFragmentLineView);
        lineView.setDrawDotLine(true);
        lineView.setShowPopup(1);
        fillDataToLineView(lineView);

        this.lineView2 = lineView;
        return rootView;
    }

    public void exportPicture(String measureName) {
        // lineView2 is set in onCreateView, so this must run after the view exists; the measure
        // name starts the message shown in the result dialog.
        boolean suc = FileUtils.saveLineViewToBitmap(this.lineView2,
                measureName, ContextUtils.getApplicationName(getActivity()), getActivity());

        if (suc) {
            Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_export_title)
                    .setMessage(measureName + getString(R.string.dialog_export_success_msg))
                    .setPositiveButton(R.string.dialog_OK, null)
                    .create();
            dialog.show();
        } else {
            Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_export_title)
                    .setMessage(measureName + getString(R.string.dialog_export_failed_msg))
                    .setPositiveButton(R.string.dialog_OK, null)
                    .create();
            dialog.show();
        }
    }
}
