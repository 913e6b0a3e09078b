// Stand-in for the Baidu search SDK's public transport route result (the search servers are not
// served by any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class MassTransitRouteResult extends SearchResult {

    List<MassTransitRouteLine> routeLines;

    /**
     * Null when no route was found.
     */
    public List<MassTransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
