package com.dallelio.easy.commons.utils;

import java.lang.reflect.Method;

public class ObjectUtils {

    /**
     * Rebuilds a value from its stored text through the type's static fromString(String); null
     * gives null.
     */
    public static <T> T fromString(String text, Class<T> type) {
        if (text == null) {
            return null;
        }
        try {
            Method method = type.getMethod("fromString", String.class);
            return type.cast(method.invoke(null, text));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + type.getName() + " from " + text, e);
        }
    }
}
