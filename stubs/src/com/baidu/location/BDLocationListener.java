/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written from this app's calls only.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
