package com.ge.predix.mobile.logging;

import com.ge.predix.mobile.platform.Logger;

/**
 * Internal Predix SDK logger. This logs the messages based on the
 * {@link LoggingLevel} provided
 */
public class PredixSDKLogger {
	/**
	 * Starts at off, so nothing is printed until a level is set.
	 */
	private static LoggingLevel logLevel = LoggingLevel.off;
	/**
	 * Public and mutable, so callers can bypass setLogger; a null value here silently drops every
	 * message.
	 */
	public static Logger logger = new DefaultLogger();

	public static void setLoggingLevel(LoggingLevel level) {
		logLevel = level;
	}

	public static void setLoggingLevel(String level) {
		// Any unrecognized string, including a wrong case such as "DEBUG", turns logging off.
		logLevel = stringToLevel(level);
	}

	public static LoggingLevel loggingLevel() {
		return logLevel;
	}

	// Convenience logging methods
	public static void fatal(String msg) {
		log(LoggingLevel.fatal, msg);
	}

	public static void error(String msg) {
		log(LoggingLevel.error, msg);
	}

	public static void warning(String msg) {
		log(LoggingLevel.warning, msg);
	}

	public static void info(String msg) {
		log(LoggingLevel.info, msg);
	}

	public static void debug(String msg) {
		log(LoggingLevel.debug, msg);
	}

	public static void trace(String msg) {
		log(LoggingLevel.trace, msg);
	}

	public static void fatal(String caller, String msg) {
		log(LoggingLevel.fatal, caller, msg, null);
	}

	public static void fatal(Object caller, String msg) {
		log(LoggingLevel.fatal, caller, msg, null);
	}

	public static void fatal(Object caller, String msg, Throwable e) {
		log(LoggingLevel.fatal, caller, msg, e);
	}

	public static void error(String caller, String msg) {
		log(LoggingLevel.error, caller, msg, null);
	}

	public static void error(Object caller, String msg) {
		log(LoggingLevel.error, caller, msg, null);
	}

	public static void error(Object caller, String msg, Throwable e) {
		log(LoggingLevel.error, caller, msg, e);
	}

	public static void warning(String caller, String msg) {
		log(LoggingLevel.warning, caller, msg, null);
	}

	public static void warning(Object caller, String msg) {
		log(LoggingLevel.warning, caller, msg, null);
	}

	public static void warning(Object caller, String msg, Throwable e) {
		log(LoggingLevel.warning, caller, msg, e);
	}

	public static void info(String caller, String msg) {
		log(LoggingLevel.info, caller, msg, null);
	}

	public static void info(Object caller, String msg) {
		log(LoggingLevel.info, caller, msg, null);
	}

	public static void info(Object caller, String msg, Throwable e) {
		log(LoggingLevel.info, caller, msg, e);
	}

	public static void debug(String caller, String msg) {
		log(LoggingLevel.debug, caller, msg, null);
	}

	public static void debug(Object caller, String msg) {
		log(LoggingLevel.debug, caller, msg, null);
	}

	public static void debug(Object caller, String msg, Throwable e) {
		log(LoggingLevel.debug, caller, msg, e);
	}

	public static void trace(String caller, String msg) {
		log(LoggingLevel.trace, caller, msg, null);
	}

	public static void trace(Object caller, String msg) {
		log(LoggingLevel.trace, caller, msg, null);
	}

	public static void trace(Object caller, String msg, Throwable e) {
		log(LoggingLevel.trace, caller, msg, e);
	}

	/**
	 * Log a message at the desired level
	 *
	 * @param level
	 *            message priority
	 * @param msg
	 *            is the message to log
	 */
	public static void log(LoggingLevel level, String msg) {
		// Logs with no caller, so the line shows only the level and the message.
		log(level, null, msg);
	}

