package com.ge.predix.mobile.logging;

/**
 * An enum to provide the various levels at which the messages can be logged.
 * Each logged message will be considered independent of each other.
 */
public enum LoggingLevel {

  /** Do not show any logs */
  off,

  /** Show errors that cause the application to stop */
  fatal,

  /** Show any error even ones that may not be fatal */
  error,

  /** Show warnings of potentially bad code */
  warning,

  /** Show info about process flows */
  info,

  /** Show variables and params if possible */
  debug,

  /** Show very fine grained detail for diagnostics */
  trace
}
