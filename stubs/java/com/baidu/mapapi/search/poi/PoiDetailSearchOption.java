// Stand-in for the Baidu search SDK's POI detail request (the search servers are not served by any
// registry).
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

    String uid;

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }
}
