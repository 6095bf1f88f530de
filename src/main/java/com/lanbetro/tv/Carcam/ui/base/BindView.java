/*
 * Field annotation carrying a view id and a click flag that defaults to false, kept at runtime so
 * reflection can read it.
 */
package com.lanbetro.tv.Carcam.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)//注解存活的时期，运行时起作用  
@Target(value = {ElementType.FIELD})//注解使用在字段上面  
public @interface BindView {

	int id();

	public boolean click() default false;//获取设置监听属性

}
