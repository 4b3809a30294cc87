/*
 * Exposes the shared Database through a ContentProvider whose URIs name a table in the first path
 * segment and may add a numeric id as the second. The UriMatcher sorts each URI into COLLECTION or
 * ITEM. For ITEM, query, update and delete replace the caller's selection with a match on that
 * table's id column. Only tables added through the static register methods can be reached, so
 * registration must happen before requests arrive. Each insert, update and delete notifies
 * observers of the affected URI.
 */
package com.dallelio.easy.core.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.dallelio.easy.commons.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SqliteContentProvider extends ContentProvider {

    /**
     * Codes returned by the matcher; a URI matching neither pattern gives UriMatcher.NO_MATCH.
     */
    public static final int COLLECTION = 10001;
    public static final int ITEM = 10002;

    private Database database;
    private ContentResolver contentResolver;
    private UriMatcher uriMatcher;

    /**
     * Static, so registrations are shared by every provider instance in the process; a null id
     * column is stored as given and later falls back to _id.
     */
    private static Map<String, String> tableIdColumnMap = new HashMap<String, String>();
    private static Set<String> registeredTables = new HashSet<String>();

    @Override
    public boolean onCreate() {
        this.database = new Database(getContext());
        this.contentResolver = getContext().getContentResolver();
        // createUriMatcher and getAuthority are protected so a subclass can serve another
        // authority or patterns; the matcher is built once here.
        this.uriMatcher = createUriMatcher();
        return true;
    }

    protected UriMatcher createUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // * matches one segment of any text and # one of digits, so authority/user is COLLECTION
        // and authority/user/5 is ITEM.
        uriMatcher.addURI(getAuthority(), "/*", COLLECTION);
        uriMatcher.addURI(getAuthority(), "/*/#", ITEM);
        return uriMatcher;
    }

    protected String getAuthority() {
        return "com.dallelio.sqlite";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int matchCode = uriMatcher.match(uri);
        if (matchCode == ITEM) {
            // an item URI reads the row of its id, as delete and update do
            selection = getTableId(uri) + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // A URI matching neither pattern skips the query and returns a null cursor.
        if (matchCode == COLLECTION || matchCode == ITEM) {
            String tableName = getTableName(uri);
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query(tableName,
                    projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts only accept a collection URI; the returned URI appends the new row id, which is
        // -1 if the insert failed.
        if (uriMatcher.match(uri) != COLLECTION) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        SQLiteDatabase db = database.getWritableDatabase();
        String tableName = getTableName(uri);
        long id = db.insert(tableName, null, values);
        Uri newUri = ContentUris.withAppendedId(uri, id);
        contentResolver.notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int numberOfRowsDeleted = 0;

        int matchCode = uriMatcher.match(uri);

        SQLiteDatabase db = database.getWritableDatabase();

        // A URI matching neither pattern falls out of the switch, returning 0 without notifying.
        switch (matchCode) {
            case ITEM:
                String id = uri.getLastPathSegment();
                selection = getTableId(uri) + " = ?";
                selectionArgs = new String[]{id};
                // falls through to delete by the id selection
            case COLLECTION:
                numberOfRowsDeleted =
                        db.delete(getTableName(uri), selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return numberOfRowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowsUpdated = 0;

        int matchCode = uriMatcher.match(uri);

        SQLiteDatabase db = database.getWritableDatabase();

        // Mirrors delete: ITEM narrows to one id, COLLECTION uses the caller's selection, anything
        // else updates nothing.
        switch (matchCode) {
            case ITEM:
                String id = uri.getLastPathSegment();
                selection = getTableId(uri) + " = ?";
                selectionArgs = new String[]{id};
                // falls through to update by the id selection
            case COLLECTION:
                rowsUpdated =
                        db.update(
                                getTableName(uri), values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return rowsUpdated;
    }

    protected String getTableId(Uri uri) {
        String tableName = getTableName(uri);
        String idColumn = tableIdColumnMap.get(tableName);
        // A table registered without an id column, or with a blank one, uses _id; unregistered
        // tables never get here because getTableName throws first.
        if (StringUtils.isBlank(idColumn)) {
            idColumn = "_id";
        }
        return idColumn;
    }

    private String getTableName(Uri uri) {
        String tableName = uri.getPathSegments().get(0);
        // Rejects blank names and any table not registered, so a URI can only reach tables added
        // through register.
        if (!StringUtils.isNotBlank(tableName) || !registeredTables.contains(tableName)) {
            throw new SQLiteException("such table is not support : " + tableName);
        }
        return tableName;
    }

    public static void register(String tableName) {
        register(tableName, null);
    }

    public static void register(String tableName, String idColumn) {
        tableIdColumnMap.put(tableName, idColumn);
        registeredTables.add(tableName);
    }
}
