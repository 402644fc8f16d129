/*
 * Fetches the user page for one userId and reports the parsed User with code 0, a refusal or
 * unreadable reply with -1, and a transport failure with -2. If the reply's ERROR says there is no
 * login, this request starts a UserLoginRequest and observes it. When that login succeeds it
 * queues itself again with the same params; when it fails it reports -1.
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

public class UserPageRequest extends Request<User> implements Request.RequestListener,Request.RequestObserver {

	/**
	 * Built once in the constructor and reused unchanged when the request is queued again after a
	 * login.
	 */
	RequestParams params = new RequestParams();
	
	public UserPageRequest(Context context,String userId) {
		super(context);
		params.addBodyParameter("userId", userId);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/UserAction!userPage.zk";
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
		if(getProgressDialog()!=null){
			getProgressDialog().setMessage("");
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
		try{
			if (DEBUG){
				Log.i(TAG,TAG+"_onSuccess："+"result "+responseInfo.result);
			}	
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			String error = null;
			if(job.get("ERROR") != null ){
				error = job.get("ERROR").getAsString();
			}
			// session expired: log in again and retry this request once login succeeds
			if(error!= null && error.startsWith("No")&& error.contains("Login")){
				// The login uses the stored login user. If that is null, UserLoginRequest falls
				// back to the saved auto-login account.
				Request<User> re = new UserLoginRequest(getContext(),GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}else if(status){
				// The page's user is read from the "user" member of the reply.
				User user = gson.fromJson(job.get("user"), User.class);
				if(getProgressDialog()!=null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.hello_world);
				}
				notifyResultListener(0, user, null);
			}else{
				String errorStr = null;
				if(getProgressDialog()!=null && getProgressDialog().isShowing()){
					// -1111 stands in when ERRORCODE is absent. getErrorString returning null
					// falls back to INFO, or to an empty string.
					int errorCode = -1111;
					if(job.get("ERRORCODE") != null){
						errorCode = job.get("ERRORCODE").getAsInt();
					}
					errorStr = getErrorString(errorCode,R.string.network_error);
					if(errorStr == null){
						errorStr = job.get("INFO") == null ? "" : job.get("INFO").getAsString() ;
					}
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorStr);
				}
				// The listener gets -1 whether or not the dialog was showing; only the message
				// text depends on it.
				notifyResultListener(-1, null, null);
			}		
		}catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog()!=null && getProgressDialog().isShowing()){
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.network_error);
			}
			notifyResultListener(-1, null, null);
		}
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-2, null, null);
	}

	/**
	 * Called by the login request once the login succeeds: the same page request is queued again
	 * and sent as before.
	 */
	@Override
	public void success(String msg) {
		RequestManager.add(this);
	}

	/**
	 * The login this request waited on failed, so the page is reported as failed with -1.
	 */
	@Override
	public void failure(String msg) {
		if(getProgressDialog()!=null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-1, null, null);
	}

}
