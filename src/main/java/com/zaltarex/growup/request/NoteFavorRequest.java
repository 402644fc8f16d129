/*
 * Sends a like for one note and reports the result to the listener. It uses 0 for success, -1 for
 * a refusal or a parse error, and -2 for a network failure. The HTTP callbacks parse the JSON
 * reply. An ERROR that signals a lost session queues a login request with this object as observer;
 * its success() queues the like again and its failure() reports -1. No dialog is ever shown here;
 * the code only updates one that is already visible.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

public class NoteFavorRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver{
	private static final String SONG_TAG = NoteFavorRequest.class.getName();
	/**
	 * Holds only the noteId body parameter, set in the constructor and reused on a resend.
	 */
	RequestParams params = new RequestParams();
	
	public NoteFavorRequest(Context context, String noteId) {
		super(context);
		params.addBodyParameter("noteId", noteId);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/noteAction!like.zk";
	}

	@Override
	public RequestParams getParams() {
		return this.params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	@Override
	public void failure(String string) {
		// Called when re-login fails; a visible dialog shows the login-failure text.
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setMessage(R.string.login_failure);
			getProgressDialog().setCanceledOnTouchOutside(true);
		}
		notifyResultListener(-1, null, null);
	}

	@Override
	public void success(String string) {
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		boolean status = false;
		String error = null;
		try {
			if(DEBUG){
				Log.i(SONG_TAG, "赞赞赞赞赞赞 onSuccess： " + responseInfo.result);
			}
			
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			
			if(job.get("STATUS") != null){
				status = job.get("STATUS").getAsBoolean();
			}
			
			if(job.get("ERROR") != null){
				error = job.get("ERROR").getAsString();
			}
			
			if(error != null && error.startsWith("No") && error.contains("Login")){
				// session lost: log in again, success() then resends this request
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}else{
				// A successful like reports 0 with no payload and leaves any dialog unchanged.
				if(status){
					notifyResultListener(0, null, null);
				}else{
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
						// login_failure is the default text for getErrorString here. A missing
						// ERRORCODE becomes -1111, and a null result falls back to INFO or an
						// empty string.
						String errorStr= getErrorString(errorCode ,R.string.login_failure);
						
						if(errorStr == null){
							errorStr = (job.get("INFO") == null) ? "" : job.get("INFO").getAsString();
						}
						
						getProgressDialog().setMessage(errorStr);
						getProgressDialog().setCanceledOnTouchOutside(true);
					}
					
					notifyResultListener(-1, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// A parse error closes the dialog rather than updating its text, then reports -1.
			if(getProgressDialog() != null){
				getProgressDialog().dismiss();
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setMessage(R.string.network_error);
			getProgressDialog().setCanceledOnTouchOutside(true);
		}
		notifyResultListener(-2, null, null);
	}
	
}
