/*
 * Updates a relation record, uploading a new head image first when one is given. The constructor
 * picks the starting step. With a file, state 0 sends it to the image upload; on success,
 * UploadImageListener builds the update body with the returned head_icon string, sets state to 1
 * and re-adds this object. Without a file, state starts at 1 with a body that has no headIcon. The
 * record passed to listeners with code 0 is rebuilt from the fields sent, not read from the reply;
 * -1 means a server or parse failure and -2 a network failure.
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
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserRelationUpdateRequest extends Request<UserRelation> implements Request.RequestListener, Request.RequestObserver {

	File headIcon;
	String name;
	String sex;
	String birthday;
	float fatherHeight;
	float motherHeight;
	String id;

	/**
	 * Set only when buildParams receives a non-null value. It stays null when no image was
	 * uploaded, and the rebuilt record then carries a null headIcon.
	 */
	String headIconString;
	RequestParams params;
	// 0: upload the new head icon first, 1: submit the relation update
	int state = 0;

	public UserRelationUpdateRequest(Context context, File headIcon, String id, String name, String sex, String birthday, float fatherHeight, float motherHeight) {
		super(context);
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.birthday = birthday;
		this.fatherHeight = fatherHeight;
		this.motherHeight = motherHeight;
		
		// Choosing the step here means the getters agree before the first send. With no file,
		// params must exist now, because nothing else builds them.
		if (headIcon != null) {
			state = 0;
			this.headIcon = headIcon;
		} else {
			state = 1;
			buildParams(null);
		}
	}

	/**
	 * A null headIcon leaves that field out of the body entirely. Heights are sent as
	 * Float.toString text, so 160f becomes "160.0".
	 */
	private void buildParams(String headIcon) {
		params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("name", name);
		if (headIcon != null) {
			headIconString = headIcon;
			params.addBodyParameter("headIcon", headIcon);
		}
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("birthday", birthday);
		params.addBodyParameter("fatherHeight", String.valueOf(fatherHeight));
		params.addBodyParameter("motherHeight", String.valueOf(motherHeight));
	}

	/**
	 * Callers must set state and params before calling this, because the getters read both fields
	 * when this object is handled again.
	 */
	public void next() {
		RequestManager.add(this);
	}

	@Override
	public String getUrl() {
		return state == 0 ? "http://www.app-server.example/growth/FileCenter!uploadImage.zk"
				: "http://www.app-server.example/growth/UserRelationAction!update.zk";
	}

	@Override
	public RequestParams getParams() {
		RequestParams params;
		if (state == 0) {
			params = new RequestParams();
			params.addBodyParameter("head_icon", headIcon);
		} else {
			params = this.params;
		}

		return params;
	}

	@Override
	public RequestListener getListener() {
		// In state 0 the upload reply goes to UploadImageListener. This class's onSuccess
		// therefore only parses the update reply.
		return state == 0 ? new UploadImageListener() : this;
	}

	/**
	 * Observer callback for the re-login started in onSuccess. A failed re-login reports -1
	 * without retrying.
	 */
	@Override
	public void failure(String reason) {
		if (getProgressDialog() != null) {
			if (getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.modify_failure);
			}
		}
		notifyResultListener(-1, null, null);
	}

	@Override
	public void success(String info) {
		// Resends this request with state unchanged after a successful re-login, so whichever step
		// was rejected is repeated.
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		if (getProgressDialog() != null) {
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
			if (DEBUG) {
				Log.i(TAG, TAG + "_onSuccess：result " + responseInfo.result);
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			String error = (job.get("ERROR") == null ? null : job.get("ERROR").getAsString());
			// This runs before STATUS is read, so a not-logged-in reply notifies nobody until the
			// retry ends.
			if (error != null && error.startsWith("No") && error.contains("Login")) {
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			} else {
				if (status) {
					// The record is built from this request's own fields, so it shows what was
					// sent, not what the server stored.
					UserRelation user = new UserRelation();
					user.headIcon = headIconString;
					user.id = id;
					user.name = name;
					user.sex = sex;

					// The birthday text, in yyyy-MM-dd form, is parsed in the device's default
					// time zone into local midnight of that day, then stored as epoch milliseconds
					// in a string. A null or unparsable birthday throws inside the try, and the
					// catch then reports -1 even though the server accepted the update.
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					Date date = f.parse(birthday);
					Calendar ca = Calendar.getInstance();
					ca.setTime(date);
					user.birthday = String.valueOf(ca.getTimeInMillis());

					user.fatherHeight = fatherHeight;
					user.motherHeight = motherHeight;
					
					if (getProgressDialog() != null) {
						if (getProgressDialog().isShowing()) {
							getProgressDialog().setCanceledOnTouchOutside(true);
							getProgressDialog().setMessage(R.string.modify_success);
						}
					}
					notifyResultListener(0, user, null);
				} else {
					if (getProgressDialog() != null) {
						if (getProgressDialog().isShowing()) {
							// A missing ERRORCODE passes -1111. If getErrorString returns null,
							// INFO is shown, or an empty string when INFO is absent.
							int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
							error = getErrorString(errorCode, R.string.modify_failure);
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
			e.printStackTrace();
			if (getProgressDialog() != null) {
				if (getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.modify_failure);
				}
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (getProgressDialog() != null) {
			if (getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.network_error);
			}
		}
		notifyResultListener(-2, null, null);
	}

	private class UploadImageListener implements RequestListener {
		@Override
		public void onStart() {
			if (getProgressDialog() != null) {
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

		/**
		 * Reads the upload reply. On success it moves to the update step; otherwise it reports -1
		 * and the update is never sent.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				if (DEBUG) {
					Log.i(TAG, responseInfo.result);
				}
				Gson gson = new Gson();
				JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
				// The text form is compared, so both a JSON boolean true and the string "true"
				// count as success.
				boolean status = job.get("STATUS").getAsString().equals("true");
				if (status) {
					// State must change before next(), because getUrl, getParams and getListener
					// all read it. buildParams also records headIconString for the rebuilt record.
					state = 1;
					buildParams(job.get("head_icon").getAsString());
					next();
				} else {
					if (getProgressDialog() != null) {
						if (getProgressDialog().isShowing()) {
							int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
							String error = getErrorString(errorCode, R.string.modify_failure);
							if (error == null) {
								error = job.get("INFO") == null ? "" : job.get("INFO").getAsString();
							}
							getProgressDialog().setMessage(error);
							getProgressDialog().setCanceledOnTouchOutside(true);
						}
					}
					notifyResultListener(-1, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (getProgressDialog() != null) {
					if (getProgressDialog().isShowing()) {
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(R.string.modify_failure);
					}
				}
				notifyResultListener(-1, null, null);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (getProgressDialog() != null) {
				if (getProgressDialog().isShowing()) {
					getProgressDialog().setMessage(R.string.network_error);
					getProgressDialog().setCanceledOnTouchOutside(true);
				}
			}
			// Network failures during the upload also report -2, the same code the update step
			// uses.
			notifyResultListener(-2, null, null);
		}
	}
}
