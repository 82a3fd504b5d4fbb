/* Stand-in for the Baidu location SDK (not served by a registry): receives position fixes. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
