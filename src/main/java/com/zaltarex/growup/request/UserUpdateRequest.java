/*
 * Updates a user profile (name, sex, birthday, parents' heights, optional head icon) in one or two
 * HTTP steps driven by state. With an image, state 0 makes getUrl, getParams and getListener
 * describe a file upload. On success, UploadImageListener sets state 1, builds the profile
 * parameters with the returned head_icon and re-queues this same object. In state 1 the request is
 * its own listener and reports a User rebuilt from its fields with code 0, -1 for refused or
 * unreadable replies, and -2 for network failures. An expired login queues a UserLoginRequest
 * whose observer callbacks re-queue or fail this request.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserUpdateRequest extends Request<User> implements Request.RequestListener, Request.RequestObserver {

	RequestParams params;
	String name;
	String sex;
	String birthday;
	float fatherHeight;
	float motherHeight;
	File headIcon;
	/**
	 * Set only when buildParams receives a non-null path, so without an image it stays null and
	 * the reported User has no head icon.
	 */
	String headIconString;
	// 0: upload the head icon first, 1: send the user update
	int state = 0 ;
	
	public UserUpdateRequest(Context context,File image, final String id, final String name, 
			final String sex, final String birthday, final float fatherHeight, final float motherHeight) {
		super(context);
		this.name = name;
		this.sex = sex;
		this.birthday = birthday;
		this.fatherHeight = fatherHeight;
		this.motherHeight = motherHeight;
		// In this branch params stays null until the upload succeeds; getParams does not return it
		// while state is 0.
		if(image != null) {
			state = 0;
			headIcon = image;
		}else {
			state = 1;
			buildParams(null);
		}
	}
	
	/**
	 * Each call makes a fresh RequestParams, so the call after the upload replaces the parameters
	 * instead of adding to them. Heights go through String.valueOf, so 170.5f is sent as "170.5"
	 * and 170f as "170.0".
	 */
	private void buildParams(String iamgePath) {
		params = new RequestParams();
		params.addBodyParameter("name", name);
		if(iamgePath != null) {
			headIconString = iamgePath;
			params.addBodyParameter("headIcon", iamgePath);
		}
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("fatherHeight", String.valueOf(fatherHeight));
		params.addBodyParameter("motherHeight", String.valueOf(motherHeight));
	}
	
	/**
	 * Re-queues this same instance; anything RequestManager reads from it afterwards follows the
	 * current state.
	 */
	public void next() {
		RequestManager.add(this);
	}
	
	@Override
	public String getUrl() {
		return state == 0 ? "http://www.growup-api.example/growth/FileCenter!uploadImage.zk"
				: "http://www.growup-api.example/growth/UserAction!update.zk";
	}
	
	@Override
	public RequestParams getParams() {
	    if(state == 0) {
	    	// Holds only the image file under head_icon; the profile parameters are left
	    	// untouched.
	    	RequestParams params = new RequestParams();
	    	params.addBodyParameter("head_icon", headIcon);
	    	return params;
	    }else {
	    	return params;
	    }
	}
	
	@Override
	public RequestListener getListener() {
		// State 0 gets a new UploadImageListener on each call; it shares state and the progress
		// dialog with the outer request.
		return state == 0 ? new UploadImageListener() : this;
	}
	
	@Override
	public void failure(String type) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.modify_failure);
		}
		notifyResultListener(-1, null, null);
	}
	@Override
	public void success(String type) {
		// Runs after an observed re-login succeeds. The login check lives in the state-1 listener,
		// so state is 1 at this point and the profile update, not the upload, is sent again.
		RequestManager.add(this);
	}
	
	@Override
	public void onStart() {
		if(getProgressDialog() != null) {
		    getProgressDialog().setMessage(R.string.modifying);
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
			if(DEBUG) {
				Log.i(Request.TAG, TAG + "_onSuccess："+ "result " + responseInfo.result);
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result,JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			String error  = job.get("ERROR") == null ?null: job.get("ERROR").getAsString();
			// As in the other requests, this check comes before STATUS, and the text must start
			// with "No" and contain "Login".
			if(error!=null&& error.startsWith("No")&&error.contains("Login")) {
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}else if(status) {
				// Built from the values passed to the constructor, not from the reply; only the
				// fields set here are filled in.
				User user = new User();
				user.name = name;
				user.headIcon = headIconString;
				// The birthday string must parse as yyyy-MM-dd; it is stored as the millisecond
				// time of local midnight on that day. A parse failure throws into the catch, which
				// reports -1 with modify_failure.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				Date date = f.parse(birthday);
				Calendar ca = Calendar.getInstance();
				ca.setTime(date);
				user.birthday = String.valueOf(ca.getTimeInMillis());
				user.sex = sex;
				user.fatherHeight = fatherHeight;
				user.motherHeight = motherHeight;
			    if(getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.modify_success);
			    }
				notifyResultListener(0, user, null);
			}else {
				if(getProgressDialog() != null && getProgressDialog().isShowing()) {
					int errorCode  = job.get("ERRORCODE") == null ? -1111: job.get("ERRORCODE").getAsInt();
					// Here the default message for getErrorString is network_error. INFO, and then
					// an empty string, are the fallbacks when it returns null.
					String e  = getErrorString(errorCode,R.string.network_error);
					if(e == null) {
						if(job.get("INFO") == null) {
							e = "";
						}else {
							e = job.get("INFO").getAsString(); 
						}
					}
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(e);
			    }
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.modify_failure);
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
	    }
		notifyResultListener(-2, null, null);
	}
	
	private class UploadImageListener implements RequestListener {

		@Override
		public void onStart() {
			if(getProgressDialog() != null) {
				getProgressDialog().setCanceledOnTouchOutside(false);
				getProgressDialog().setMessage(R.string.modifying);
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
				if(DEBUG) {
					Log.i(Request.TAG, responseInfo.result);
				}
				Gson gson = new Gson();
				JsonObject job = gson.fromJson(responseInfo.result,JsonObject.class);
				// STATUS is read as a string and compared to "true", so both a JSON true and the
				// string "true" count as success.
				boolean status = job.get("STATUS").getAsString().equals("true");
				if(status) {
					// image uploaded: send the user update with the returned head icon
					state = 1;
					// The reply must contain head_icon; if it is absent, get() returns null and
					// the call throws, which is reported as -1.
					buildParams(job.get("head_icon").getAsString());
					next();
				}else {
					if(getProgressDialog() != null &&  getProgressDialog().isShowing()) {
						int errorCode  = job.get("ERRORCODE") == null ? -1111: job.get("ERRORCODE").getAsInt();
						String error  = getErrorString(errorCode,R.string.modify_failure);
						if(error == null) {
							if(job.get("INFO") == null) {
								error = "";
							}else {
								error = job.get("INFO").getAsString(); 
							}
						}
						getProgressDialog().setMessage(error);
						getProgressDialog().setCanceledOnTouchOutside(true);
					}
					notifyResultListener(-1, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.modify_failure);
				}
				notifyResultListener(-1, null, null);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed upload ends the sequence with -2; no profile update is attempted.
			if(getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().setMessage(R.string.network_error);
				getProgressDialog().setCanceledOnTouchOutside(true);
			}
			notifyResultListener(-2, null, null);
		}
		
	}
}
