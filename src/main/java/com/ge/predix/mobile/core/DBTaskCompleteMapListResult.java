package com.ge.predix.mobile.core;

import java.util.List;
import java.util.Map;

/**
 * DBTaskCompleteMapListResult holds a DBTask result that produces a List of Maps.
 */
class DBTaskCompleteMapListResult extends DBTaskCompleteResult {

    private List<Map<String, Object>> mapList;

    DBTaskCompleteMapListResult(final Boolean success, final DBTaskFailure taskFailure, final List<Map<String, Object>> mapList) {
        super(success, taskFailure);
        this.mapList = mapList;
    }

    /**
     * Creates a DBTaskCompleteMapListResult from a DBTaskCompleteResult
     * @param baseResult the result to copy from
     */
    DBTaskCompleteMapListResult(final DBTaskCompleteResult baseResult) {
        // Keeps the success flag and failure from any result type; the list is copied only from
        // another list result.
        super(baseResult.getSuccess(), baseResult.getTaskFailure());
        mapList = null;
        // If the base result is not a list result, the list stays null even when success is true.
        if( baseResult instanceof DBTaskCompleteMapListResult ){
            DBTaskCompleteMapListResult listResult = (DBTaskCompleteMapListResult) baseResult;
            mapList = listResult.getMapList();
        }
    }

    List<Map<String, Object>> getMapList() {
        return mapList;
    }
}
