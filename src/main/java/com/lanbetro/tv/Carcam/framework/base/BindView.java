/*
 * Marks a field with a view id and a click flag, kept at runtime so reflection can read it.
 */
package com.lanbetro.tv.Carcam.framework.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only fields may carry this annotation.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
    /**
     * view的id
     */
    int id();

    /**
     * 是否需要点击
     */
    boolean click() default false;
}
