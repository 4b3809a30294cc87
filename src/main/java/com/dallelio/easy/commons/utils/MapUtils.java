/*
 * Turns a bean into a map from field name to value by reflection.
 */
package com.dallelio.easy.commons.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtils {

    /**
     * A new mutable map of the bean's public instance fields, by field name.
     */
    public static Map<String, Object> toMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        // getFields returns only public fields, inherited ones included, so private fields behind
        // getters are skipped. The LinkedHashMap keeps the order reflection returned them in.
        for (Field field : bean.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    map.put(field.getName(), field.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
