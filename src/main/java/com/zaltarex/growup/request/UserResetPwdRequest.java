/*
 * Sends a password reset for a phone number, with the area code, phone and new password packed
 * into a JSON map. The map is AES-encrypted with a fresh random key, and that key is RSA-encrypted
 * with the embedded public key, so the body carries only data and key. The request is its own
 * listener: onStart shows the progress dialog and onSuccess reads the STATUS flag of the JSON
 * reply. It reports 0 with the phone number, -1 for a refused or unreadable reply, and onFailure
 * reports -2 for network errors. As an observer, success() queues the request again through
 * RequestManager, while failure() does nothing.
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
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

public class UserResetPwdRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver {
	
	RequestParams params;
	String phone;
	
	public UserResetPwdRequest(Context context, String areaCode, String phone, String newPwd) {
		super(context);
		// Kept so a successful reply can hand the phone number to the result listener.
		this.phone = phone;
		params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("areaCode", areaCode);
			map.put("phone", phone);
			map.put("pwd", newPwd);
			String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAOFaw6yOU+s9E1nHeizFSkQAAdfNwd01D3UbP3CRm7DHFd6bDLRVLv/b2kdWVF/CJnSAaiPSdzPD9g9YRQurst9u6dnUR7Xm/G9RbnOd3nDaeFb3pNFkOVQdMkwq4iHvV/ABE22UDXGBR/NV2IeoMlBgpWk5YgyBaYNwShk3igQIDAQAB";
			// The embedded key is parsed into an RSAPublicKey, and its encoded bytes are turned
			// back into a Base64 string, the form RSA.encrypt takes below.
			RSAPublicKey publicKey = (RSAPublicKey)RSA.getPublicKey(pubKey);
			byte[] bytes = publicKey.getEncoded();
			pubKey = new String(Base64.encodeBase64(bytes),"UTF-8");
			
			// the payload is AES-encrypted with a random key, which is sent RSA-encrypted
			String key = AES.genarateRandomKeyWithBase64();
			String data = AES.encryptWithKeyBase64(new Gson().toJson(map), key);
			String enKey = RSA.encrypt(key, pubKey);
			params.addBodyParameter("data", data);
			params.addBodyParameter("key", enKey);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}


	@Override
	public String getUrl() {
		return "http://www.growup-api.example/growth/LoginAction!resetPwd.zk";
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
		
	}
	
	/**
	 * Runs when a request this one observes succeeds, and puts this request back into the
	 * RequestManager queue.
	 */
	@Override
	public void success(String type) {
		RequestManager.add(this);
	}
	
	@Override
	public void onStart() {
		if(getProgressDialog() != null) {
		    getProgressDialog().setMessage(R.string.commiting);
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
			if(DEBUG) {
				Log.i(Request.TAG, TAG + "_onSuccess："+ "result " + responseInfo.result);
			}
			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result,JsonObject.class);
			// STATUS is required: when it is absent, get() returns null and the call throws, which
			// the catch below reports as -1.
			boolean status = job.get("STATUS").getAsBoolean();
			if(status) {
				if(getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(R.string.reset_success);
				}
				// Code 0 carries the phone number as the result.
				notifyResultListener(0, phone, null);
			}else{
			    if(getProgressDialog() != null && getProgressDialog().isShowing()) {
					// A missing ERRORCODE becomes -1111 before getErrorString looks it up, with
					// reset_failure as the default. If that yields null, the server's INFO text is
					// shown, or an empty message if INFO is absent too. This runs only while the
					// dialog is showing, but -1 is reported either way.
					int errorCode  = job.get("ERRORCODE") == null ? -1111: job.get("ERRORCODE").getAsInt();
					String error  = getErrorString(errorCode,R.string.reset_failure);
					if(error == null) {
						if(job.get("INFO") == null) {
							error = "";
						}else {
							error = job.get("INFO").getAsString(); 
						}
					}
					getProgressDialog().setCanceledOnTouchOutside(true);
					getProgressDialog().setMessage(error);
			    }
				notifyResultListener(-1, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(getProgressDialog() != null && getProgressDialog().isShowing()) {
				getProgressDialog().setCanceledOnTouchOutside(true);
				getProgressDialog().setMessage(R.string.reset_failure);
			}
			notifyResultListener(-1, null, null);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Network failures get their own code, -2, so callers can tell them apart from a server
		// refusal (-1).
		if(getProgressDialog() != null && getProgressDialog().isShowing()) {
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-2, null, null);
	}
	
}
