/*
 * Thin wrappers over SimpleDateFormat that build a new formatter on each call, in the default
 * locale and time zone.
 */
package com.dallelio.easy.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EasyDateUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * "yyyy-MM-dd", the form parse reads back.
     */
    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatMMDDHHmm(Date date) {
        return format(date, "MM-dd HH:mm");
    }

    /**
     * Throws ParseException when the start of text does not match pattern. parse(formatDate(d),
     * "yyyy-MM-dd") gives midnight of d's day.
     */
    public static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
