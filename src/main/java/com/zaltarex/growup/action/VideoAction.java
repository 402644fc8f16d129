/*
 * Loads and caches lists of Video items. load builds a VideoLoadRequest from the paging and type
 * arguments, attaches the caller's listener and queues it with RequestManager, so results arrive
 * through that listener. getCacheVideos turns a JSON string back into a Video list with Gson.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.growup.bean.Video;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.VideoLoadRequest;
import com.zaltarex.growup.util.PreferencesUtils;

import java.util.ArrayList;

public class VideoAction {

	protected static final String SONG_TAG = VideoAction.class.getName();
	protected static final boolean SONG_DEBUG = true;
	
	private Context context;
	public VideoAction(Context context) {
		this.context = context;
	}
	
	public void load(
			int start, int count, int noteType,
			Request.ResultListener<ArrayList<Video>> listener) {
		
		// The request constructor takes count before start, the reverse of this method's parameter
		// order.
		VideoLoadRequest request = new VideoLoadRequest(context, count, start, noteType);
		request.setResultListener(listener);
		RequestManager.add(request);
	}
	
	private void cache(String json) {
		// Stores the JSON under the key video_cache in the preferences group named cache.
		PreferencesUtils.putString(context, "cache", "video_cache", json);
	}
	
	public ArrayList<Video> getCacheVideos(String json) {
		if (json == null) {
			return null;
		}
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic ArrayList<Video> type, so Gson builds
		// Video elements rather than generic maps.
		return gson.fromJson(json, new TypeToken<ArrayList<Video>>() {}.getType());
	}
	
	public void report() {
		
	}
	
	public void favour() {
		
	}
	
	public void unfavour() {
		
	}
	
	public void reply() {
		
	}
	
	public void replyOther() {
		
	}
}
