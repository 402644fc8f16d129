/*
 * Requests a single code from the coupon get endpoint and passes the reply's code string to the
 * listener with result code 0, or null if that field is absent. It follows the shared request
 * pattern: xUtils callbacks come back to this object, server and parse failures report -1, and
 * transport failures report -2. An ERROR text mentioning both "No" and "Login" sends a
 * UserLoginRequest with this object as observer.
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

public class CouponGetRequest extends Request<String> implements Request.RequestListener,Request.RequestObserver{

	/**
	 * Log tag built from the class name, used here instead of TAG.
	 */
	private static final String SONG_TAG = CouponGetRequest.class.getName();
	RequestParams params;

	public CouponGetRequest(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/CouponAction!get.zk";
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
		if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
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
				Log.i(SONG_TAG, "拉取邀请码 onSuccess："+responseInfo.result);
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			// A missing STATUS counts as false here and leads to the error branch rather than an
			// exception.
			boolean status = job.get("STATUS")==null?false:job.get("STATUS").getAsBoolean();
			String str = job.get("ERROR")==null?null:job.get("ERROR").getAsString();
			// Unlike the other requests in this package, "No" may appear anywhere in the ERROR
			// text, not only at its start.
			if(str!=null&&str.contains("No")&&str.contains("Login")){
				Request<User> re = new UserLoginRequest(getContext(),GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}else if(status){
				String result = null;
				// A reply without a code field still reports success, with a null result.
				if(job.get("code")!=null){
					result =  job.get("code").getAsString();
				}
				if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.hello_world);
				}
				notifyResultListener(0,result,null);
			}else{
				if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
					// ERRORCODE defaults to -1111. If getErrorString returns null, the INFO text
					// is shown, or an empty string when INFO is absent.
					int errorCode = job.get("ERRORCODE")==null?-1111:job.get("ERRORCODE").getAsInt();
					String errorStr = getErrorString(errorCode,R.string.network_error);
					if(errorStr==null)
						errorStr = job.get("INFO")==null?"":job.get("INFO").getAsString();
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorStr);
				}
				notifyResultListener(-1,null,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.network_error);
			}
			notifyResultListener(-1,null,null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-2,null,null);
	}

}
