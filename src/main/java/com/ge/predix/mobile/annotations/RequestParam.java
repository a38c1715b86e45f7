package com.ge.predix.mobile.annotations;

import com.ge.predix.mobile.enums.ParamLocation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @hide
 * RequestParam binds a parameter of the controller to a value of the request: JSON body key, header or query parameter.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {
	/**
	 * The key, header name or query parameter name to bind.
	 */
	String value();

	boolean required() default true;

	/**
	 * By default all three places are searched. DBService narrows a parameter to BODY or QUERY.
	 */
	ParamLocation[] location() default {ParamLocation.BODY, ParamLocation.HEADER, ParamLocation.QUERY};
}
