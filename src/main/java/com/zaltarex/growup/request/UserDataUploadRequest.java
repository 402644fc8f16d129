/*
 * Sends the given records as one JSON array and reports 0, -1 or -2 to the result listener, with
 * no data attached. It uses the same re-login loop as the data load. An ERROR that qualifies
 * starts a UserLoginRequest observed by this object; a successful login re-queues this upload, and
 * a failed one reports -1.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.List;

/**
 * Uploads the local height and weight records of one user or child: body parameter "data" holds
 * the records as a JSON array. On success the report tab is told to reload.
 */
public class UserDataUploadRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver {

	RequestParams params = new RequestParams();

	public UserDataUploadRequest(Context context, List<HealthRecord> datas) {
		super(context);
		// The list is serialised once, here. Records changed after construction are not sent, and
		// any send re-queued after a login reuses this same JSON.
		params.addBodyParameter("data", new Gson().toJson(datas));
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/UserDataAction!upload.zk";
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
	public void failure(String msg) {
		notifyResultListener(-1,null,null);
	}

	@Override
	public void success(String msg) {
		RequestManager.add(this);
	}

	@Override
	public void onStart() {}

	@Override
	public void onCancelled() {}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if(DEBUG){
				Log.i(TAG, TAG+"_onSuccess："+"result "+responseInfo.result);
			}
			String str = null;
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			// An absent STATUS is treated as false.
			boolean status = job.get("STATUS") != null && job.get("STATUS").getAsBoolean();
			if(job.get("ERROR")!=null){
				str = job.get("ERROR").getAsString();
			}
			// Unlike the load request, the text must begin with "No": "No Login" matches, but
			// "User No Login" does not.
			if(str!=null&&str.startsWith("No")&&str.contains("Login")){
				Request<User> re = new UserLoginRequest(getContext(),GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}
			else if(status){
				// Sent only after a confirmed STATUS, and before the listener call.
				getContext().sendBroadcast(new Intent("com.zaltarex.growup.DATA_UPLOAD"));
				notifyResultListener(0,null,null);
			}else{
				notifyResultListener(-1,null,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResultListener(-1,null,null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		notifyResultListener(-2,null,null);
	}

}
