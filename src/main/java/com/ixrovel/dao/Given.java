/*
 * Runtime-kept method annotation marking a Given step's glue method; value holds the step regex
 * that MethodsNotImplHelper prints, and timeout defaults to 0.
 */
package com.ixrovel.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Given {
	String value();
	long timeout() default 0;
}
