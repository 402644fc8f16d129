/*
 * Stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework), written for this app's ShareSDKConfig: it keeps
 * the app key and the names of the platforms registered, in order; OnekeyShare lists those. No network.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareSDK {

	private static String appKey;
	private static final LinkedHashMap<String, HashMap<String, Object>> platforms = new LinkedHashMap<String, HashMap<String, Object>>();

	/**
	 * Only the key is kept here and nothing is loaded or contacted, while ShareSDK's own initSDK
	 * sets the SDK up.
	 */
	public static synchronized void initSDK(Context context, String appKey) {
		ShareSDK.appKey = appKey;
	}

	public static synchronized void setPlatformDevInfo(String platform, HashMap<String, Object> devInfo) {
		platforms.put(platform, devInfo);
	}

	/** The names of the registered platforms, in the order they were registered. */
	public static synchronized List<String> getPlatformNames() {
		return new ArrayList<String>(platforms.keySet());
	}
}
