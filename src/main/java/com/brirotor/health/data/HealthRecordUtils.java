/*
 * Builds a HealthRecord from the cursor's current row, reading the _id, date, type, content and
 * hash columns; the caller must first move the cursor onto a row.
 */
package com.brirotor.health.data;

import android.database.Cursor;

public abstract class HealthRecordUtils {
	public static HealthRecord toHealthRecord(Cursor cursor) {
		Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
		Long createTime = cursor.getLong(cursor.getColumnIndex("date"));
		Integer categoryId = cursor.getInt(cursor.getColumnIndex("type"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		Integer hash = cursor.getInt(cursor.getColumnIndex("hash"));
		return new HealthRecord(id, createTime, categoryId, content, hash);
	}
}
