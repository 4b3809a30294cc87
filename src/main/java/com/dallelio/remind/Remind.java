/*
 * Persisted reminder entity mapped to the remind table. It holds a name, an on/off flag, creation
 * and update dates, a random unique id and a list of times of day. The times are RemindTime values
 * compared by minutes since midnight. They are re-sorted whenever they are read through
 * getRemindTimeList or added through addTime, and RemindTimeList converts the list to and from
 * JSON with Gson.
 */
package com.dallelio.remind;

import com.google.gson.Gson;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.db.annotation.Column;
import com.dallelio.easy.core.db.annotation.Id;
import com.dallelio.easy.core.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Table("remind")
public class Remind implements Serializable {
    /**
     * Zero marks a record that is not yet stored. DefaultRemindListService.save inserts such a
     * record, and the editor hides its delete action.
     */
    @Id
    @Column("id")
    private long id = 0;
    /**
     * Each new instance draws a random UUID, which setUniqueId can replace.
     */
    @Column("unique_id")
    private String uniqueId = UUID.randomUUID().toString();
    @Column("name")
    private String name;
    @Column("remind_time_list")
    private RemindTimeList remindTimeList = new RemindTimeList();
    @Column("is_remind")
    private boolean isRemind = false;
    @Column("create_time")
    private Date createTime = new Date();
    @Column("update_time")
    private Date updateTime = new Date();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Sorts in place and returns the field itself, so callers such as the editor's adapter change
     * this reminder's times directly.
     */
    public List<RemindTime> getRemindTimeList() {
        if (CollectionUtils.isNotEmpty(remindTimeList)) {
            Collections.sort(remindTimeList);
        }
        return remindTimeList;
    }

    public void setRemindTimeList(RemindTimeList remindTimeList) {
        this.remindTimeList = remindTimeList;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setIsRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Appends without checking for an equal time, so adding 08:00 twice keeps both entries, then
     * re-sorts the list.
     */
    public void addTime(Remind.RemindTime remindTime) {
        remindTimeList.add(remindTime);
        Collections.sort(remindTimeList);
    }

    /**
     * Time of day whose equality, hash and ordering all rest on getMinutes. An 08:00 built from
     * 480 minutes or from 8 and 0 is therefore the same key.
     */
    public static class RemindTime implements Serializable, Comparable<RemindTime> {
        public int hour;
        public int minute;

        /**
         * Splits minutes since midnight; for example, 605 gives hour 10 and minute 5.
         */
        public RemindTime(int minutes) {
            this.hour = minutes / 60;
            this.minute = minutes % 60;
        }

        public RemindTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Matches equals, which lets RemindHelper use times as multimap keys.
         */
        @Override
        public int hashCode() {
            return getMinutes();
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if (o instanceof RemindTime) {
                RemindTime remindTime = (RemindTime)o;
                if (this.getMinutes() == remindTime.getMinutes()) {
                    equal = true;
                }
            }
            return equal;
        }

        public int getMinutes() {
            return hour * 60 + minute;
        }

        @Override
        public String toString() {
            // Zero-pads both parts, so hour 8 and minute 5 print as "08:05".
            return String.format("%02d:%02d", hour, minute);
        }

        @Override
        public int compareTo(RemindTime remindTime) {
            // Returns 1, 0 or -1 by the sign of the minute difference. For example, 08:30 (510)
            // against 09:00 (540) gives -1. A null argument also gives -1.
            int result = -1;
            if (remindTime != null) {
                int sub = getMinutes() - remindTime.getMinutes();
                if (sub > 0) {
                    result = 1;
                } else if (sub >= 0) {
                    result = 0;
                }
            }
            return result;
        }
    }

    public static class RemindTimeList extends ArrayList<RemindTime> {
        @Override
        public String toString() {
            // Writes the list as a JSON array of objects with hour and minute fields. fromString
            // reads that same form back.
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public static RemindTimeList fromString(String str) {
            Gson gson = new Gson();
            return gson.fromJson(str, RemindTimeList.class);
        }
    }

}
