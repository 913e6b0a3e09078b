// Stand-in for the Baidu map SDK's initializer (the map SDK is not served by any registry).
// The stand-in map draws nothing, so there is nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
