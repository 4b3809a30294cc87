/*
 * Android date-format patterns and wrappers that apply them to a Date or Calendar. FileUtils uses
 * the first pattern for picture file names.
 */
package com.brirotor.health.common;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * Its resolution is to the second, so two saves within the same second produce the same file
     * name.
     */
    public static final String DATE_FORMAT_YY_MM_DD_HH_mm_ss_CHART = "yy-MM-dd_kk:mm:ss";
    public static final String DATE_FORMAT_YY_MM_DD_CHART = "yy-MM-dd";
    public static final String DATE_FORMAT_YY_MM_DD_CHART_NEW = "yy/MM/dd";
    public static final String DATE_FORMAT_DD_MM = "MMMdd日";
    public static final String DATE_FORMAT_FULL = "yyyy年MMMdd日";


    public static String getFormattedDate(String format, Date date) {
        return DateFormat.format(format, date).toString();
    }

    public static String getFormattedDate(String format, Calendar date) {
        return DateFormat.format(format, date).toString();
    }
}
