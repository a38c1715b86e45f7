/*
 * Delivers NotificationBase messages to registered listener objects through a Guava AsyncEventBus,
 * and serves as both the registrar and the sender. registerListener accepts only objects that have
 * at least one @Subscribe method taking a NotificationBase subtype. postNotification hands the
 * message to the bus and returns, and delivery then runs on a cached thread pool. The bus catches
 * any exception a subscriber throws and logs it with the subscriber's class and method name.
 * Callers share one bus through defaultInstance or the injected static field.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.logging.PredixSDKLogger;
import com.ge.predix.mobile.platform.NotificationBase;
import com.ge.predix.mobile.platform.NotificationRegistrar;
import com.ge.predix.mobile.platform.NotificationSender;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class NotificationBus implements NotificationRegistrar, NotificationSender {

    private AsyncEventBus eventBus;
    private Map<String,String> observers;
    
    /**
     * Passed to the AsyncEventBus so a failing subscriber is logged. The source text is built as
     * class plus method, for example com.example.Listener.onNotification, and stays "unknown" when
     * the context is null.
     */
    private SubscriberExceptionHandler subscriberExceptionHandler = new SubscriberExceptionHandler() {
        
        @Override
        public void handleException(Throwable exception, SubscriberExceptionContext context) {
            
            String source = "unknown";
            
            if (context != null) {
                
                Object subscriber = context.getSubscriber();
                Method method = context.getSubscriberMethod();
                
                if (subscriber != null) {
                    source = subscriber.getClass().getName();
                }
                
                // If the subscriber is null but the method is known, the source becomes
                // unknown.methodName.
                if (method != null) {
                    source += "." + method.getName();
                }
            }
            
            PredixSDKLogger.error(this, "NotificationBus subscriber " + source + " threw  " + exception.getClass().getName() + " exception: " + exception.getMessage(), exception);
        }
    };
    
    /**
     * Static injection or the first defaultInstance call sets this field; injection replaces any
     * bus that is already stored here.
     */
    @Inject static NotificationBus instance;
    public static NotificationBus defaultInstance() {
        if (instance == null)
            instance = new NotificationBus();
        return instance;
    }
    
    /**
     * Package-private, so outside classes obtain a bus through defaultInstance or the injector.
     */
    NotificationBus() {
        initEventBus();
    }
    
    private void initEventBus() {
        // The cached pool creates threads as needed and reuses idle ones, so a notification may be
        // delivered on a different thread from the one that posted it.
        Executor eventExecutor = Executors.newCachedThreadPool();
        eventBus = new AsyncEventBus(eventExecutor, subscriberExceptionHandler);
    }

   
    @Override
    public void registerListener(Object listener) {
        
        // getMethods returns only public methods, including inherited ones, so a @Subscribe method
        // that is not public does not count toward the check.
        Method[] methods = listener.getClass().getMethods();
        boolean hasSubscribers = false;
        
        for (Method method : methods) { 	
            Class<?>[] parameters = method.getParameterTypes();
            // For example, onEvent(MyNotification n), where MyNotification extends
            // NotificationBase, passes; onEvent(String s) or a method with two arguments does not.
            if (method.getAnnotation(Subscribe.class) != null && parameters.length == 1 && NotificationBase.class.isAssignableFrom(parameters[0]))
            {
                hasSubscribers = true;
                break;
            }
        }
        
        // Once the check passes, Guava registers every @Subscribe method on the object, not only
        // the one that satisfied the check.
        if (hasSubscribers)
            eventBus.register(listener);
        else
            throw new IllegalArgumentException("Listener objects must contain at least one method that has @Subscribe an annotation, and accepts a Notification subclass as an argument.");
    }

    @Override
    public void unRegisterListener(Object listener) {
        // Guava's EventBus throws IllegalArgumentException for an object that was never
        // registered.
        eventBus.unregister(listener);
    }

    @Override
    public void postNotification(NotificationBase notificationPayload) {
        // Returns once the event is queued, and subscribers run later on the executor. Guava wraps
        // a post that has no matching subscriber as a DeadEvent.
        eventBus.post(notificationPayload);
    }
}
