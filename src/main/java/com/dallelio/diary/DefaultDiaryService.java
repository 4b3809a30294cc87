/*
 * Writes diary entries to the local database. Each call opens its own Database from the given
 * context. Delete and update change flags on the existing row instead of removing it, and both
 * clear the synced flag.
 */
package com.dallelio.diary;

import android.content.Context;

import com.dallelio.easy.core.db.Database;

public class DefaultDiaryService {

    public void save(Context context, String content) {
        Diary diary = new Diary();
        diary.setContent(content);

        Database database = new Database(context);
        database.insert(diary);
    }

    public void delete(Context context, long id) {
        Database database = new Database(context);
        Diary diary = database.get(id, Diary.class);

        if (diary != null) {
            diary.setDeleted(true);
            diary.setSynced(false);
            database.update(diary);
        }
    }

    public void update(Context context, long id, String content) {
        Database database = new Database(context);
        Diary diary = database.get(id, Diary.class);

        // An id with no stored row is not an error: the content is saved as a new diary instead.
        if (diary == null) {
            diary = new Diary();
            diary.setContent(content);
            database.insert(diary);
        } else {
            diary.setContent(content);
            diary.setDeleted(false);
            diary.setSynced(false);
            database.update(diary);
        }
    }
}
