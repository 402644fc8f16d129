/*
 * Posts areaCode and phone to the exist endpoint and turns the JSON reply into a Boolean for the
 * result listener. The base Request drives it through the RequestListener callbacks, because
 * getListener returns this object. onStart shows the progress dialog when there is one, and every
 * outcome ends in exactly one notifyResultListener call: 0 with the flag, -1 for a refused or
 * unreadable reply, -2 for a network failure.
 */
package com.zaltarex.growup.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.R;
import com.zaltarex.growup.manager.Request;

/**
 * Asks whether an account exists for the area code and phone; the result is the "exist" flag.
 */
public class UserCheckExistRequest extends Request<Boolean> implements Request.RequestListener {

	/**
	 * Filled once in the constructor and returned unchanged by getParams, so every send carries
	 * the same two body fields.
	 */
	RequestParams params = new RequestParams();

	public UserCheckExistRequest(Context context, String areaCode, String phone) {
		super(context);
		params.addBodyParameter("areaCode", areaCode);
		params.addBodyParameter("phone", phone);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/UserAction!exist.zk";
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
	public void onStart() {
		// The dialog is optional; every use of it is guarded because getProgressDialog may return
		// null.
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
			JsonObject job = new Gson().fromJson(responseInfo.result, JsonObject.class);
			// A missing STATUS or exist member makes get return null. The resulting
			// NullPointerException lands in the catch below, so the reply is reported as -1 and
			// never as a result.
			if (job.get("STATUS").getAsBoolean()) {
				notifyResultListener(0, job.get("exist").getAsBoolean(), null);
			} else {
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					// -1111 marks an absent ERRORCODE; getErrorString picks the message for the
					// code and is given load_failure as its fallback.
					int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
					// onStart made the dialog non-cancelable; making it cancelable here lets the
					// user tap the error message away. Only a dialog that is still showing gets
					// updated.
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(getErrorString(errorCode, R.string.load_failure));
				}
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.load_failure);
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-2, null, null);
	}
}
