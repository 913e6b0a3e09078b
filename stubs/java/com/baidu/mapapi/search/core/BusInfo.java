// Stand-in for the Baidu search SDK's vehicle of a transit step (the search servers are not served
// by any registry).
package com.baidu.mapapi.search.core;

public class BusInfo {

    private final String name;

    public BusInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
