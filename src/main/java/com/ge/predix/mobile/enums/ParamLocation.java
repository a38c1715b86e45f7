package com.ge.predix.mobile.enums;

/**
 * Locations within an http request that a variable can be located within
 */
public enum  ParamLocation {
    /**
     * These are the places in a request where a parameter is looked for.
     */
    HEADER, BODY, QUERY
}
