/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): there is no map engine or key check to set
 * up here, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
