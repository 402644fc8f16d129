/*
 * Fetches one page of height and weight records and passes the list, plus the increase record, to
 * the result listener. When the reply's ERROR text asks for a login, it sends a UserLoginRequest
 * for the stored login user and registers itself as that request's observer. On login success it
 * re-queues this same request through RequestManager; on login failure it reports -1. Other
 * outcomes report 0 with the data, -1 for a refused or unreadable reply and -2 for a network
 * failure.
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
import com.zaltarex.growup.bean.HealthData;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.ArrayList;

/**
 * 拉取身高体重数据，dataType "d" 按天、"m" 按月，最新的在前；extra 为带 heightIncrease/weightIncrease 的 HealthData。
 */
public class UserDataLoadRequest extends Request<ArrayList<HealthData>> implements Request.RequestListener,Request.RequestObserver{

	/**
	 * Built in the constructor. Because success re-adds this same object, the retry after a login
	 * sends identical parameters.
	 */
	RequestParams params;
	private static final String SONG_TAG = UserDataLoadRequest.class.getName();

	public UserDataLoadRequest(Context context, String dataType, String relationUserId, int page, int pageSize) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("dataType", dataType);
		// A null relationUserId leaves the field out entirely instead of sending an empty value.
		if(relationUserId != null) {
			params.addBodyParameter("relationUserId", relationUserId);
		}
		// page and pageSize are sent as decimal strings: page 2 and pageSize 20 become "2" and
		// "20".
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/UserDataAction!load.zk";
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
		// Called by the login request once it succeeds; this request is sent again with its
		// parameters unchanged.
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
				Log.i(SONG_TAG, "拉取数据 onSuccess："+responseInfo.result);
			}
			String str = null;
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			// A missing STATUS counts as false, so such a reply ends in -1 unless ERROR asks for a
			// login.
			boolean status = job.get("STATUS")==null ? false : job.get("STATUS").getAsBoolean();
			if(job.get("ERROR")!=null){
				str = job.get("ERROR").getAsString();
			}
			// This check runs before STATUS is looked at. Any ERROR text containing both "No" and
			// "Login" starts a re-login even when STATUS is true, and the result listener hears
			// nothing until that login finishes.
			if(str!=null&&str.contains("No")&&str.contains("Login")){
				Request<User> re = new UserLoginRequest(getContext(),GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}
			else if(status){
				// The TypeToken keeps the element type, so datas parses into HealthData objects. A
				// missing datas or extra member gives null for that value, not an error.
				ArrayList<HealthData> list = gson.fromJson(job.get("datas"),new TypeToken<ArrayList<HealthData>>(){}.getType());
				HealthData increase = gson.fromJson(job.get("extra"), HealthData.class);
				notifyResultListener(0,list,increase);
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
