/*
 * Converts between entity objects and database rows, using the field list from DatabaseUtils.
 * toContentValues reads each mapped field and puts it under its column name, choosing the typed
 * put from the field's Java type. toEntity creates an instance through the no-argument constructor
 * and fills each field from the cursor column of the same name. Both directions test the types in
 * the same order, so a value written by one is read back by the other. Booleans travel as 1 or 0,
 * and dates as milliseconds, seconds or formatted text.
 */
package com.dallelio.easy.core.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dallelio.easy.commons.utils.ObjectUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EntityUtils {

    public static <T> ContentValues toContentValues(T entity, boolean ignoreId) {
        ContentValues cv = new ContentValues();
        List<EntityField> properties = DatabaseUtils.getProperties(entity.getClass());
        for (EntityField property : properties) {
            // Inserts pass true so the database picks the id; update passes false to keep the id
            // for its WHERE clause.
            if (ignoreId && property.isId()) {
                continue;
            }
            Object value = property.getValue(entity);
            // Null fields are left out rather than written as NULL, so an update through these
            // values never clears a column.
            if (value == null) continue;
            if (property.isLong()) {
                cv.put(property.getColumnName(), (Long) value);
            } else if (property.isInteger()) {
                cv.put(property.getColumnName(), (Integer) value);
            } else if (property.isFloat()) {
                cv.put(property.getColumnName(), (Float) value);
            } else if (property.isDouble()) {
                cv.put(property.getColumnName(), (Double) value);
            } else if (property.isShort()) {
                cv.put(property.getColumnName(), (Short) value);
            } else if (property.isBoolean()) {
                // booleans are stored as 1 / 0
                cv.put(property.getColumnName(), ((Boolean) value) ? 1 : 0);
            } else if (property.isByteArray()) {
                cv.put(property.getColumnName(), (byte[]) value);
            } else if (property.isString()) {
                cv.put(property.getColumnName(), (String) value);
            } else if (property.isDate()) {
                Date date = (Date) value;
                switch (property.getDateType()) {
                    case Millisecond:
                        cv.put(property.getColumnName(), date.getTime());
                        break;
                    case Second:
                        // Integer division truncates, so 1500 ms is stored as 1 and the fraction
                        // of a second is lost.
                        cv.put(property.getColumnName(), date.getTime() / 1000);
                        break;
                    case String:
                        String datePattern = property.getDatePattern();
                        // A fresh SimpleDateFormat with the default locale and time zone is built
                        // per value; toEntity parses with the same pattern and defaults.
                        cv.put(property.getColumnName(), (new SimpleDateFormat(datePattern)).format(date));
                        break;
                }
            } else {
                // Any other type is stored as its toString text and read back through
                // ObjectUtils.fromString at the end of toEntity.
                cv.put(property.getColumnName(), value.toString());
            }
        }
        return cv;
    }

    public static <T> T toEntity(Cursor cursor, Class<T> cls) {
        T entity;
        try {
            // Class.newInstance needs an accessible no-argument constructor; any failure is
            // wrapped in a RuntimeException.
            entity = cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("new instance failed", e);
        }
        List<EntityField> properties = DatabaseUtils.getProperties(cls);
        for (EntityField property : properties) {
            // getColumnIndex gives -1 for a column the cursor does not hold, such as one left out
            // of a projection.
            int columnIndex = cursor.getColumnIndex(property.getColumnName());
            // A NULL column leaves a wrapper field (Long, Integer, Boolean...) null, not 0 or false
            if (cursor.isNull(columnIndex) && !property.getType().isPrimitive() && !property.isDate()) {
                property.setValue(entity, null);
                continue;
            }
            if (property.isLong()) {
                property.setValue(entity, cursor.getLong(columnIndex));
                continue;
            }
            if (property.isInteger()) {
                property.setValue(entity, cursor.getInt(columnIndex));
                continue;
            }
            if (property.isFloat()) {
                property.setValue(entity, cursor.getFloat(columnIndex));
                continue;
            }
            if (property.isDouble()) {
                property.setValue(entity, cursor.getDouble(columnIndex));
                continue;
            }
            if (property.isShort()) {
                property.setValue(entity, cursor.getShort(columnIndex));
                continue;
            }
            if (property.isBoolean()) {
                // Any stored number other than 1, including 2, reads back as false.
                property.setValue(entity, cursor.getInt(columnIndex) == 1);
                continue;
            }
            if (property.isByteArray()) {
                property.setValue(entity, cursor.getBlob(columnIndex));
                continue;
            }
            if (property.isString()) {
                property.setValue(entity, cursor.getString(columnIndex));
                continue;
            }
            if (property.isDate()) {
                switch (property.getDateType()) {
                    case Millisecond:
                        long millisecond = cursor.getLong(columnIndex);
                        property.setValue(entity, new Date(millisecond));
                        break;
                    case Second:
                        long second = cursor.getLong(columnIndex);
                        // The 1000L keeps the product in long arithmetic; a stored 1 becomes new
                        // Date(1000).
                        property.setValue(entity, new Date(second * 1000L));
                        break;
                    case String:
                        String datePattern = property.getDatePattern();
                        String dateStr = cursor.getString(columnIndex);
                        try {
                            // A NULL text column gives a null Date, because NULL date columns are
                            // not caught by the check above.
                            Date date = dateStr == null ? null : new SimpleDateFormat(datePattern).parse(dateStr);
                            property.setValue(entity, date);
                        } catch (ParseException e) {
                            // unparsable dates leave the field unset
                        }
                        break;
                }
                continue;
            }
            // Every other type is parsed from the column text into the field's type, mirroring the
            // toString write in toContentValues.
            Object value = ObjectUtils
                    .fromString(cursor.getString(columnIndex), property.getType());
            property.setValue(entity, value);
        }
        return entity;
    }
}
