/*
 * Runtime-retained field annotation telling how a date field is stored: as milliseconds, as
 * seconds, or as a string formatted with pattern (string by default).
 */
package com.dallelio.easy.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DateType {

    enum DateTypeEnum{
        /**毫秒*/
        Millisecond,
        /**秒*/
        Second,
        /**String*/
        String
    }

    DateTypeEnum type() default DateTypeEnum.String;

    String pattern() default "yyyy-MM-dd HH:mm:ss";
}
