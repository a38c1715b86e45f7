package com.ge.predix.mobile.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @hide
 * PathVariable provides a mechanism to annotate parameters of the controller used in a REST API call.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface PathVariable {
	// A URI path that could contain placeholders for variables
	String value() default "";
}
