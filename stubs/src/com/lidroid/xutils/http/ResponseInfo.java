// Stand-in for xUtils 2.x com.lidroid.xutils.http.ResponseInfo: the answer handed to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
