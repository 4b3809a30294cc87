/*
 * Reminder record received from the server and passed between components as a Serializable intent
 * extra. The nested Time parser turns its time string into an hour and a minute, and key_id serves
 * as the reminder's numeric id.
 */
package com.dallelio.healthplan;

import android.util.Log;

import com.dallelio.easy.commons.utils.StringUtils;

import java.io.Serializable;

public class Remind implements Serializable {
    public String title;
    public String content;
    public String key;
    public String time;
    public int key_id;

    public Remind() {
    }

    public Time getRemindTime() {
        return Time.parse(time);
    }

    public int getId() {
        return key_id;
    }

    public static class Time {
        public int hour = -1;
        public int minute = -1;

        public boolean isValid() {
            return hour >= 0 && minute >= 0;
        }

        /**
         * Expects "H:M". For example, "08:30" gives 8 and 30, and "8" leaves both parts at -1.
         * "08:xx" keeps hour 8 but leaves minute at -1, so isValid rejects it.
         */
        public static Time parse(String timeStr) {
            Time time = new Time();
            if (!StringUtils.isBlank(timeStr)) {
                String[] split = timeStr.split(":");
                if (split.length == 2) {
                    try {
                        time.hour = Integer.parseInt(split[0]);
                        time.minute = Integer.parseInt(split[1]);
                    }
                    catch (NumberFormatException e) {
                        Log.w("Remind.Time", "parse time failed:" + timeStr);
                    }
                }
            }
            return time;
        }
    }


}
