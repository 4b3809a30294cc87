/*
 * Builds sample line-chart data: COUNT x positions labelled 0 to 9 and two filled series of random
 * values, colored from the palettes in DefaultCheckRecordLineDataListService. Each call gives
 * different values.
 */
package com.dallelio.checkitem;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dallelio.checkitem.service.DefaultCheckRecordLineDataListService;

import java.util.ArrayList;
import java.util.List;

public class DemoLineChartDataBuilder {
	public static final int COUNT = 10;

	public LineData build() {
		List<String> xVals = new ArrayList<>();
		for (int i = 0; i < COUNT; i++) {
			xVals.add(Integer.toString(i));
		}
		LineData lineData = new LineData(xVals);
		LineDataSet dataSet1 = buildLow();
		LineDataSet dataSet2 = buildHigh();
		// The low series is added first, so it is dataset index 0 and takes the first legend slot
		// in LineChartUtils.bind; its palette index 0 matches that position.
		lineData.addDataSet(dataSet1);
		lineData.addDataSet(dataSet2);
		return lineData;
	}

	private LineDataSet buildHigh() {
		List<Entry> yVals = new ArrayList<>();
		// Each entry's x index is its loop position, so the values line up with the xVals labels
		// from build.
		for (int i = 0; i < COUNT; i++) {
			// Math.random() is in [0,1), so values fall in [90,140).
			Entry entry = new Entry((float) (Math.random() * 50 + 90), i);
			yVals.add(entry);
		}
		LineDataSet dataSet = new LineDataSet(yVals, "收缩压");
		dataSet.setFillColor(DefaultCheckRecordLineDataListService.fill_colors[1]);
		// Fill alpha is on the 0-255 scale, so 100 leaves the fill partly see-through.
		dataSet.setFillAlpha(100);
		dataSet.setDrawFilled(true);
		dataSet.setColor(DefaultCheckRecordLineDataListService.line_colors[1]);
		return dataSet;
	}

	private LineDataSet buildLow() {
		List<Entry> yVals = new ArrayList<>();
		for (int i = 0; i < COUNT; i++) {
			// Values fall in [60,90).
			Entry entry = new Entry((float) (Math.random() * 30 + 60), i);
			yVals.add(entry);
		}
		LineDataSet dataSet = new LineDataSet(yVals, "舒张压");
		dataSet.setFillColor(DefaultCheckRecordLineDataListService.fill_colors[0]);
		dataSet.setFillAlpha(100);
		dataSet.setDrawFilled(true);
		dataSet.setColor(DefaultCheckRecordLineDataListService.line_colors[0]);
		return dataSet;
	}
}
