/*
 * Maps one check record to a table row through its column annotations. The row holds an id, a
 * unique id, the category stored as "type", the check date, the item values stored as "content",
 * sync and delete flags, and a device id. Item values sit in a map keyed by check item id, filled
 * through addRecord and read through getItemValue.
 */
package com.dallelio.checkitem.entity;

import com.dallelio.easy.core.db.annotation.Column;
import com.dallelio.easy.core.db.annotation.Id;
import com.dallelio.easy.core.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * One check record: a row of the Record table (type = category id) that diaries and the sync's
 * Record share.
 */
@Table("Record")
public class CheckRecord implements Serializable {
    @Id
    @Column("_id")
    private long id;
    @Column("unique_id")
    private String uniqueId = UUID.randomUUID().toString();
    @Column("type")
    private int categoryId;
    @Column("date")
    private Date checkDate;
    @Column("content")
    private CheckItemValueMap itemValueMap = new CheckItemValueMap();
    /**
     * Both flags start false for a new record. The detail screen pages only through rows with
     * deleted = 0.
     */
    @Column("synced")
    private boolean synced = false;
    @Column("deleted")
    private boolean deleted = false;
    @Column("id_in_device")
    private long idInDevice;

    public CheckRecord() {
    }

    public CheckRecord(long id, int categoryId, Date checkDate) {
        this.id = id;
        this.categoryId = categoryId;
        this.checkDate = checkDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public CheckItemValueMap getItemValueMap() {
        return itemValueMap;
    }

    public void setItemValueMap(CheckItemValueMap itemValueMap) {
        this.itemValueMap = itemValueMap;
    }

    public String getItemValue(long itemId) {
        // The map is keyed by int item ids, so the long is narrowed to int before the lookup.
        return itemValueMap.get((int) itemId);
    }

    public void addRecord(int checkItemId, String value) {
        itemValueMap.put(checkItemId, value);
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getIdInDevice() {
        return idInDevice;
    }

    public void setIdInDevice(long idInDevice) {
        this.idInDevice = idInDevice;
    }
}
