package com.ge.predix.mobile.core;

import java.util.Map;

/**
 * DBTaskCompleteMapResult holds a DBTask result that produces a Map.
 */
class DBTaskCompleteMapResult extends DBTaskCompleteResult {

    private Map<String, Object> map;

    DBTaskCompleteMapResult(final Boolean success, final DBTaskFailure taskFailure, final Map<String, Object> map) {
        super(success, taskFailure);
        this.map = map;
    }

    /**
     * Creates a DBTaskCompleteMapResult from a DBTaskCompleteResult
     * @param baseResult the result to copy from
     */
    DBTaskCompleteMapResult(final DBTaskCompleteResult baseResult) {
        super(baseResult.getSuccess(), baseResult.getTaskFailure());
        map = null;
        if( baseResult instanceof DBTaskCompleteMapResult ){
            // Only a map result carries a map to copy; any other result type leaves map null.
            DBTaskCompleteMapResult mapResult = (DBTaskCompleteMapResult) baseResult;
            map = mapResult.getMap();
        }
    }

    Map<String, Object> getMap() {
        return map;
    }
}
