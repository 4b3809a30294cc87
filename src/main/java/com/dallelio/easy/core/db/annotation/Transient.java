/*
 * Runtime-retained marker annotation for fields, with no attributes, detectable through reflection
 * at run time.
 */
package com.dallelio.easy.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
