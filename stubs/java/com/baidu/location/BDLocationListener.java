// Stand-in for the Baidu location SDK's listener (the location SDK, a device, is not served by any
// registry).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
