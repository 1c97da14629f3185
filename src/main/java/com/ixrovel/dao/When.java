/*
 * Runtime-retained method annotation with the same members as And: a required step text and a
 * timeout defaulting to 0.
 */
package com.ixrovel.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface When {
	String value();
	long timeout() default 0;
}
