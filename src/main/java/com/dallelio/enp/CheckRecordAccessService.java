/*
 * Looks up and stores CheckRecord rows by their id_in_device column, opening a new Database on
 * each call. save inserts a record only when no row shares its idInDevice and otherwise hands back
 * the stored row, so batchSave skips records already saved.
 */
package com.dallelio.enp;

import android.content.Context;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.db.Database;

import java.util.List;

public class CheckRecordAccessService {

	public CheckRecord findLatestRecordInDevice(Context context) {
		Database database = new Database(context);
		// Sorting by id_in_device descending with a limit of one row returns the newest device
		// record, or null when none is stored.
		List<CheckRecord> records = database.query(CheckRecord.class,
				"id_in_device is not null", null, "id_in_device desc", "0,1");
		if (!CollectionUtils.isEmpty(records)) {
			return records.get(0);
		}
		return null;
	}

	public CheckRecord findByIdInDevice(Context context, long idInDevice) {
		Database database = new Database(context);
		List<CheckRecord> records = database.query(CheckRecord.class,
				"id_in_device = ?",
				new String[] { Long.toString(idInDevice) }, null, null);
		if (!CollectionUtils.isEmpty(records)) {
			return records.get(0);
		}
		return null;
	}

	public void batchSave(Context context, List<CheckRecord> list) {
		for (CheckRecord checkRecord : list) {
			save(context, checkRecord);
		}
	}

	public CheckRecord save(Context context, CheckRecord checkRecord) {
		Database database = new Database(context);
		// An existing row wins: the passed record's fields are not written and its id is not set.
		CheckRecord storedRecord = findByIdInDevice(context, checkRecord.getIdInDevice());
		if (storedRecord == null) {
			long id = database.insertWithOnConflict(checkRecord);
			checkRecord.setId(id);
		} else {
			checkRecord = storedRecord;
		}
		return checkRecord;
	}
}
