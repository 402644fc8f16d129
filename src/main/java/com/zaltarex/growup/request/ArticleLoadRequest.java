/*
 * Fetches one page of articles, optionally filtered by a list of ages, and hands the Article list
 * parsed from the reply's articles field to the result listener with code 0. The constructor
 * builds the body parameters once. The base Request then sends them to the fixed pull URL and
 * routes the xUtils callbacks back into this object. Server errors and parse failures report -1
 * and transport failures report -2. An ERROR text starting with "No" and containing "Login"
 * triggers a UserLoginRequest whose observer callbacks re-queue this request or report -1.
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
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Article;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.ArrayList;

public class ArticleLoadRequest extends Request<ArrayList<Article>> implements Request.RequestListener,Request.RequestObserver{

	RequestParams params = new RequestParams();

	public ArticleLoadRequest(Context context,int[] age,int page,int pageSize) {
		super(context);
		// A null or empty age array leaves minAge out entirely. Otherwise the ages are joined with
		// commas and the trailing comma is cut off, so {3, 5} becomes "3,5".
		if(age!=null&&age.length>0){
			String ages = "";
			for(int i : age)
				ages+=i+",";
			ages = ages.substring(0, ages.length()-1);
			params.addBodyParameter("minAge", ages);
		}
		// page and pageSize are sent exactly as given; no range check is made here.
		params.addBodyParameter("pageIndex", String.valueOf(page));
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/articleAction!pull.zk";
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
	public void onStart() {
		if(getProgressDialog()!=null){
			getProgressDialog().setMessage("");
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().show();
		}
	}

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
			boolean status = job.get("STATUS").getAsBoolean();
			if(job.get("ERROR")!=null){
				str = job.get("ERROR").getAsString();
			}
			if(str!=null&&str.startsWith("No")&&str.contains("Login")){
				Request<User> re = new UserLoginRequest(getContext(),GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}
			else if(status){
				// A missing articles field makes Gson return null, and that null is still passed
				// on as the result with code 0.
				ArrayList<Article> result = gson.fromJson(job.get("articles"),new TypeToken<ArrayList<Article>>(){}.getType());
				if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.hello_world);
				}
				//这里的参数为一个list或者bean咯
				notifyResultListener(0,result,null);
			}else{
				if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
					// ERRORCODE defaults to -1111 when absent. If getErrorString gives null for
					// that code, the server's INFO text is shown, or an empty string when INFO is
					// absent. This lookup runs only while the dialog is showing.
					int errorCode = job.get("ERRORCODE")==null?-1111:job.get("ERRORCODE").getAsInt();
					String errorStr = getErrorString(errorCode,R.string.network_error);
					if(errorStr==null)
						errorStr = job.get("INFO")==null?"":job.get("INFO").getAsString();
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(errorStr);
				}
				// The listener gets -1 whether or not the dialog was updated.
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
