/*
 * Logs a user in with two HTTP calls made by one request object. The first call has no body and
 * asks for a time value; its listener puts that time into the encrypted payload through
 * buildParams, sets state to 1 and queues this same object again. From then on getUrl, getParams
 * and getListener give the login endpoint, the built params and this object as listener. On
 * success the reply's user becomes the application's user; refusals and transport errors reach the
 * result listener as -1, 1008 or -2.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.encrypt.AES;
import com.zaltarex.encrypt.Base64;
import com.zaltarex.encrypt.RSA;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.util.StringUtil;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

public class UserLoginRequest extends Request<User> implements Request.RequestListener{
	
	public final static String SONG_TAG  = UserLoginRequest.class.getName();
	/**
	 * May be null at construction; buildParams then tries to restore the auto-login account.
	 */
	private User user ;
	/**
	 * Filled once by buildParams and sent only in the second step.
	 */
	private RequestParams requestParams = new RequestParams();
		
	public UserLoginRequest(Context context,User user){
		super(context);
		this.user = user;
	}
	// 0: fetch the server time first, 1: send the encrypted login data
	private int state = 0;
	
	/**
	 * When no user was given, the account is restored if preference "al" is true and "au" holds
	 * "areaCode|phone". For example "86|5550100" splits at index 2 into "86" and "5550100", and
	 * that pair is looked up in the local database. Any exception is only printed, which leaves
	 * the params without data and key.
	 */
	private void buildParams(String time){
		try{
			if(user == null){
				boolean autologin = PreferencesUtils.getBoolean(getContext(), "al",false) ;
				String au = PreferencesUtils.getString(getContext(), "au",null);
				if(autologin && (au != null)){
					int i = au.indexOf("|");
					// Needs at least one character before the bar: a missing bar gives -1 and a
					// leading bar gives 0, and both skip the lookup.
					if(i > 0){
						String ac = au.substring(0, i);
						String ap = au.substring(i+1, au.length());
						Selector selector = Selector.from(User.class).where("areaCode","=",ac).and("phone", "=", ap);
						user = DatabaseHelper.getDbUtils().findFirst(selector);
						if(user != null){
							// The restored user is only a candidate until the login reply arrives,
							// so it is marked as not logged in.
							user.isLogin = false;
							GApplication.setUser(user);
						}
					}
				}
			}
			// If no user could be found, nothing is added and the login step is sent with empty
			// params.
			if(user != null){
				Map<String, String> map = new HashMap<String, String>();
				map.put("areaCode", user.areaCode);
				map.put("phone", user.phone);
				map.put("pwd", user.password);
				map.put("appversion", "a"+GApplication.getVersionName() );
				// The time returned by the first call is carried inside the encrypted map.
				map.put("t", time);
				RSAPublicKey publicKey = (RSAPublicKey) RSA.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAOFaw6yOU+s9E1nHeizFSkQAAdfNwd01D3UbP3CRm7DHFd6bDLRVLv/b2kdWVF/CJnSAaiPSdzPD9g9YRQurst9u6dnUR7Xm/G9RbnOd3nDaeFb3pNFkOVQdMkwq4iHvV/ABE22UDXGBR/NV2IeoMlBgpWk5YgyBaYNwShk3igQIDAQAB");
				byte[] publicKeyBytes = publicKey.getEncoded();
				String pub = new String(Base64.encodeBase64(publicKeyBytes), "UTF-8");				
				// A new random AES key encrypts the JSON map, and that key is RSA-encrypted with
				// the public key, re-encoded as Base64. The server gets both fields.
				String key = AES.genarateRandomKeyWithBase64();
				String data = AES.encryptWithKeyBase64(new Gson().toJson(map),key);
				String enKey = RSA.encrypt(key, pub);
				requestParams.addBodyParameter("data", data);
				requestParams.addBodyParameter("key", enKey);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
		

	@Override
	public String getUrl() {
		return state == 0 ? "http://www.server.example/growth/LoginAction!time.zk" : "http://www.server.example/growth/LoginAction!login.zk" ;
	}

	@Override
	public RequestParams getParams() {
		// The time step sends no body.
		return state == 0 ? null : requestParams;
	}

	@Override
	public RequestListener getListener() {
		// The time step gets a fresh inner listener; the login step is handled by this object's
		// own callbacks.
		return state == 0 ? new LoginTimListener() : this;
	}

	@Override
	protected void notifySuccess(String result) {
		try{
			if(TextUtils.isEmpty(result)){
				result ="{INFO:\"networkError\",STATUS:false}";
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(result, JsonObject.class);
			if(job == null){
				super.notifyFailure("");
				return;
			}
			boolean status = job.get("STATUS").getAsBoolean();
			// observers get the login's answer, or the time step's refusal; a time step that succeeds goes on to the login
			if(state == 1 && status){
				super.notifySuccess(result);
			}else if(!status){
				super.notifyFailure(job.get("INFO") == null ? "" : job.get("INFO").getAsString());
			}
		}catch (Exception e) {
			e.printStackTrace();
			// a reply without a readable STATUS fails the requests that wait on this login
			super.notifyFailure("");
		}		
	}

	/**
	 * Must come after state is set to 1 and after buildParams, because the queued object reads
	 * state to pick the login URL, params and listener.
	 */
	private void next(){
		RequestManager.add(this);
	}
	
	private class LoginTimListener implements RequestListener {

		@Override
		public void onStart() {
			// Unlike the login step, this always calls show, because the dialog is opened here
			// first.
			if(getProgressDialog() != null ){
				getProgressDialog().setCanceledOnTouchOutside(false);
				getProgressDialog().setMessage(R.string.login_ing);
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
			try{
				if (DEBUG){
					Log.i(SONG_TAG,"获取时间_onSuccess：responseInfo.result  "+responseInfo.result);
				}
				Gson gson = new Gson();
				JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
				// Reading STATUS as a string accepts both a JSON boolean true and the string
				// "true".
				String statusStr = job.get("STATUS").getAsString();
				if(statusStr.equals("true")){
					state = 1;
					String time = job.get("INFO").getAsString();
					buildParams(time);
					next();
				}else{
					// A refused time step reports -1; a transport failure reports -2.
					notifyResultListener(-1, null, null);
				}
			}catch (Exception e) {
				e.printStackTrace();
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					getProgressDialog().setMessage(R.string.login_failure);
					getProgressDialog().setCanceledOnTouchOutside(true);
				}
				notifyResultListener(-1, null, null);
			}	
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if(getProgressDialog() != null && getProgressDialog().isShowing()){
				getProgressDialog().setMessage(R.string.login_failure);
				getProgressDialog().setCanceledOnTouchOutside(true);
			}
			notifyResultListener(-2, null, null);
		}
		
	}

	@Override
	public void onStart() {
		// The dialog is normally still open from the time step, so it is shown again only if it
		// was closed.
		if(getProgressDialog() != null && !getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(R.string.login_ing);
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
		try{
			if (DEBUG){
				Log.i(SONG_TAG,"登录_onSuccess：responseInfo.result  "+responseInfo.result);
			}			
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			if(status){
				// Phone and password are copied from the user that was sent, replacing whatever
				// the reply held, and the result is marked as logged in.
				User u = gson.fromJson(job.getAsJsonObject("user"), User.class);
				u.phone = user.phone;
				u.password = user.password;
				u.isLogin = true;
				GApplication.setUser(u);
				StringUtil.toString(u, true);
				notifyResultListener(0, u, null);
			}else{
				// A refused login turns auto-login off, so the stored account is not tried again
				// on its own.
				PreferencesUtils.putBoolean(getContext(), "al",false) ;
				// -1111 stands in when the reply has no ERRORCODE.
				int errorCode = -1111;
				if(job.get("ERRORCODE") != null){
					errorCode = job.get("ERRORCODE").getAsInt();
				}
				String error = null;
				if(getProgressDialog() != null && getProgressDialog().isShowing()){
					
					// The error text is only worked out while the dialog is showing. When
					// getErrorString gives null, the server's INFO is used instead, or an empty
					// string.
					error = getErrorString(errorCode,R.string.login_failure);
					if(error == null){
						error = job.get("INFO") == null ? "" : job.get("INFO").getAsString() ;
					}
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(error);
				}
				// 1008 is passed to the listener as its own result code; every other refusal
				// becomes -1.
				if(errorCode == 1008){
					notifyResultListener(1008, null, null);
				}else{
					notifyResultListener(-1, null, null);					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog() != null && getProgressDialog().isShowing()){
				getProgressDialog().setMessage(R.string.login_failure);
				getProgressDialog().setCanceledOnTouchOutside(true);
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setMessage(R.string.login_failure);
			getProgressDialog().setCanceledOnTouchOutside(true);
		}
		notifyResultListener(-2, null, null);
	}
	
}
