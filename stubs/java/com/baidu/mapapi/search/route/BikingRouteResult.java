// Stand-in for the Baidu search SDK's biking route result (the search servers are not served by any
// registry). The app asks for no such route, so it is never delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
