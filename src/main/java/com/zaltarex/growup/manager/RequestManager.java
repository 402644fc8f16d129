/*
 * Holds one static HttpUtils sharing a static cookie store, so cookies from one request go out
 * with later ones; init must run before add(Request), or http is still null.
 */
package com.zaltarex.growup.manager;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

import org.apache.http.impl.client.BasicCookieStore;

public class RequestManager {
	private static BasicCookieStore cookieStore = new BasicCookieStore();
	private static Context context;
	private static HttpUtils http;

	private RequestManager() {
	}

	public static void init(Context ctx) {
		context = ctx;
		http = new HttpUtils();
		http.configCookieStore(cookieStore);
	}

	public static void add(Request request) {
		request.execute(http);
	}

	public static void add(Request request, int timeout) {
		// A fresh client per call makes the timeout apply to this request only, while the shared
		// cookie store keeps the session.
		HttpUtils http = new HttpUtils();
		http.configCookieStore(cookieStore);
		http.configTimeout(timeout);
		request.execute(http);
	}
}
