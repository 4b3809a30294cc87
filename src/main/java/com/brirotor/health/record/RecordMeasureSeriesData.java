package com.brirotor.health.record;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One check item's points over time: date, chart value and point label at the same index.
 */
public class RecordMeasureSeriesData {

    private List<Date> dateList = new ArrayList<Date>();
    private List<Double> valueList = new ArrayList<Double>();
    private List<String> labelList = new ArrayList<String>();

    public void addData(Date date, double value, String label) {
        dateList.add(date);
        valueList.add(value);
        labelList.add(label);
    }

    public int getSize() {
        return dateList.size();
    }

    public List<Date> getDateList() {
        return dateList;
    }

    public List<Double> getValueList() {
        return valueList;
    }

    public List<String> getLabelList() {
        return labelList;
    }
}
