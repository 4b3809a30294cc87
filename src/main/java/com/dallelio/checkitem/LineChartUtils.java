/*
 * Fills a chart layout from LineData. It sets up a non-interactive chart, fills up to two legend
 * slots, each a color swatch and a name, and shows a separate no-data text when the data has no y
 * values.
 */
package com.dallelio.checkitem;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChartUtils {

	/**
	 * Legend slot views indexed by dataset position. bind handles at most two datasets, because a
	 * third would index past these arrays.
	 */
	private static final int[] item_color_view_ids = new int[] {R.id.item1_color, R.id.item2_color};
	private static final int[] item_name_view_ids = new int[] {R.id.item1_name, R.id.item2_name};

  public static void bind(View v, LineData lineData) {
		LineChart lineChart = (LineChart)v.findViewById(R.id.lineChart);
		initLineChart(lineChart);
		int i=0;
		for (;i<lineData.getDataSetCount();i++) {
			LineDataSet dataSet = (LineDataSet)lineData.getDataSetByIndex(i);
			View colorView = v.findViewById(item_color_view_ids[i]);
			colorView.setVisibility(View.VISIBLE);
			colorView.setBackgroundColor(dataSet.getColor());
			TextView nameView = (TextView)v.findViewById(item_name_view_ids[i]);
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(dataSet.getLabel());
		}
		// Slots beyond the dataset count are hidden, so a layout reused with fewer series shows no
		// stale legend entries.
		for (i=lineData.getDataSetCount();i<item_name_view_ids.length;i++) {
			v.findViewById(item_color_view_ids[i]).setVisibility(View.GONE);
			v.findViewById(item_name_view_ids[i]).setVisibility(View.GONE);
		}
		View noDataTextView = v.findViewById(R.id.noDataTextView);
		// With no y values the chart is cleared and the layout's own no-data view is shown; the
		// chart's built-in no-data text stays blank because initLineChart sets it to an empty
		// string.
		if (lineData.getYValCount() > 0) {
			noDataTextView.setVisibility(View.GONE);
			lineChart.setData(lineData);
		} else {
			noDataTextView.setVisibility(View.VISIBLE);
			lineChart.clear();
		}
	}

	private static void initLineChart(LineChart lineChart) {
		lineChart.setTouchEnabled(false);
		lineChart.getXAxis().setEnabled(false);
		lineChart.getAxisLeft().setEnabled(false);
		lineChart.getAxisRight().setEnabled(false);
		lineChart.setHighlightEnabled(false);
		lineChart.setHighlightIndicatorEnabled(false);
		lineChart.setDescription("");
		lineChart.setNoDataText("");
		Legend legend = lineChart.getLegend();
		legend.setEnabled(false);
	}

}
