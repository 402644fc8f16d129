// Stand-in for xUtils 2.x com.lidroid.xutils.http.RequestParams: body parameters of a request. Text
// parameters go as a form body (query string for GET); with a file added the body is multipart.
package com.lidroid.xutils.http;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	final List<String[]> bodyParams = new ArrayList<String[]>();
	final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		// like the library's FileBody, a null file is refused
		if (file == null)
			throw new IllegalArgumentException("File may not be null");
		fileParams.put(name, file);
	}

	public void printBodyParams() {
		for (String[] p : bodyParams)
			Log.i("RequestParams", p[0] + "=" + p[1]);
		for (Map.Entry<String, File> e : fileParams.entrySet())
			Log.i("RequestParams", e.getKey() + "=<file " + e.getValue() + ">");
	}
}
