/*
 * Loads one page of notes, without a user filter, and delivers the parsed list to the result
 * listener with code 0. A refused or unparseable reply reports -1, and a network failure reports
 * -2. A reply whose ERROR signals a lost session starts a login request observed by this object.
 * Its success() queues the same page again, and its failure() reports -1. No progress dialog is
 * used.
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
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.ArrayList;

public class NoteLoadRequest extends Request<ArrayList<Note>> implements Request.RequestListener, Request.RequestObserver {
	private static final String SONG_TAG = NoteLoadRequest.class.getName();
	RequestParams params = new RequestParams();

	public NoteLoadRequest(Context context, int pageSize, int pageIndex, String lastTag) {
		super(context);
		// Paging values are sent as decimal strings, so pageSize 10 and pageIndex 1 become "10"
		// and "1". gmtModify is added only for a non-null lastTag.
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
		params.addBodyParameter("pageIndex", String.valueOf(pageIndex));
		if(lastTag != null){
			params.addBodyParameter("gmtModify", lastTag);
		}
	}
	
	@Override
	public String getUrl() {
		return "http://www.server.example/growth/noteAction!list7.zk";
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
		// Reached when re-login fails; the caller gets -1 and no list.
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
		try {
			boolean status = false;
			String error = null;
			if(DEBUG){
				Log.i(SONG_TAG, "拉取帖子 onSuccess：" + responseInfo.result);
			}
			
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			
			if(job.get("STATUS") != null){
				status = job.get("STATUS").getAsBoolean();
			}
			
			if(job.get("ERROR") != null){
				error = job.get("ERROR").getAsString();
			}
			
			// Matches any ERROR containing both "No" and "Login". This branch notifies no
			// listener, so the caller waits for the login outcome.
			if(error != null && error.contains("No") && error.contains("Login")){
				// session lost: log in again, success() then resends this request
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}else{
				if(status){
					
					ArrayList<Note> result = gson.fromJson(job.get("notes"), new TypeToken<ArrayList<Note>>(){}.getType());
					
					notifyResultListener(0, result, null);
				}else{
					// A false or missing STATUS reports -1 without reading ERRORCODE or INFO.
					notifyResultListener(-1, null, null);
				}
			}
			
		} catch (Exception e) {
			// Non-JSON bodies, a non-boolean STATUS, or a "notes" value that doesn't fit the Note
			// list end here and report -1.
			e.printStackTrace();
			notifyResultListener(-1, null, null);
		}
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		notifyResultListener(-2, null, null);
	}
	

}
