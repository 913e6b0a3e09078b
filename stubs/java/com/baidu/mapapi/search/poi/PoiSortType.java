// Stand-in for the Baidu search SDK's POI ordering (the search servers are not served by any
// registry).
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    comprehensive, distance_from_near_to_far
}
