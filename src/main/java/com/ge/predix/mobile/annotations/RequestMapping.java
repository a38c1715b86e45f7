package com.ge.predix.mobile.annotations;

import com.ge.predix.mobile.enums.RequestMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @hide
 * RequestMapping maps a service class, or one of its methods, to a PM-API path and the HTTP methods it serves.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMapping {
	// A URI path that could contain {variable} placeholders or a trailing wildcard
	String value() default "";

	// The HTTP methods this mapping serves. DBService puts "db" on the type and the rest of the
	// path, such as "/{dbName}/replication", on each method.
	RequestMethod[] method() default {};

	// Only services marked secure can be reached while the router is in secure mode
	boolean isSecure() default false;
}
