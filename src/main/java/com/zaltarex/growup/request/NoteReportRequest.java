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

public class NoteReportRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver{
	private static final String SONG_TAG = NoteReportRequest.class.getName();
	RequestParams params = new RequestParams();

	public NoteReportRequest(Context context, String noteId, String reason) {
		super(context);
		params.addBodyParameter("noteId", noteId);
		params.addBodyParameter("reason", reason);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/noteAction!report.zk";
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
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.commiting_failure);
		}
		notifyResultListener(-1, null, null);
	}

	@Override
	public void success(String string) {
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		if(getProgressDialog() != null && ! getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(R.string.commiting);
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
		boolean status = false;
		String error = null;
		try {
			if(DEBUG){
				Log.i(SONG_TAG, "举报 onSuccess： " + responseInfo.result);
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
				if(status){
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(R.string.hello_world);
					}
					
					notifyResultListener(0, null, null);
				}else{
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
						String errorStr= getErrorString(errorCode ,R.string.commiting_failure);
						
						if(errorStr == null){
							errorStr = (job.get("INFO") == null) ? "" : job.get("INFO").getAsString();
						}
						
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(errorStr);
					}
					
					notifyResultListener(-1, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			if(getProgressDialog() != null){
				getProgressDialog().dismiss();
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-2, null, null);
	}
	
}
