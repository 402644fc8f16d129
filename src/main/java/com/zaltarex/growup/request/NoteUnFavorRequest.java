package com.zaltarex.growup.request;

import android.content.Context;

/**
 * Takes a like back: the like request, sent to noteAction!unlike.zk.
 */
public class NoteUnFavorRequest extends NoteFavorRequest {

	public NoteUnFavorRequest(Context context, String noteId) {
		super(context, noteId);
	}

	@Override
	public String getUrl() {
		return "http://www.server.example/growth/noteAction!unlike.zk";
	}
}
