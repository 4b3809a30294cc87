/*
 * Runtime-retained class annotation giving the name of the database table a type maps to, readable
 * through reflection.
 */
package com.dallelio.easy.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /**
     * The name of the table.
     */
    String value();
}
