/*
 * Writes check records: a soft delete by unique id, and a save that updates existing rows or
 * inserts new ones. Every write marks the record unsynced.
 */
package com.dallelio.checkitem.service;

import android.content.ContentValues;
import android.content.Context;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;

public class DefaultCheckRecordService {
    public void deleteByUniqueId(Context context, String uniqueId) {
        Database database = new Database(context);
        ContentValues contentValues = new ContentValues();
        // The row is kept and only flagged; the list and chart queries filter on deleted = 0, so
        // it drops out of both.
        contentValues.put("deleted", true);
        contentValues.put("synced", false);
        database.update(CheckRecord.class, contentValues, "unique_id = ?", new String[]{uniqueId});
    }

    public long save(Context context, CheckRecord checkRecord) {
        Database database = new Database(context);
        long id;
        // A positive id means the record is already stored, so it is updated in place and keeps
        // its id.
        if (checkRecord.getId() > 0) {
            checkRecord.setSynced(false);
            database.update(checkRecord);
            id = checkRecord.getId();
        } else {
            checkRecord.setSynced(false);
            checkRecord.setDeleted(false);
            // New records start not deleted and unsynced; the id returned is the one the insert
            // reports.
            id = database.insert(checkRecord);
        }
        return id;
    }
}
