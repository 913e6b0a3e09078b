// Stand-in for the Baidu search SDK's driving route result (the search servers are not served by
// any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

    List<DrivingRouteLine> routeLines;

    /**
     * Null when no route was found.
     */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
