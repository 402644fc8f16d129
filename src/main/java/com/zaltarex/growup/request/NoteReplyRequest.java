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
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;

/**
 * 回复帖子或回复某人；结果为新建的回复，extra 为被回复的那条回复（直接回复帖子时为 null）
 */
public class NoteReplyRequest extends Request<NoteReply> implements Request.RequestListener, Request.RequestObserver{
	private static final String SONG_TAG = NoteReplyRequest.class.getName();
	RequestParams params = new RequestParams();
	NoteReply toUser;

	public NoteReplyRequest(Context context, String noteId, String content) {
		super(context);
		params.addBodyParameter("noteId", noteId);
		params.addBodyParameter("content", content);
	}

	public NoteReplyRequest(Context context, String noteId, String content, NoteReply toUser) {
		this(context, noteId, content, toUser.getUserName(), toUser.getUserId(), toUser);
	}

	public NoteReplyRequest(Context context, String noteId, String content, String userName, String userId, NoteReply toUser) {
		this(context, noteId, content);
		this.toUser = toUser;
		params.addBodyParameter("toUserId", userId);
		params.addBodyParameter("toUserName", userName);
		params.addBodyParameter("replyId", toUser.getId());
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/noteAction!reply.zk";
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
			getProgressDialog().setMessage(R.string.note_reply_failure);
		}
		notifyResultListener(-1, null, toUser);
	}

	@Override
	public void success(String string) {
		RequestManager.add(this);
	}

	@Override
	public void onStart() {
		if(getProgressDialog() != null && ! getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setMessage(R.string.note_replying);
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
				Log.i(SONG_TAG, "回复 onSuccess： " + responseInfo.result);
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
					NoteReply reply = gson.fromJson(job.get("reply"), NoteReply.class);
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(R.string.note_reply_success);
					}
					
					notifyResultListener(0, reply, toUser);
				}else{
					if(getProgressDialog() != null && getProgressDialog().isShowing()){
						int errorCode = job.get("ERRORCODE") == null ? -1111 : job.get("ERRORCODE").getAsInt();
						String errorStr= getErrorString(errorCode ,R.string.note_reply_failure);
						
						if(errorStr == null){
							errorStr = (job.get("INFO") == null) ? "" : job.get("INFO").getAsString();
						}
						
						getProgressDialog().setCanceledOnTouchOutside(true);
						getProgressDialog().setMessage(errorStr);
					}
					
					notifyResultListener(-1, null, toUser);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			if(getProgressDialog() != null){
				getProgressDialog().dismiss();
			}
			notifyResultListener(-1, null, toUser);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(getProgressDialog() != null && getProgressDialog().isShowing()){
			getProgressDialog().setCanceledOnTouchOutside(true);
			getProgressDialog().setMessage(R.string.network_error);
		}
		notifyResultListener(-2, null, toUser);
	}
	
}
