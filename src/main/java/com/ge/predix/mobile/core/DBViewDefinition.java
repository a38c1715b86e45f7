package com.ge.predix.mobile.core;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Reducer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * An abstract base class representing a DBManager View. 
 *
 * A View must provide an implementation for:
 * void mapFunction(Map<String, Object> document, DBViewEmitter emitter) 
 *      - the map function must use the document and emit the desired results, if any, using the provided DBViewEmitter object
 * String getViewName()
 *      - the name of the view. Design the name to be both descriptive and to eliminate possibility of conflicts within a database and should remain consistent
 * String getViewVersion
 *      - the version of the view. A view is updated in the database when the getViewVersion value is different between two versions of the same view.
 */
public abstract class DBViewDefinition  {
    /**
     * The DBViewEmitter abstracts the ability for the view to return query results. This interface provide a write only abstract to decouple the 
     * internal native emitter with the abstract DBManager DBViewEmitter.
     */
    public interface DBViewEmitter extends Emitter {
    }

    /**
     * MapReducer is the container implementation for the Mapper and Reducer call the MapFunction and ReduceFunctions.
     */
    private class MapReducer implements Mapper, Reducer {
        /**
         * Wraps the native emitter, so subclasses only see DBViewEmitter and every emit goes
         * straight through to the native one.
         */
        public void map(Map<String, Object> document, Emitter emitter) {
            // call the map function
            mapFunction(document, new DBViewEmitter() {
                public void emit(Object key, Object value) {
                    emitter.emit(key, value);
                }
            });
        }

        /**
         * Delegates to reduceFunction, whose default returns values unchanged.
         */
        public Object reduce(List<Object> keys, List<Object> values,  boolean rereduce) {
            // call the reduce function
            return reduceFunction(keys, values, rereduce);
        }
    }

    private MapReducer mapReducer;

    /**
     * Creates an instance of the DBViewDefinition object, initializing the instance
     */
    public DBViewDefinition() {
        // One MapReducer per view instance; getMapReducer always returns this same object.
        mapReducer = new MapReducer();
    }

    /**
     * Retrieves the internal MapReducer object for registration with with native Couch Base view.
     */
    MapReducer getMapReducer() {
        return mapReducer;
    }

    /**
     * Invoked when the view execute the map function.
     * @param document the document currently being processed. DO NOT MODIFY.
     * @param emitter an DBViewEmitter object that can be used to return data for the view. The emitter may be called multiple times as needed.  No error checking is performed on the key / values set emitted.
     */
    abstract public void mapFunction(Map<String, Object> document, DBViewEmitter emitter);

    /**
     * Invoked when the view needs to run a reduce function. 
     *
     * By default the values are returned unchanged.
     * @param keys a list of keys provided
     * @param values the value associated with the current key.
     * @param rereduce if false keys and values represent the raw output of the map function, and is expected to return a representative value for the key(s) and value(s) 
     * If true, keys is always null and values contains the output of previous reduce operations.  The same value should be returned.
     * @return the reduced value
     */
     public Object reduceFunction(List<Object> keys, List<Object> values, boolean rereduce) {
        // The default passes values through unchanged; hasReducer reports false unless a subclass
        // overrides this method.
        return values;
     }

    /**
     * Determines if this DBViewDefinition contains a reducer function.
     * This is determined at the underlining Java class level.
     * @return returns true if this view has a reducer, false otherwise.
     */
    boolean hasReducer() {
        // getClass gives the runtime subclass, so the check applies to the concrete view.
        Class viewClass = this.getClass();
        Class declaringMethodClass = viewClass;

        try {
            // getMethod only finds public methods, so an override must stay public to be detected.
            Method reduceMethod = viewClass.getMethod("reduceFunction", new Class[] {List.class, List.class, boolean.class});
            // If the lookup fails, the declaring class stays viewClass, so the method returns
            // true.
            declaringMethodClass = reduceMethod.getDeclaringClass();
        } catch (NoSuchMethodException | SecurityException ignored) {
        }

        // True only when the concrete class itself declares reduceFunction; an override made only
        // in an intermediate superclass counts as no reducer.
        return declaringMethodClass.equals(viewClass);
    }

    /**
     * Invoked to get the name of the view.
     * @return the name of the view. Design the name to be both descriptive and to eliminate possibility of conflicts within a database and should remain consistent
     */
    abstract public String getViewName();

    /**
     * Invoked to get the version of the view.
     * @return the version of the view. A view is updated in the database when the getViewVersion value is different between two versions of the same view.
     */
    abstract public String getViewVersion();
}
