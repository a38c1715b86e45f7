/*
 * Lets app code write push replication filters against a revision's property map by wrapping
 * `filterFunction` in a Couchbase Lite `ReplicationFilter`. Each filter object holds exactly one
 * wrapper, created with it and returned by `getPushFilter`.
 */
package com.ge.predix.mobile.core;

import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;

import java.util.Map;

public abstract class PushReplicationFilter {

    public abstract boolean filterFunction(final Map<String, Object> revision, final Map<String, Object> params);

    private class PushFilter implements ReplicationFilter {

        public boolean filter(SavedRevision revision, Map<String, Object> params) {
            return filterFunction(revision.getProperties(), params);
        }
    }

    private PushFilter filter = new PushFilter();

    PushFilter getPushFilter() {
        return filter;
    }

}
