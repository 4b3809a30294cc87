// Stand-in for MPAndroidChart 2.0's LineData: the x labels and the series of a line chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData(List<String> xVals) {
        this.xVals = xVals;
    }

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this(xVals);
        this.dataSets.addAll(dataSets);
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** The number of points in all series together. */
    public int getYValCount() {
        int count = 0;
        for (LineDataSet dataSet : dataSets) {
            count += dataSet.getYVals().size();
        }
        return count;
    }
}
