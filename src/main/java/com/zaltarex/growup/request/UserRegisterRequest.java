/*
 * Registers a user in two calls made by one request object. First the head-icon file is uploaded.
 * The upload listener takes the stored icon name from the reply's "head_icon", builds the
 * encrypted registration params, sets state to 1 and queues this object again, so getUrl,
 * getParams and getListener switch to the register step. The payload is a JSON map encrypted with
 * a random AES key, and that key is RSA-encrypted. Success reports the local user object with code
 * 0; refusals report -1 and transport failures report -2.
 */
package com.zaltarex.growup.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.encrypt.AES;
import com.zaltarex.encrypt.Base64;
import com.zaltarex.encrypt.RSA;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.LocationManager;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.io.File;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

public class UserRegisterRequest extends Request<User> implements Request.RequestListener{

	// 0: upload the head icon first, 1: send the encrypted registration data
	int state = 0;
	/**
	 * Sent as the "head_icon" body part of the upload step.
	 */
	File headIcon ;
	/**
	 * Filled by buildParams and sent only in the register step.
	 */
	RequestParams params;
	User user ;
	
	public UserRegisterRequest(Context context,File headIcon,User user){
		super(context);
		this.headIcon = headIcon;
		params = new RequestParams();
		this.user = user;
	}	
	
	/**
	 * Must run before the upload reply arrives, because buildParams reads gpsX, gpsY and address
	 * at that point. A null location leaves those fields unchanged. The address is province and
	 * city joined by a dash, for example "P-C".
	 */
	public void setLocation(LocationManager.LocationEvent location){
		if(location!=null){
			user.gpsX = location.x;
			user.gpsY = location.y;			
			user.address = location.province+"-"+location.city;
		}
	}
	
 
	/**
	 * Also stores the uploaded icon name on the user, so the user reported on success carries it.
	 * Any exception is only printed, which leaves params without data and key.
	 */
	private void buildParams(String headIcon){
		try{
			if(user != null){
				user.headIcon = headIcon;
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", user.name);
				map.put("pwd", user.password);
				map.put("headIcon", headIcon);
				map.put("sex", user.sex);
				map.put("bothDate", user.birthday.toString());
				map.put("fatherHeight", String.valueOf(user.fatherHeight));
				map.put("motherHeight", String.valueOf(user.motherHeight));
				map.put("gpsX", String.valueOf(user.gpsX));
				map.put("gpsY", String.valueOf(user.gpsY));
				map.put("address", user.address);
				map.put("areaCode", user.areaCode);
				map.put("phone", user.phone);
				RSAPublicKey publicKey = (RSAPublicKey) RSA.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAOFaw6yOU+s9E1nHeizFSkQAAdfNwd01D3UbP3CRm7DHFd6bDLRVLv/b2kdWVF/CJnSAaiPSdzPD9g9YRQurst9u6dnUR7Xm/G9RbnOd3nDaeFb3pNFkOVQdMkwq4iHvV/ABE22UDXGBR/NV2IeoMlBgpWk5YgyBaYNwShk3igQIDAQAB");
				byte[] publicKeyBytes = publicKey.getEncoded();
				String pub = new String(Base64.encodeBase64(publicKeyBytes), "UTF-8");				
				// Same scheme as the login: a random AES key encrypts the JSON, and the
				// RSA-encrypted key is sent as "key".
				String key = AES.genarateRandomKeyWithBase64();
				String data = AES.encryptWithKeyBase64(new Gson().toJson(map),key);
				String enKey = RSA.encrypt(key, pub);
				params.addBodyParameter("data", data);
				params.addBodyParameter("key", enKey);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public String getUrl() {
		return state == 0 ? "http://www.server.example/growth/FileCenter!uploadImage.zk" : "http://www.server.example/growth/LoginAction!register.zk";
	}

	@Override
	public RequestParams getParams() {
		 // The upload step builds a new params object holding only the file; this local variable
		 // hides the field.
		 RequestParams params;
		 if(state == 0)	{
			 params = new RequestParams();
			 params.addBodyParameter("head_icon", headIcon);
		 }else{
			 params = this.params;
		 }
		 return params;
	}

	@Override
	public RequestListener getListener() {
		// Each upload step gets a fresh inner listener; the register step is handled by this
		// object.
		return state == 0 ? new UploadImageListener() : this;
	}

	/**
	 * Must be called only after state is set to 1 and params are built, since the queued object
	 * reads state.
	 */
	public void next(){
		RequestManager.add(this);
	}
	
	private class UploadImageListener implements RequestListener {

		@Override
		public void onStart() {
			if(getProgressDialog()!=null){
				getProgressDialog().setCanceledOnTouchOutside(false);
				getProgressDialog().setMessage(R.string.register_ing);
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
					Log.i(TAG, responseInfo.result);
				}
				Gson gson = new Gson();
				JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
				// Comparing the text accepts both a JSON boolean true and the string "true".
				String statusStr = job.get("STATUS").getAsString();
				boolean status = statusStr.equals("true");
				if(status){
					state = 1;
					buildParams(job.get("head_icon").getAsString());
					next();
				}else{
					if(getProgressDialog()!=null&&getProgressDialog().isShowing()){
						// -1111 stands in when ERRORCODE is absent; a null from getErrorString
						// falls back to INFO or an empty string.
						int errorCode = -1111;
						if(job.get("ERRORCODE") != null){
							errorCode = job.get("ERRORCODE").getAsInt();
						}
						
						String error = getErrorString(errorCode,R.string.register_failure);
						
						if(error == null){
							error = job.get("INFO") == null ? "" : job.get("INFO").getAsString() ;
						}
						getProgressDialog().setMessage(error);
						getProgressDialog().setCanceledOnTouchOutside(true);
					}
					notifyResultListener(-1, null, null);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				if(getProgressDialog()!=null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.register_failure);
				}
				notifyResultListener(-1, null, null);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if(getProgressDialog() != null && getProgressDialog().isShowing()){
				getProgressDialog().setMessage(R.string.network_error);
				getProgressDialog().setCanceledOnTouchOutside(true);
			}
			
			notifyResultListener(-2, null, null);
		}
		
	}

	@Override
	public void onStart() {
		if(getProgressDialog()!=null){
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(R.string.register_ing);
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
				Log.i(TAG,TAG+"_onSuccess："+"result "+responseInfo.result);
			}	
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS").getAsBoolean();
			if(status){
				if(getProgressDialog()!=null && getProgressDialog().isShowing()){
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.register_success);
				}
				// Reports the user that was sent, now holding the icon name, rather than anything
				// parsed from the reply.
				notifyResultListener(0, user, null);
			}else{
				if(getProgressDialog()!=null && getProgressDialog().isShowing()){
					
					// Same fallback as the upload step: -1111 when ERRORCODE is absent, and INFO
					// when getErrorString gives null.
					int errorCode = -1111;
					if(job.get("ERRORCODE") != null){
						errorCode = job.get("ERRORCODE").getAsInt();
					}
					String error = getErrorString(errorCode, R.string.register_failure);
					if(error == null){
						error = job.get("INFO") == null ? "" : job.get("INFO").getAsString() ;
					}
					
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(error);
				}
				notifyResultListener(-1, null, null);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog()!=null && getProgressDialog().isShowing()){
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.register_failure);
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
