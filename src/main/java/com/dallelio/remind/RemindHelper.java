/*
 * Indexes the enabled reminders in a list by time of day and finds the next upcoming time. The
 * constructor builds a multimap from each RemindTime to the reminders that use it, plus a sorted
 * list of the distinct times. getLatestRemind compares that list with the current clock and
 * returns the chosen time with its reminders as a LatestReminds.
 */
package com.dallelio.remind;

import com.google.common.collect.HashMultimap;
import com.dallelio.easy.commons.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class RemindHelper {

    private final List<Remind> remindList;
    private List<Remind.RemindTime> remindTimeList;
    private HashMultimap<Remind.RemindTime, Remind> remindTimeMap = HashMultimap.create();

    public RemindHelper(List<Remind> remindList) {
        this.remindList = remindList;
        init();
    }

    private void init() {
        for (Remind remind : remindList) {
            // Reminders with isRemind off are left out. Because RemindTime equality is by minutes,
            // reminders that share 08:00 go under one key, and a reminder that lists 08:00 twice
            // is stored only once.
            if (remind.isRemind()) {
                for (Remind.RemindTime remindTime : remind.getRemindTimeList()) {
                    remindTimeMap.put(remindTime, remind);
                }
            }
        }
        remindTimeList = new ArrayList<Remind.RemindTime>(remindTimeMap.keySet());
        // Orders the distinct times by minutes since midnight, earliest first.
        Collections.sort(remindTimeList, new Comparator<Remind.RemindTime>() {
            @Override
            public int compare(Remind.RemindTime t1, Remind.RemindTime t2) {
                int result = t1.getMinutes() - t2.getMinutes();
                return result > 0 ? 1 : result < 0 ? -1 : 0;
            }
        });
    }

    public HashMultimap<Remind.RemindTime, Remind> getRemindTimeMap() {
        return remindTimeMap;
    }

    public Set<Remind> getRemindList(int remindMinutes) {
        // Looks up a time by minutes since midnight, for example 510 for 08:30. A time that no
        // reminder uses gives an empty set.
        Remind.RemindTime remindTime = new Remind.RemindTime(remindMinutes);
        return remindTimeMap.get(remindTime);
    }

    public LatestReminds getLatestRemind() {
        if (!CollectionUtils.isEmpty(remindTimeList)) {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int minutes = hour * 60 + minute;
            int index = 0;
            // Counts the times at or before the current minute. For example, with 07:00, 12:30 and
            // 21:00 at 12:30, index ends at 2, so 21:00 is picked and a time equal to the current
            // minute is skipped.
            for (Remind.RemindTime remindTime : remindTimeList) {
                if (minutes < remindTime.getMinutes()) {
                    break;
                }
                index ++;
            }
            // past the last time of today, wrap around to the first one
            Remind.RemindTime remindTime;
            if (index < remindTimeList.size()) {
                remindTime = remindTimeList.get(index);
            } else {
                // At 22:00 all three times are past, so index equals the list size and 07:00 is
                // returned.
                remindTime = remindTimeList.get(0);
            }
            Set<Remind> reminds = remindTimeMap.get(remindTime);
            return new LatestReminds(remindTime, reminds);
        }
        // With no enabled times, both fields stay null and isInvalid reports true.
        return new LatestReminds();

    }

    public static class LatestReminds{
        public Remind.RemindTime remindTime;
        public Set<Remind> reminds;

        public LatestReminds(Remind.RemindTime remindTime, Set<Remind> reminds) {
            this.remindTime = remindTime;
            this.reminds = reminds;
        }

        public LatestReminds() {
        }

        public boolean isInvalid() {
            return remindTime == null || CollectionUtils.isEmpty(reminds);
        }

        public String getRemindListString() {
            StringBuffer sb = new StringBuffer();
            for (Remind remind : reminds) {
                if (sb.length() > 0) {
                    // Joins the names with a full-width comma, for example "Walk，Stretch". The
                    // order follows the set's iteration order.
                    sb.append("，");
                }
                sb.append(remind.getName());
            }
            return sb.toString();
        }
    }
}
