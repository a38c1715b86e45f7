package com.ge.predix.mobile.platform;

/**
 * This is an implementation of the Notification interface. An subclass should, at minimum:
 * 1. Define its own payload type.
 * 2. Define its own constructor, if its payload constructor requires parameters to be set
 *
 * @param <T> The type of the payload for this notification.
 */
public abstract class NotificationBase<T> implements Notification<T> {

    private T payload;

    /**
     * Leaves the payload null until setPayload is called.
     */
    public NotificationBase() {
    }

    public NotificationBase(T payload) {
        this.payload = payload;
    }

    /**
     * Returns the class name, reduced to the part after the last '$' for nested classes
     */
    @Override
    public String getName() {
        // E.g. "a.Outer$Inner" gives "Inner"; top-level classes keep their package, and anonymous
        // ones give a number such as "1".
        String className = this.getClass().getName();
        if(className.contains("$")) {
            className = className.substring(className.lastIndexOf('$') + 1);
        }
        return className;
    }

    @Override
    public T getPayload() {
        return this.payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
