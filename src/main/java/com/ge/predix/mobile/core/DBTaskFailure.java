package com.ge.predix.mobile.core;

/**
 * DBTaskFailure is class that returns detailed information about errors that occur during a database operation
 * An instance of this class will be returned by each and every callback and completion block to indicate if an error occurred during the operation.  
 * If errors occurred the instance will contain more details about the nature of the failure.
 */
public class DBTaskFailure {

    // Types of failure
    public static enum FailureReason {NOT_FOUND, EXCEPTION_THROWN, ERROR_CONDITION, BAD_REQUEST}

    // Indicates the type of component that was not found if the failure reason was NOT_FOUND
    public enum ItemNotFound {
        /**
         * toString returns these display names, for example DOCUMENT gives "Document".
         */
        DATABASE("Database"), DOCUMENT("Document"), VIEW("View"), ATTACHMENT("Attachment");

        private final String value;

        private ItemNotFound(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    // Factory methods for DBTaskFailure instances
    public static DBTaskFailure BadRequest() { return new DBTaskFailure(FailureReason.BAD_REQUEST); }
    public static DBTaskFailure NotFound() {
        return new DBTaskFailure(FailureReason.NOT_FOUND);
    }
    public static DBTaskFailure ExceptionThrown() {
        return new DBTaskFailure(FailureReason.EXCEPTION_THROWN);
    }
    /**
     * Gives the same result as calling ExceptionThrown() and then withException(e).
     */
    public static DBTaskFailure ExceptionThrown(Exception e) {
        return new DBTaskFailure(FailureReason.EXCEPTION_THROWN).withException(e);
    }
    public static DBTaskFailure ErrorCondition() { return new DBTaskFailure(FailureReason.ERROR_CONDITION); }

    // general failure reason is required, other specific information is conditional
    private FailureReason reason;
    private ItemNotFound itemNotFound;
    private Exception exception;
    private String errorMessage;

    /**
     * The reason is never checked for null; a null reason makes toString and hashCode throw once
     * no message or exception is set.
     */
    public DBTaskFailure( FailureReason reason ) {
        this.reason = reason;
    }

    /**
     * Provides a user readable string summarizing this DBTaskFailure instance.
     * @return a String containing a summary description of this instance
     */
    public String toString() {
        // Order of precedence: the explicit message first, then the exception's localized message,
        // then the reason name.
        String msg = errorMessage;
        if (msg == null) {
            if (exception != null && exception.getLocalizedMessage() != null) {
                // if we have an exception use it's message
                msg = exception.getLocalizedMessage();
            } else {
                msg = reason.name();
            }
        }
        return msg;
    }

    /**
     * Indicates the general reason of this DBTaskFailure instance
     * @return The general failure reason
     */
    public FailureReason getFailureReason() {
        return reason;
    }

    /**
     * Indicates the type of item which was not found if the getFailureReason value is NOT_FOUND
     * @return The type of item if the reason was NOT_FOUND, null otherwise
     */
    public ItemNotFound getItemNotFound() {
        return itemNotFound;
    }

    /**
     * The Exception caught if any
     * @return The exception which was caught, null if no exception was thrown
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Allows for adding a detailed error message
     * @param message The details text description of the error
     * @return this DBTaskFailure instance (simply return)
     */
    public DBTaskFailure withErrorMessage(String message) {
        // The with* methods change this instance and return it, so a failure can be built as a
        // chain of calls.
        errorMessage = message;
        return this;
    }

    /**
     * Allows for adding an ItemNotFound value
     * @param item The ItemNotFound value
     * @return this DBTaskFailure instance (simply return)
     */
    public DBTaskFailure withItemNotFound(ItemNotFound item) {
        itemNotFound = item;
        return this;
    }

    /**
     * Allows for adding an Exception
     * @param exception the exception to attach
     * @return this DBTaskFailure instance (simply return)
     */
    public DBTaskFailure withException(Exception exception) {
        this.exception = exception;
        return this;
    }

    /**
     * Helper method to provide a user readable string summarizing a DBTaskFailure instance, while handling a null instance
     * @param taskFailure The DBTaskFailure instance used to create a String, if null returns null
     * @return a String containing a summary description of the DBTaskFailure instance
     */
    public static String toString(DBTaskFailure taskFailure) {
        if( taskFailure == null )
            return null;
        return taskFailure.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DBTaskFailure)) return false;

        DBTaskFailure that = (DBTaskFailure) o;

        // Only the reason is compared, so failures with different messages, exceptions or items
        // still count as equal.
        if (reason != that.reason) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Based on reason alone, to stay consistent with equals.
        return reason.hashCode();
    }
}
