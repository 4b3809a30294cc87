/*
 * Reads and writes CheckRecord rows in the local database. Lookups go through the id_in_device
 * column, and each method opens its own Database from the given context. batchSave loops over
 * save, so records are inserted one at a time and each one gets its row id back.
 */
package com.dallelio.sds.nj;

import android.content.Context;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.db.Database;

import java.util.List;

public class CheckRecordAccessService {
    /**
     * 从设备中查询的记录中，获取当前在本地记录的最大id
     * @param context
     * @return
     */
    public CheckRecord findLatestRecordInDevice(Context context) {
        Database database = new Database(context);
        // Rows with no id_in_device are skipped. Descending order plus limit "0,1" (offset 0,
        // count 1) keeps only the largest id_in_device, and the method returns null when no row
        // qualifies.
        List<CheckRecord> latestRecords = database
                .query(CheckRecord.class,
                        "id_in_device is not null",
                        null,
                        "id_in_device desc",
                        "0,1");
        if (!CollectionUtils.isEmpty(latestRecords)) {
            return latestRecords.get(0);
        } else {
            return null;
        }
    }

    /**
     * 参照idInDevice查询本地记录
     * @param context
     * @param idInDevice
     * @return
     */
    public CheckRecord findByIdInDevice(Context context, long idInDevice) {
        Database database = new Database(context);
        List<CheckRecord> records = database.query(CheckRecord.class,
                "id_in_device = ?", new String[]{Long.toString(idInDevice)}, null, null);
        if(!CollectionUtils.isEmpty(records)) {
            return records.get(0);
        }
        return null;
    }

    /**
     * 批量保存检验记录
     * @param context
     * @param records
     */
    public void batchSave(Context context, List<CheckRecord> records) {
        // An empty list saves nothing.
        for (CheckRecord checkRecord : records) {
            save(context, checkRecord);
        }
    }

    /**
     * 保存检验记录
     * @param context
     * @param checkRecord
     * @return
     */
    public CheckRecord save(Context context, CheckRecord checkRecord) {
        Database database = new Database(context);
        // The row id returned by the insert is written back into the record, and that same object
        // is returned.
        long id = database.insertWithOnConflict(checkRecord);
        checkRecord.setId(id);
        return checkRecord;
    }

}
