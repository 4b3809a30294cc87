/*
 * Maps one note to a row of the Record table through the Table, Column and Id annotations. A new
 * instance starts with id 0, a random unique id, type 999, the current time and both flags false.
 * It is Serializable so a note can travel as an Intent extra.
 */
package com.dallelio.diary;

import com.dallelio.easy.core.db.annotation.Column;
import com.dallelio.easy.core.db.annotation.Id;
import com.dallelio.easy.core.db.annotation.Table;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * A recovery note: a row of type 999 in the Record table that check records and synced records share.
 */
@Table("Record")
public class Diary implements Serializable {
    @Id
    @Column("_id")
    private long id = 0;
    @Column("unique_id")
    private String uniqueId = UUID.randomUUID().toString();
    @Column("type")
    private int type = 999;
    @Column("date")
    private Date createDate = new Date();
    @Column("content")
    private String content;
    @Column("synced")
    private boolean synced = false;
    @Column("deleted")
    private boolean deleted = false;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The first line of the content.
     */
    public String getTitle() {
        // Trims first, then splits once at the first newline, so "\n  Milk\nEggs" gives "Milk".
        // Content without a newline comes back whole, and null gives an empty string.
        return content == null ? "" : content.trim().split("\n", 2)[0];
    }

    public String getCreateDateStr() {
        // Builds a new formatter on each call, in the default time zone, precise to the minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(createDate);
    }
}
