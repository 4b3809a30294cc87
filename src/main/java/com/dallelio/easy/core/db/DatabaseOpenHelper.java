package com.dallelio.easy.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables the entities map to (names as DatabaseUtils.getTableName gives them): "Record",
 * shared by Record, CheckRecord and Diary (type 999), and "remind".
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dallelio.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unique_id is UNIQUE so that records pulled again are ignored on insert
        db.execSQL("CREATE TABLE Record (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT UNIQUE,"
                + " type INTEGER NOT NULL, date INTEGER, content TEXT, hash INTEGER,"
                + " synced INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, id_in_device INTEGER)");
        db.execSQL("CREATE TABLE remind (id INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT,"
                + " name TEXT, remind_time_list TEXT, is_remind INTEGER, create_time INTEGER,"
                + " update_time INTEGER, deleted INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
