package com.ge.predix.mobile.exceptions;

/**
 * The application has reached a piece of code that has not yet been written. If you are reaching this error, the Predix Mobile team will need to implement this feature
 */
public class FeatureNotImplementedException extends RuntimeException {

}