	/**
	 * Log a message at the desired level, including caller info
	 *
	 * @param level
	 *            message priority
	 * @param caller
	 *            info identifies the class or method doing the logging
	 * @param msg
	 *            is the message to log
	 */
	public static void log(LoggingLevel level, String caller, String msg) {
		log(level, caller, msg, null);
	}

	/**
	 * Converts a given string to a logging level and logs it. If the string
	 * isn't convertable to a LoggingLevel enumeration, then set the level to
	 * LoggingLevel.off
	 *
	 * @param level
	 *            as a string
	 * @param msg
	 *            is the message to log
	 */
	public static void log(String level, String msg) {
		// An unrecognized level string maps to off, so the message is not printed.
		log(stringToLevel(level), msg);
	}

	/**
	 * Log a message at the desired level, including caller info
	 *
	 * @param level
	 *            message priority
	 * @param caller
	 *            info identifies the class or method doing the logging
	 * @param msg
	 *            is the message to log
	 * @param t
	 *            is a throwable exception
	 */
	public static void log(LoggingLevel level, String caller, String msg, Throwable t) {
		// Only log when the requested level is not finer than the current
		// logLevel
		if (level != LoggingLevel.off && level.ordinal() <= logLevel.ordinal()) {
			// Messages pass when their level is at or coarser than the current one, by enum order.
			// For example, with the current level info, error (2) prints and debug (5) is dropped.
			if (null != logger) {
				logger.log(level, caller, msg, t);
			}
		}
	}

	/**
	 * Log a message at the desired level, including caller info
	 *
	 * @param level
	 *            message priority
	 * @param caller
	 *            info identifies the class or method doing the logging
	 * @param msg
	 *            is the message to log
	 * @param t
	 *            is the throwable to log
	 */
	public static void log(LoggingLevel level, Class caller, String msg, Throwable t) {
		// Throws a NullPointerException if caller is null, unlike the Object overload, which
		// substitutes a placeholder name.
		log(level, caller.getName(), msg, t);
	}

	/**
	 * Log a message at the desired level. Use the class name of the given
	 * object instance as the source; if it's null, log it as an unknown class.
	 *
	 * @param level
	 *            message priority
	 * @param caller
	 *            info identifies the class or method doing the logging
	 * @param msg
	 *            is the message to log
	 * @param t
	 *            is the throwable to log
	 */
	public static void log(LoggingLevel level, Object caller, String msg, Throwable t) {
		// If you have an instance, log on it, if you don't associate the caller
		// as an unknown class
		String callerName = caller == null ? "Unknown Class!" : caller.getClass().getName();
		// The caller's runtime class name is used, so a subclass instance logs under the subclass
		// name.
		log(level, callerName, msg, t);
	}

	// Internal methods
	/**
	 * Convert string to LoggingLevel or silently set to LoggingLevel.off if
	 * convert fails
	 *
	 * @param loggingLevelString
	 *            that is sent to log
	 */
	public static LoggingLevel stringToLevel(String loggingLevelString) {
		try {
			// valueOf is case-sensitive and throws a NullPointerException for a null string; that
			// exception is not caught here.
			return LoggingLevel.valueOf(loggingLevelString);
		} catch (IllegalArgumentException e) {
			return LoggingLevel.off;
		}
	}

	/**
	 * Convert a LoggingLevel to a string value for logging human readable
	 *
	 * @param level
	 *            that is sent to log
	 *
	 */
	public static String levelToString(LoggingLevel level) {
		// Equivalent to level.name(); a null level throws a NullPointerException.
		return LoggingLevel.values()[level.ordinal()].name();
	}

	/**
	 * Sets logger used for logging messages by passing in the method
	 *
	 * @param logger
	 *            that is sent to log
	 *
	 */
	public static void setLogger(Logger logger) {
		// A null argument restores a fresh DefaultLogger writing to System.out rather than
		// disabling logging.
		if (logger == null) {
			// Set to the default logger if one isn't provided
			PredixSDKLogger.logger = new DefaultLogger();
		} else {
			PredixSDKLogger.logger = logger;
		}
	}
}
