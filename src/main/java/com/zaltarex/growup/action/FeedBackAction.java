/*
 * Sends feedback and loads the feedback history, keeping one suggestions list for all calls. Both
 * release overloads add to that list: the String version adds when the server answers, and the
 * Suggestion version adds before sending. load replaces the list only when the server returns a
 * non-empty list. Callers always receive the list object held here.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.zaltarex.growup.bean.Suggestion;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.FeedBackLoadRequest;
import com.zaltarex.growup.request.FeedBackRequest;

import java.util.ArrayList;

/**
 * 反馈
 *
 */
public class FeedBackAction {
	
	static final String SONG_TAG = "FeedBackAction";
	static final boolean SONG_DEBUG = false;
	
	private Context context;
	ArrayList<Suggestion> suggestions = new ArrayList<>();
	
	public interface ReleaseListener{
		public void onResult(ArrayList<Suggestion> suggestions);
	}

	public FeedBackAction(Context context){
		this.context = context;
	}
	
	public void release(String content, Request.ResultListener<Suggestion> listener){
		FeedBackRequest release = new FeedBackRequest(context, content);
		release.setResultListener(new Request.ResultListener<Suggestion>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode, Suggestion result,Object extraData) {
				// The reply is appended whatever errorCode is and then forwarded unchanged to the
				// caller.
				suggestions.add(result);
				listener.onResult(dialog, errorCode, result,extraData);
			}
		});
		RequestManager.add(release);
	}
	
	public ArrayList<Suggestion> release(Suggestion s, Request.ResultListener<Suggestion> listener){
		// The suggestion is added locally before the request is queued, so the returned list
		// already includes it however the request ends.
		suggestions.add(s);
		FeedBackRequest release = new FeedBackRequest(context, s);
		release.setResultListener(listener);
		RequestManager.add(release);
		return suggestions;
	}
	
	public void load(final Request.ResultListener<ArrayList<Suggestion>> listener) {
		FeedBackLoadRequest load = new FeedBackLoadRequest(context);
		load.setResultListener(new Request.ResultListener<ArrayList<Suggestion>>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode,
					ArrayList<Suggestion> result,Object extraData) {
				// A null or empty reply keeps the previous contents, so the listener still
				// receives the earlier suggestions.
				if (result != null && result.size() > 0) {
					suggestions.clear();
					suggestions.addAll(result);
				}
				listener.onResult(dialog, errorCode, suggestions,extraData);
			}
		});
		RequestManager.add(load);
	}
	
}
