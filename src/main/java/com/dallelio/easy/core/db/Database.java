/*
 * Wraps one process-wide SQLiteOpenHelper to insert, update, delete and read annotated entity
 * objects. Each write turns the entity into ContentValues through EntityUtils and gets the table
 * and id column names from DatabaseUtils. Each read maps the cursor rows back into new entities.
 * The first constructor call creates the helper through DBOpenHelperUtils, so a custom builder
 * must be set before any Database exists. The static close acts on the helper that every instance
 * shares.
 */
package com.dallelio.easy.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class Database {

    /**
     * Shared by all instances and set only once, so later constructor calls ignore their context.
     */
    private static SQLiteOpenHelper openHelper;

    public Database(Context context) {
        if (openHelper == null) {
            synchronized (Database.class) {
                // The second null test inside the lock stops two threads that both passed the
                // first test from each building a helper; the application context is passed
                // because the helper outlives any one caller.
                if (openHelper == null) {
                    openHelper = DBOpenHelperUtils.createInstance(//
                            context.getApplicationContext());
                }
            }
        }
    }

    public <T> long insertWithOnConflict(T entity) {
        SQLiteDatabase db = getWritableDatabase();
        // Passing true leaves the id field out so the database assigns it; with CONFLICT_IGNORE a
        // conflicting row is skipped, and the call then returns -1, as it does on error.
        ContentValues values = EntityUtils.toContentValues(entity, true);
        return db.insertWithOnConflict(DatabaseUtils.getTableName(entity), null,
                values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public <T> long insert(T entity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = EntityUtils.toContentValues(entity, true);
        return db.insert(DatabaseUtils.getTableName(entity), null, values);
    }

    public void delete(Class<?> cls, Object id) {
        // The id is matched through its toString text, so a null id throws NullPointerException
        // here.
        delete(cls, DatabaseUtils.getIdPropertyColumnName(cls) + "=?",
                new String[]{id.toString()});
    }

    public void delete(Class<?> cls, String whereClause,
                       String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DatabaseUtils.getTableName(cls),
                whereClause, whereArgs);
    }

    public <T> void update(T entity) {
        SQLiteDatabase db = getWritableDatabase();
        // With false the id stays in the values and is read back out to build the WHERE clause; a
        // null id field is left out of the values, so id.toString() throws.
        ContentValues cv = EntityUtils.toContentValues(entity, false);
        Object id = cv.get(DatabaseUtils.getIdPropertyColumnName(entity));
        db.update(DatabaseUtils.getTableName(entity),
                cv, DatabaseUtils.getIdPropertyColumnName(entity) + " = ?",
                new String[]{id.toString()});
    }

    public <T> void update(Class<T> cls, ContentValues values, String where,
                           String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(DatabaseUtils.getTableName(cls), values, where, whereArgs);
    }

    public <T> T get(Object id, Class<T> cls) {
        // The limit "0, 1" means offset 0 and at most one row; when the list comes back empty the
        // method returns null.
        List<T> list = query(cls, //
                DatabaseUtils.getIdPropertyColumnName(cls) + "=?", //
                new String[]{id.toString()}, null, "0, 1");
        return CollectionUtils.isNotEmpty(list) ? list.get(0) : null;
    }

    public <T> Cursor queryCursor(String tableName, String[] columns, String selection,
                                  String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(tableName,
                columns, selection, selectionArgs, null, null, orderBy);
    }

    public <T> List<T> query(Class<T> cls, String selection,
                             String[] selectionArgs,
                             String orderBy, String limit) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<T> list = new ArrayList<T>();
        try {
            cursor = db.query(
                    DatabaseUtils.getTableName(cls),
                    null, selection, selectionArgs, null, null, orderBy,
                    limit);
            // moveToFirst is false on an empty result, so the loop only runs when there is at
            // least one row.
            if (cursor.moveToFirst()) {
                do {
                    list.add(EntityUtils.toEntity(cursor, cls));
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even when mapping a row throws, so the cursor is released on every path.
            IOUtils.close(cursor);
        }
        return list;
    }

    public SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Closes the helper that every Database shares; the static field is not reset, so later
     * instances keep using that same helper object, and calling this before any Database is
     * constructed throws NullPointerException.
     */
    public static void close() {
        openHelper.close();
    }
}
