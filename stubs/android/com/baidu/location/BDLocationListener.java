// Stand-in for the Baidu location SDK's BDLocationListener.
package com.baidu.location;

/**
 * Receives the result of {@link LocationClient#start()}, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
