/*
 * Fetches every relation record in one request with an empty body; the request is its own listener
 * and login observer. On success, the reply's userRelations array becomes an ArrayList of
 * UserRelation through a Gson TypeToken and is passed to listeners with code 0. Server or parse
 * failures report -1, and network failures report -2. A not-logged-in error starts a re-login, and
 * the observer callbacks then resend this request or report failure.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.ArrayList;

public class UserRelationListRequest extends Request<ArrayList<UserRelation>> implements Request.RequestListener, Request.RequestObserver {

	RequestParams params;

	public UserRelationListRequest(Context context) {
		super(context);
		// The body stays empty, and every call to getParams returns this same instance.
		params = new RequestParams();
	}

	@Override
	public String getUrl() {
		return "http://www.app-server.example/growth/UserRelationAction!listAll.zk";
	}

	@Override
	public RequestParams getParams() {
		return params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	@Override
	public void failure(String reason) {
		if (getProgressDialog() != null) {
			if (getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.load_failure);
			}
		}
		notifyResultListener(-1, null, null);
	}

	@Override
	public void success(String info) {
		// Resends the unchanged list request after a successful re-login.
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		if (getProgressDialog() != null) {
			getProgressDialog().setMessage(R.string.loading);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().show();
		}
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if (DEBUG) {
				Log.i(TAG, TAG + "_onSuccess：result " + responseInfo.result);
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			String error = (job.get("ERROR") == null ? null : job.get("ERROR").getAsString());
			// This runs before STATUS is read, so a not-logged-in reply notifies nobody until the
			// re-login finishes and this request either runs again or fails.
			if (error != null && error.startsWith("No") && error.contains("Login")) {
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			} else {
				if (status) {
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds UserRelation objects rather than untyped maps. An absent
					// userRelations field gives null, which is still reported with code 0.
					ArrayList<UserRelation> result = gson.fromJson(job.get("userRelations"), new TypeToken<ArrayList<UserRelation>>() {
					}.getType());
					if (getProgressDialog() != null) {
						if (getProgressDialog().isShowing()) {
							getProgressDialog().setCanceledOnTouchOutside(true);
							getProgressDialog().setMessage(R.string.load_success);
						}
					}
					notifyResultListener(0, result, null);
				} else {
					if (getProgressDialog() != null) {
						if (getProgressDialog().isShowing()) {
							// A missing ERRORCODE passes -1111. If getErrorString returns null,
							// the reply's INFO is shown, or an empty string when INFO is absent.
							int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
							error = getErrorString(errorCode, R.string.load_failure);
							if (error == null) {
								error = job.get("INFO") == null ? "" : job.get("INFO").getAsString();
							}
							getProgressDialog().setCanceledOnTouchOutside(true);
							getProgressDialog().setMessage(error);
						}
					}
					notifyResultListener(-1, null, null);
				}
			}
		} catch (Exception e) {
			// Malformed JSON, or a missing STATUS field making job.get return null, ends here with
			// -1.
			e.printStackTrace();
			if (getProgressDialog() != null) {
				if (getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.load_failure);
				}
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Transport errors report -2, so callers can tell them apart from the -1 server and parse
		// failures.
		if (getProgressDialog() != null) {
			if (getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.network_error);
			}
		}
		notifyResultListener(-2, null, null);
	}
}
