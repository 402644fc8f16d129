/*
 * Fetches the list of feedback replies from the server and hands it to the result listener. The
 * class is its own HTTP listener. Its callbacks parse the JSON body and update the progress dialog
 * only when it is already showing. They then call notifyResultListener with 0 and the parsed list
 * on success, -1 on a server refusal or a parse error, and -2 on a network failure. Through the
 * observer interface, success() puts this same request back on RequestManager.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Suggestion;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.ArrayList;

public class FeedBackLoadRequest extends Request<ArrayList<Suggestion>> implements Request.RequestListener, Request.RequestObserver{
	private static final String SONG_TAG = FeedBackLoadRequest.class.getName();
	public FeedBackLoadRequest(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/feedbackAction!getReply.zk";
	}

	@Override
	public RequestParams getParams() {
		// No body parameters are built for this request.
		return null;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	@Override
	public void failure(String string) {
		
	}

	@Override
	public void success(String string) {
		// Observer callback: queues this same request on RequestManager again.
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
			// Defaults to false, so a body without STATUS takes the failure branch.
			boolean status = false;
			
			if(DEBUG){
				Log.i(SONG_TAG, "获取反馈信息 onSuccess：  " + responseInfo.result);
			}
			
			Gson gson = new Gson();
			// A body that is not a JSON object, or a STATUS that is not a boolean, throws here or
			// just below. The catch block handles it and reports -1.
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			
			if(job.get("STATUS") != null){
				status = job.get("STATUS").getAsBoolean();
			}
			
			if(status){
				// The TypeToken keeps the generic ArrayList<Suggestion> type, so Gson builds
				// Suggestion elements from the "replys" array.
				ArrayList<Suggestion> sugs = gson.fromJson(job.get("replys"), new TypeToken<ArrayList<Suggestion>>(){}.getType());
				
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.hello_world);
				}
				
				notifyResultListener(0, sugs, null);
			}else{
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					// The error text is built only while the dialog is visible. A missing
					// ERRORCODE is looked up as -1111. If getErrorString yields null, the server's
					// INFO text is shown, or an empty string when INFO is absent.
					int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
					String errorStr= getErrorString(errorCode ,R.string.network_error);
					
					if(errorStr == null){
						errorStr = (job.get("INFO") == null) ? "" : job.get("INFO").getAsString();
					}
					
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorStr);
				}
				
				notifyResultListener(-1, null, null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog() != null && getProgressDialog().isShowing()){
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.network_error);
			}
			notifyResultListener(-1, null, null);
		}
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// A network failure always shows a toast, then reports -2 so callers can tell it apart
		// from a server-side -1.
		Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		
		notifyResultListener(-2, null, null);
	}
	
}
