/*
 * Fetches one page of videos and reports the parsed list to result listeners; pageSize, page and
 * type are sent as string body parameters. The request is its own listener and shows no progress
 * dialog. If ERROR mentions a missing login, it queues a UserLoginRequest with this request as
 * observer; success() then re-queues the fetch and failure() reports -1. A true STATUS yields code
 * 0, anything else -1, and network failures show a toast and report -2.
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
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.Video;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.ArrayList;

public class VideoLoadRequest extends Request<ArrayList<Video>> implements Request.RequestListener,Request.RequestObserver {

	RequestParams params;
	private static final String SONG_TAG = VideoLoadRequest.class.getName();
	
	public VideoLoadRequest(Context context, int pageSize, int pageIndex, int type) {
		super(context);
		params = new RequestParams();
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
		params.addBodyParameter("page", String.valueOf(pageIndex));
		params.addBodyParameter("type", String.valueOf(type));
	}

	@Override
	public String getUrl() {
		return "http://www.growup-api.example/growth/VideoAction!list.zk";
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
	public void failure(String type) {
		notifyResultListener(-1, null, null);
	}
	
	@Override
	public void success(String type) {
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
			if(DEBUG) {
				Log.i(SONG_TAG, "拉取帖子 onSuccess："+ responseInfo.result);
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result,JsonObject.class);
			// A missing STATUS counts as false here instead of throwing.
			boolean status = job.get("STATUS")==null ? false: job.get("STATUS").getAsBoolean();
			String error  = job.get("ERROR")==null ? null: job.get("ERROR").getAsString();
			// Here "No" may appear anywhere in ERROR, not only at the start; "Login: None" matches
			// because "None" contains "No".
			if(error!=null && error.contains("No") && error.contains("Login")) {
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}
			else if(status) {
				// The TypeToken keeps the element type for Gson. If videos is absent, Gson returns
				// null and code 0 is still reported with a null list. The same list fills both
				// result slots.
				ArrayList<Video> result = gson.fromJson(job.get("videos"),new TypeToken<ArrayList<Video>>(){}.getType());
			    notifyResultListener(0, result, result);
			}else {
			    notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// No dialog is shown for this request, so a network error is surfaced as a short toast
		// using network_error.
		String toshow = getContext().getResources().getString(R.string.network_error);
		Toast.makeText(getContext(), toshow, Toast.LENGTH_SHORT).show();
		notifyResultListener(-2, null, null);
	}
	
}
