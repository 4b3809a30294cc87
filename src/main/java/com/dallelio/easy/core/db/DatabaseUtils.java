/*
 * Reflects over entity classes to find table names, the @Id column and the @Column fields, caching
 * each class's field list. getTableName uses the @Table value or else the simple class name.
 * getIdPropertyColumnName walks getProperties for the first field marked @Id and returns its
 * column name, or null when no field has one.
 */
package com.dallelio.easy.core.db;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.db.annotation.Column;
import com.dallelio.easy.core.db.annotation.Table;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseUtils {

    /**
     * Soft references let the garbage collector drop cached lists under memory pressure; a cleared
     * entry is rebuilt on the next lookup and stored again.
     */
    private static ConcurrentHashMap<Class<?>, SoftReference<List<EntityField>>> propertiesCache = //
            new ConcurrentHashMap<Class<?>, SoftReference<List<EntityField>>>();

    public static <T> String getTableName(T entity) {
        return getTableName(entity.getClass());
    }

    public static String getTableName(Class<?> cls) {
        Table annotation = cls.getAnnotation(Table.class);
        return annotation != null ? annotation.value() : cls.getSimpleName();
    }

    public static <T> String getIdPropertyColumnName(T entity) {
        return getIdPropertyColumnName(entity.getClass());
    }

    public static String getIdPropertyColumnName(Class<?> cls) {
        EntityField idProperty = getIdProperty(cls);
        return idProperty != null ? idProperty.getColumnName() : null;
    }

    public static EntityField getIdProperty(Class<?> cls) {
        EntityField ret = null;
        for (EntityField field : getProperties(cls)) {
            if (field.isId()) {
                ret = field;
                break;
            }
        }
        return ret;
    }

    public static List<EntityField> getProperties(Class<?> cls) {
        SoftReference<List<EntityField>> reference = //
                propertiesCache.get(cls);
        List<EntityField> properties;
        if (reference != null) {
            properties = reference.get();
            // An empty list is handled like a cleared reference, so a class with no @Column fields
            // is scanned again on every call.
            if (CollectionUtils.isNotEmpty(properties)) {
                return properties;
            }
        }
        properties = loadProperties(cls);
        propertiesCache.put(cls,
                new SoftReference<List<EntityField>>(properties));
        return properties;
    }

    private static List<EntityField> loadProperties(Class<?> cls) {
        // getDeclaredFields covers only this class and not its superclasses, so @Column fields
        // inherited from a parent class are never mapped.
        Field[] fields = cls.getDeclaredFields();
        List<EntityField> properties = new ArrayList<EntityField>();
        for (Field field : fields) {
            Column annotation = field.getAnnotation(Column.class);
            if (annotation == null) {
                continue;
            }
            // setAccessible lets EntityField read and write private fields without
            // IllegalAccessException.
            field.setAccessible(true);
            properties.add(new EntityField(field));
        }
        return properties;
    }
}
