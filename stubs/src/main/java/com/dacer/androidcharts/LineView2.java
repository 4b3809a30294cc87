// Stand-in for the androidcharts (dacer) LineView2 line chart: a plain View that holds its data and settings (draws nothing).
package com.dacer.androidcharts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters only store values that nothing reads, so unlike the real chart no dots, popups or lines
 * appear after invalidate.
 */
public class LineView2 extends View {
    private boolean drawDotLine;
    private int showPopup;
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Double>> dataList = new ArrayList<>();
    private List<List<String>> dataLabelList = new ArrayList<>();

    public LineView2(Context context) {
        super(context);
    }

    public LineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
    }

    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Double>> dataList, List<List<String>> dataLabelList) {
        this.dataList = dataList;
        this.dataLabelList = dataLabelList;
        invalidate();
    }
}
