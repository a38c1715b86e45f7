package com.ge.predix.mobile.platform;

import com.ge.predix.mobile.logging.LoggingLevel;

/**
 * A Logging interface to be implemented by client and consumed by SDK logging APIs
 */
public interface Logger {
    /**
     * Provides message for SDK to log through client specific logging mechanism
     * @param level the LogLevel of the message
     * @param tag the source of the message
     * @param message the message to be logged
     * @param throwable the accompanying throwable to be logged
     */
    public void log(LoggingLevel level, String tag, String message, Throwable throwable);

    /**
     * Provides message for SDK to log through client specific logging mechanism
     * @param level the LogLevel of the message
     * @param tag the source of the message
     * @param message the message to be logged
     */
    public void log(LoggingLevel level, String tag, String message);
}
