/*
 * Runtime-retained field annotation giving the name of the database column a field maps to,
 * readable through reflection.
 */
package com.dallelio.easy.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * The name of the column.
     */
    String value();
}
