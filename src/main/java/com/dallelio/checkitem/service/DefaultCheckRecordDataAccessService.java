/*
 * Fetches the check record with a given unique id, ordered by date so the newest match comes
 * first.
 */
package com.dallelio.checkitem.service;

import android.content.Context;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;

import java.util.List;

public class DefaultCheckRecordDataAccessService {
    public CheckRecord findByUniqueId(Context context, String uniqueId) {
        Database database = new Database(context);
        List<CheckRecord> list = database.query(CheckRecord.class, "unique_id = ?", new String[]{uniqueId}, "date desc", null);
        // If nothing matches, get(0) fails instead of returning null.
        return list.get(0);
    }
}
