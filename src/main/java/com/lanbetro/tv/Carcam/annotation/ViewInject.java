/*
 * Field annotation kept at runtime for reflection. It carries an int value, which defaults to -999
 * when omitted.
 */
package com.lanbetro.tv.Carcam.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value() default -999;
}
