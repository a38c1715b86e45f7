package com.ge.predix.mobile.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @hide
 * RequestCompleteOnReturn annotation makes all downstream(C++) network response be returned when this method/(or all methods when annotated at class level) finishes.
 */

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestCompleteOnReturn {}
