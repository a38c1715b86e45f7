/*
 * Marker annotation for types or methods, kept at runtime so it can be read by reflection. It
 * carries no values.
 */
package com.ge.predix.mobile.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@interface UsesDaggerFactory {
}
