// Stand-in for the Baidu search SDK's indoor POI result (the search servers are not served by any
// registry). The app asks for no indoor search, so it is never delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
