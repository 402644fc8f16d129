// Stand-in for xUtils 2.x com.lidroid.xutils.HttpUtils (written from the app's callers): sends a
// request or downloads a file on a background thread over plain java.net (so host names resolve
// through the JDK), keeps cookies in the store it is given, and calls the RequestCallBack on the
// main thread (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;

import java.io.File;

public class HttpUtils {
	private CookieStore cookieStore;
	private int timeout = 15000;

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/** Connect and read timeout in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, false, false, cookieStore,
				timeout, callBack);
		handler.start();
		return handler;
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target),
				autoResume, autoRename, cookieStore, timeout, callBack);
		handler.start();
		return handler;
	}
}
