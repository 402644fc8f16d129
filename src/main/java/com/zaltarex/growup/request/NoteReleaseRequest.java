package com.zaltarex.growup.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.LocationManager;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.invitation.Image;
import com.zaltarex.invitation.Invitation;

import java.io.File;
import java.util.ArrayList;

/**
 * 发帖：正文、图片（压缩副本）和位置，multipart 上传。各阶段发出
 * com.zaltarex.stepper.note.release* 广播，附帖子草稿的 id。
 */
public class NoteReleaseRequest extends Request<String> implements Request.RequestListener, Request.RequestObserver {
	private static final String SONG_TAG = NoteReleaseRequest.class.getName();
	RequestParams params = new RequestParams();
	Invitation invitation;

	public NoteReleaseRequest(Context context, Invitation invitation, LocationManager.LocationEvent location) {
		super(context);
		this.invitation = invitation;
		params.addBodyParameter("content", invitation.getContent());
		ArrayList<Image> images = invitation.getImageArray();
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				Image image = images.get(i);
				params.addBodyParameter("image" + i, new File(image.extra != null ? image.extra : image.data));
			}
		}
		setLocation(location);
	}

	public void setLocation(LocationManager.LocationEvent location) {
		if (location != null) {
			params.addBodyParameter("x", String.valueOf(location.getLatitude()));
			params.addBodyParameter("y", String.valueOf(location.getLongitude()));
			params.addBodyParameter("province", location.getProvince());
			params.addBodyParameter("city", location.getCity());
			params.addBodyParameter("district", location.getDistrict());
			params.addBodyParameter("street", location.getStreet());
			params.addBodyParameter("address", location.getAddress());
			params.addBodyParameter("cityCode", location.getCityCode());
		}
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/noteAction!release.zk";
	}

	@Override
	public RequestParams getParams() {
		return this.params;
	}

	@Override
	public RequestListener getListener() {
		return this;
	}

	private void sendBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("id", invitation.getId());
		getContext().sendBroadcast(intent);
	}

	private void failed(int errorCode) {
		notifyResultListener(errorCode, null, null);
		Toast.makeText(getContext(), R.string.post_failure, Toast.LENGTH_SHORT).show();
		sendBroadcast("com.zaltarex.stepper.note.release_failure");
	}

	@Override
	public void failure(String string) {
		// 重新登录失败，帖子留作草稿
		failed(-1);
	}

	@Override
	public void success(String string) {
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		sendBroadcast("com.zaltarex.stepper.note.release");
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		sendBroadcast("com.zaltarex.stepper.note.release_uploading");
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		try {
			if (DEBUG) {
				Log.i(SONG_TAG, "发帖 onSuccess： " + responseInfo.result);
			}

			Gson gson = new Gson();
			JsonObject job = gson.fromJson(responseInfo.result, JsonObject.class);
			boolean status = job.get("STATUS") != null && job.get("STATUS").getAsBoolean();
			String error = job.get("ERROR") == null ? null : job.get("ERROR").getAsString();

			if (error != null && error.startsWith("No") && error.contains("Login")) {
				// session lost: log in again, success() then resends this request
				Request<User> re = new UserLoginRequest(getContext(), GApplication.getLoginUser());
				re.registerObserver(this);
				RequestManager.add(re);
			} else if (status) {
				String id = job.get("id") == null ? null : job.get("id").getAsString();
				notifyResultListener(0, id, null);
				Toast.makeText(getContext(), R.string.note_publish_success, Toast.LENGTH_SHORT).show();
				sendBroadcast("com.zaltarex.stepper.note.release_success");
			} else {
				failed(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed(-1);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		failed(-2);
	}
}
