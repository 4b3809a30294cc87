/*
 * Picks how the shared SQLiteOpenHelper is built. Database calls createInstance, which uses a
 * builder installed through setBuilder when there is one. Otherwise it uses a default builder that
 * constructs DatabaseOpenHelper.
 */
package com.dallelio.easy.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DBOpenHelperUtils {

    /**
     * Null until setBuilder is called; passing null to setBuilder restores the default builder.
     */
    private static DBOpenHelperBuilder builder;

    private static final DBOpenHelperBuilder DEFAULT_BUILDER =//
            new DBOpenHelperBuilder() {
                @Override
                public SQLiteOpenHelper build(Context context) {
                    return new DatabaseOpenHelper(context);
                }
            };

    public static interface DBOpenHelperBuilder {
        SQLiteOpenHelper build(Context context);
    }

    public static SQLiteOpenHelper createInstance(Context context) {
        return builder == null ? //
                DEFAULT_BUILDER.build(context) :
                builder.build(context);
    }

    public static void setBuilder(DBOpenHelperBuilder builder) {
        DBOpenHelperUtils.builder = builder;
    }
}
