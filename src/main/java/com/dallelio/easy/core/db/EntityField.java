/*
 * Wraps one reflected entity field and answers what EntityUtils needs to convert it: its Java type
 * family, whether it carries @Id, its column name and how a Date is stored. Most type checks
 * accept both the primitive and its wrapper, so int and Integer fields convert the same way.
 */
package com.dallelio.easy.core.db;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.db.annotation.Column;
import com.dallelio.easy.core.db.annotation.DateType;
import com.dallelio.easy.core.db.annotation.Id;

import java.lang.reflect.Field;
import java.util.Date;

public class EntityField {

    private Field property;

    public EntityField(Field property) {
        this.property = property;
    }

    /**
     * Access errors are swallowed, so a failed write leaves the field unchanged; a value of the
     * wrong type still throws IllegalArgumentException from Field.set.
     */
    public <T> void setValue(T entity, Object value) {
        try {
            property.set(entity, value);
        } catch (IllegalAccessException e) {
            //ignored
        }
    }

    public <T> Object getValue(T entity) {
        Object value = null;
        try {
            // A failed read returns null, which toContentValues then treats like an unset field.
            value = property.get(entity);
        } catch (IllegalAccessException e) {
            //ignored
        }
        return value;
    }

    public boolean isLong() {
        Class<?> type = property.getType();
        return type.equals(long.class) || type.equals(Long.class);
    }

    public boolean isInteger() {
        Class<?> type = property.getType();
        return type.equals(int.class) || type.equals(Integer.class);
    }

    public boolean isShort() {
        Class<?> type = property.getType();
        return type.equals(short.class) || type.equals(Short.class);
    }

    public boolean isByteArray() {
        Class<?> type = property.getType();
        // Only byte[] counts; Byte[] has a non-primitive component type and falls through to the
        // other checks.
        return type.isArray() && (type.getComponentType().equals(byte.class));
    }

    public boolean isFloat() {
        Class<?> type = property.getType();
        return type.equals(float.class) || type.equals(Float.class);
    }

    public boolean isDouble() {
        Class<?> type = property.getType();
        return type.equals(double.class) || type.equals(Double.class);
    }

    public boolean isBoolean() {
        Class<?> type = property.getType();
        return type.equals(boolean.class) || type.equals(Boolean.class);
    }

    public boolean isString() {
        return String.class.isAssignableFrom(property.getType());
    }

    public boolean isId() {
        return property.getAnnotation(Id.class) != null;
    }

    public boolean isDate() {
        // Assignability lets subclasses of Date count as dates too.
        return Date.class.isAssignableFrom(property.getType());
    }

    public String getColumnName() {
        Column annotation = property.getAnnotation(Column.class);
        String name;
        if (annotation == null) {
            name = property.getName();
        } else {
            name = annotation.value();
            // A blank @Column value falls back to the Java field name, so a field named count with
            // an empty annotation maps to column count.
            if (!StringUtils.isNotBlank(name)) {
                name = property.getName();
            }
        }
        return name;
    }

    public Class<?> getType() {
        return property.getType();
    }

    public DateType.DateTypeEnum getDateType() {
        DateType annotation = property.getAnnotation(DateType.class);
        // Without @DateType a Date is stored as epoch milliseconds, and the default pattern only
        // matters for the String date type.
        return annotation == null ? DateType.DateTypeEnum.Millisecond : annotation.type();
    }

    public String getDatePattern() {
        DateType annotation = property.getAnnotation(DateType.class);
        return annotation != null ? annotation.pattern() : "yyyy-MM-dd HH:mm:ss";
    }
}
