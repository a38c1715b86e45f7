package com.ge.predix.mobile.logging;

import com.ge.predix.mobile.platform.Logger;

import java.io.PrintStream;

/**
 * This class will be used internally by the {@link PredixSDKLogger} as a default logger if an
 * external logger is not provided by the consumer. It uses print streams to log the messages to
 * System.out stream
 */
public class DefaultLogger implements Logger {
  // Member Data
  private PrintStream printStream = System.out;

  // Constructors
  /**
   * The default constructor will use System.out as the print stream
   */
  public DefaultLogger() {
    // Repeats the field initializer so both constructors set the stream explicitly.
    this.printStream = System.out;
  }

  /**
   * This constructor will use the given print stream
   * 
   * @param printStream
   */
  public DefaultLogger(PrintStream printStream) {
    // The stream is not checked for null, so a null stream fails with a NullPointerException on
    // the first log call.
    this.printStream = printStream;
  }

  // Logging methods
  /**
   * Log a message at the desired level, including caller info and/or exception
   * 
   * @param level message priority
   * 
   * @param caller info identifies the class or method doing the logging
   * 
   * @param msg is the message to log
   * 
   * @param exception is a throwable exception
   */
  @Override
  public void log(LoggingLevel level, String caller, String msg, Throwable exception) {
    // Log the actual message first
    printStreamMessage(level, caller, msg);

    // Now log the exception
    if (null != exception) {
      // The exception's own text prints before its frames, so the reader sees the cause first.
      printStreamThrowableMessage(level, exception);
      printStreamStackTrace(level, exception);
    }
  }

  /**
   * Log a message at the desired level, including caller info
   * 
   * @param level message priority
   * 
   * @param caller info identifies the class or method doing the logging
   * 
   * @param message is the message to log
   */
  @Override
  public void log(LoggingLevel level, String caller, String message) {
    log(level, caller, message, null);
  }

  // Private methods

  /**
   * Print the stack trace to the selected stream
   * 
   * @param level of log for this message
   * @param throwable to log
   */
  private void printStreamStackTrace(LoggingLevel level, Throwable throwable) {
    // Print the stack trace of the exception
    if (throwable != null) {
      StackTraceElement[] stackElemArr = throwable.getStackTrace();
      for (StackTraceElement stackTraceElement : stackElemArr) {
        // Each frame goes on its own line, prefixed with a blank line and the upper-cased level,
        // e.g. "\nERROR: Foo.bar(Foo.java:12)".
        printStream.println("\n" + level.name().toUpperCase() + ": " + stackTraceElement.toString());
      }
    }
  }

  /**
   * Print the throwable message to the selected stream
   * 
   * @param level of log for this message
   * @param throwable to log
   */
  private void printStreamThrowableMessage(LoggingLevel level, Throwable throwable) {
    // Print just the Throwable message itself
    if (throwable != null) {
      printStream.println("\n" + level.name().toUpperCase() + ": " + throwable.toString());
    }
  }

  /**
   * Print the message to the selected stream
   * 
   * @param level of log for this message
   * @param caller is the class name generating the log
   * @param message to log
   */
  private void printStreamMessage(LoggingLevel level, String caller, String message) {
    // Format the message with the caller name if available
    String msg = ": ";
    // With caller "A" this yields ": A: " and the line becomes "LEVEL: A: msg"; with no caller it
    // becomes "LEVEL: msg".
    msg = msg + (caller == null ? "" : caller + msg);

    // Print it to the selected print stream
    printStream.println(level.name().toUpperCase() + msg + message);
  }

  // Getters and Setters
  /**
   * obtain the stream handle (System.out,System.err)
   */
  PrintStream getPrintStream() {
    // Package-private, so only code in this package can read which stream is in use.
    return printStream;
  }

}
