/*
 * Sends one piece of user feedback to the server and keeps a Suggestion object in step with its
 * delivery state. Either constructor prepares the body parameters and the Suggestion. The HTTP
 * callbacks then clear isSending, set isFailed on any failure, and pass that same Suggestion to
 * notifyResultListener with 0, -1 or -2. When the server reports a lost session, a login request
 * is queued with this object as its observer. The observer callbacks then either resend the
 * feedback or mark it failed.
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
import com.zaltarex.growup.bean.Suggestion;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

public class FeedBackRequest extends Request<Suggestion> implements Request.RequestListener, Request.RequestObserver {
	private static final String SONG_TAG = FeedBackRequest.class.getName();
	
	/**
	 * Built once in the constructor and returned unchanged on every send, including a resend after
	 * login.
	 */
	RequestParams params;
	/**
	 * The same Suggestion instance is handed to the listener on every outcome, so callers can
	 * update the item they already hold.
	 */
	Suggestion suggestion;

	public FeedBackRequest(Context context, String content) {
		super(context);
		
		suggestion = new Suggestion();
		suggestion.content = content;
		// Both constructors send type_content "N"; the new Suggestion records the same value
		// locally.
		suggestion.typeContent = "N";
		suggestion.isFailed = false;
		suggestion.isSending = true;
		// Client time in epoch milliseconds, stored as a decimal string.
		suggestion.gmtCreate = String.valueOf(System.currentTimeMillis());
		
		params = new RequestParams();
		params.addBodyParameter("content", content);
		params.addBodyParameter("type_content", "N");
		params.printBodyParams();
	}
	
	/**
	 * Wraps a caller's existing Suggestion instead of creating one. Its flags are not reset here;
	 * the callbacks below change them in place.
	 */
	public FeedBackRequest(Context context, Suggestion sug) {
		super(context);
		suggestion = sug;
		params = new RequestParams();
		params.addBodyParameter("content", sug.content);
		params.addBodyParameter("type_content", "N");
		params.printBodyParams();
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/feedbackAction!doFeedback.zk";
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
	public void failure(String string) {
		// Called when the login request fails, so the feedback is marked failed and reported with
		// -1 without being resent.
		suggestion.isSending = false;
		suggestion.isFailed = true;
		notifyResultListener(-1, suggestion, null);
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
		try {
			String error = null;
			boolean status = false;
			
			if(DEBUG){
				Log.i(SONG_TAG, responseInfo.result);
			}
			
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			
			if(job.get("STATUS") != null){
				status = job.get("STATUS").getAsBoolean();
			}
			
			if(job.get("ERROR") != null){
				error = job.get("ERROR").getAsString();
			}
			
			// Any ERROR starting with "No" and containing "Login" counts as a lost session. This
			// branch notifies no listener, so the outcome arrives only after the login request
			// calls success() or failure().
			if(error != null && error.startsWith("No") && error.contains("Login")){
				// session lost: log in again, success() then resends this request
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}else{
				if(status){
					suggestion.isSending = false;
					suggestion.isFailed = false;
					
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(R.string.hello_world);
					}
					
					notifyResultListener(0, suggestion, null);
				}else{
					suggestion.isSending = false;
					suggestion.isFailed = true;
					
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						// -1111 stands in for a missing ERRORCODE. A null from getErrorString
						// falls back to INFO, then to an empty string.
						int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
						String errorStr= getErrorString(errorCode ,R.string.network_error);
						
						if(errorStr == null){
							errorStr = (job.get("INFO") == null) ? "" : job.get("INFO").getAsString();
						}
						
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(errorStr);
					}
					
					notifyResultListener(-1, suggestion, null);
				}
			}
		} catch (Exception e) {
			// Unparseable bodies or a non-boolean STATUS end here. The Suggestion is marked failed
			// and reported with -1, just like a server refusal.
			e.printStackTrace();
			suggestion.isSending = false;
			suggestion.isFailed = true;
			notifyResultListener(-1, suggestion, null);
		}
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		suggestion.isSending = false;
		suggestion.isFailed = true;
		
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		
		// Network failures report -2 but still pass the Suggestion so its failed state can be
		// shown.
		notifyResultListener(-2, suggestion, null);
	}
	
}
