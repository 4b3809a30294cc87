/*
 * Stores Remind records in the local database, opening a new Database handle on each call.
 */
package com.dallelio.remind;

import android.content.Context;

import com.dallelio.easy.core.db.Database;

import java.util.List;

public class DefaultRemindListService {

    public void save(Context context, Remind remind) {
        Database database = new Database(context);
        // An id of 0, as a fresh Remind has, means the record is not yet stored, so it is
        // inserted.
        if (remind.getId() > 0) {
            database.update(remind);
        } else {
            database.insert(remind);
        }
    }

    public void delete(Context context, long id) {
        Database database = new Database(context);
        database.delete(Remind.class, id);
    }

    public List<Remind> getRemindList(Context context) {
        Database database = new Database(context);
        // Returns rows with deleted = 0, with enabled reminders first.
        return database.query(Remind.class, "deleted = 0", null, "is_remind desc", null);
    }

}
