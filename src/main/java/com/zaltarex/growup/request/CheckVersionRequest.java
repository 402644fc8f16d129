/*
 * Asks the server for the latest release for platform "a" and tells the listener whether it is
 * newer than the installed build. onSuccess reads the first entry of the version array and splits
 * its ver string and the app's version name on dots. It compares the two segment by segment, then
 * packs the outcome, the download URL and the release note into a Version sent with code 0. Errors
 * follow the same scheme as the other requests: -1 for server or parse failures, -2 for transport
 * failures, and a re-login path when ERROR reports a missing login.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.Version;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.util.regex.Pattern;

/**
 * 检查版本请求
 */
public class CheckVersionRequest extends Request<Version> implements Request.RequestListener,Request.RequestObserver{
	
	RequestParams params = new RequestParams();
	
	/**
	 * 构造方法
	 * @param context
	 */
	public CheckVersionRequest(Context context) {
		super(context);
		params.addBodyParameter("platform", "a");
	}
	
	@Override
	public String getUrl() {
		return "http://www.server.example/growth/versionAction.zk";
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
			getProgressDialog().setMessage(R.string.checkversion_failure);
		}
		notifyResultListener(-1,null,null);
	}

	@Override
	public void success(String msg) {
		// Re-queues this same object so the check is sent again after the login step.
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		if(getProgressDialog()!=null){
			// Unlike most requests here, the dialog opens with a checking message instead of an
			// empty one.
			getProgressDialog().setMessage(R.string.checkversion_checking);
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
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			String str = job.get("ERROR")==null?null:job.get("ERROR").getAsString();
			if(str!=null&&str.startsWith("No")&&str.contains("Login")){
				Request<User> re = new UserLoginRequest(getContext(),GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			}
			else if(status){
				if(DEBUG){
					Log.i(TAG, "检查更新成功返回值："+responseInfo.result);
				}
				boolean hasNew = false;//是否需要更新
				String versionCode = null,downloadUrl = null,note = null;
				String[] inVer = null;//当前版本号码
				String[] reVer = null;//返回的版本号码
				JsonArray array = job.getAsJsonArray("version");
				// An empty version array leaves hasNew false and all fields null, yet the listener
				// still gets code 0 with that Version.
				if(array.size()>0){
					JsonObject jo = array.get(0).getAsJsonObject();
					versionCode = jo.get("ver")==null?null:jo.get("ver").getAsString();
					downloadUrl = jo.get("downloadUrl")==null?null:jo.get("downloadUrl").getAsString();
					note = jo.get("releaseNote")==null?null:jo.get("releaseNote").getAsString();
					if(versionCode!=null){
						reVer = versionCode.split("[.]");
						String inVers = GApplication.getVersionName();
						// The installed version name is filtered with a regex before splitting, so
						// the segments can reach Integer.valueOf. Any segment on either side that
						// still fails to parse throws, and the catch block reports -1.
						inVers = Pattern.compile("[^[0,1,2,3,4,5,6,7,8,9,\\.]]").matcher(inVers).replaceAll("");
						inVer = inVers==null?null:inVers.split("[.]");
						if(versionCode!=null&&inVer!=null){
							//逐段比较，缺少的段按0计
							for(int i=0;i<Math.max(inVer.length,reVer.length);i++){
								int ver = 0;
								if(i<reVer.length){
									ver = Integer.valueOf(reVer[i]);
								}
								int inver = 0;
								if(i<inVer.length){
									inver = Integer.valueOf(inVer[i]);
								}
								if(ver>inver){
									hasNew = true;
									break;
								}
								else if(ver<inver){
									hasNew = false;
									break;
								}
							}
						}
					}
				}
				// The success text is shown whether or not a newer version was found.
				if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.checkversion_success1);
				}
				Version version = new Version();
				version.hasNewVersion = hasNew;
				version.versionCode = versionCode;
				version.downloadUrl = downloadUrl;
				version.releaseNote = note;
				notifyResultListener(0,version,null);
			}else{
				if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
					int errorCode = job.get("ERRORCODE")==null?-1111:job.get("ERRORCODE").getAsInt();
					String errorStr = getErrorString(errorCode,R.string.checkversion_failure);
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
				getProgressDialog().setMessage(R.string.checkversion_failure);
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
