/*
 * Handles notes: releasing a new one with the current location, paging the note feed, replying,
 * deleting, reporting, favouring and counting unread notes. load shares pageIndex, lastTag and
 * notes across calls and advances them only in the response callback. It caches the first page as
 * JSON in preferences and falls back to that cache when a load returns null. After release, the
 * draft is deleted through DatabaseHelper on success or stored as a draft on failure. A single
 * ProgressDialog created in the constructor is shared by reply, delete and report.
 */
package com.zaltarex.growup.action;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.growup.GApplication;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.NoteReply;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.LocationManager;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.manager.RequestManager;
import com.zaltarex.growup.request.NoteDeleteRequest;
import com.zaltarex.growup.request.NoteFavorRequest;
import com.zaltarex.growup.request.NoteLoadByIdRequest;
import com.zaltarex.growup.request.NoteLoadRequest;
import com.zaltarex.growup.request.NoteLoadUnReadRequest;
import com.zaltarex.growup.request.NoteReleaseRequest;
import com.zaltarex.growup.request.NoteReplyRequest;
import com.zaltarex.growup.request.NoteReportRequest;
import com.zaltarex.growup.request.NoteUnFavorRequest;
import com.zaltarex.growup.request.NoteUnReadNumberRequest;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.invitation.FileUtils;
import com.zaltarex.invitation.Invitation;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteAction {

    protected static final String SONG_TAG = NoteAction.class.getName();
    protected static final boolean SONG_DEBUG = true;

    /**
     * Created on the first non-empty page, so it stays null until then and a listener can receive
     * null.
     */
    private ArrayList<Note> notes;
    private Context context;
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * The gmtModify of the last note received, sent with the next page request alongside
     * pageIndex.
     */
    private String lastTag = null;

    private ProgressDialog progress;

    public NoteAction(Context context) {
	this.context = context;
	// This one dialog is reused by reply, both replyOther overloads, delete and report.
	progress = new ProgressDialog(context);
    }

    /**
     * 发布静待
     */
    public void release(final Invitation invitation) {
	// getLocation may return null when no location is known; the request is then held back until
	// requestLocation reports success or failure.
	LocationManager.LocationEvent location = LocationManager.getLocation();
	final NoteReleaseRequest release = new NoteReleaseRequest(context,invitation, location);
	release.setResultListener(new Request.ResultListener<String>() {
	    @Override
	    public void onResult(ProgressDialog dialog, int errorCode, String result,Object extraData) {
		try {
		    // errorCode 0 counts as success: the stored draft row and its image files are removed.
		    if (errorCode == 0) {
			DatabaseHelper.getDbUtils().delete(invitation);// 删除草稿
			FileUtils.deleteFiles(invitation.getImageArray());
		    } else {// 保存草稿
			// With no logged-in user a failed release is not kept as a draft.
			if (GApplication.getLoginUser() == null) {
			    return;
			}
			// Ties the draft to the current user and marks it "n" before saveOrUpdate inserts or
			// overwrites it.
			invitation.setUserId(GApplication.getLoginUser().userId);
			invitation.setIsDeleted("n");
			DatabaseHelper.getDbUtils().saveOrUpdate(invitation);
		    }
		} catch (Exception e) {
		    // Database and file errors are printed and do not propagate out of the callback.
		    e.printStackTrace();
		}
	    }
	});

	// With no known location, the request is queued from the location callback: with the new
	// location if one arrives, without one on failure.
	if (location == null) {
	    LocationManager.requestLocation(new LocationManager.LocationListener() {
		@Override
		public void onReceiveLocation(LocationManager.LocationEvent location) {
		    release.setLocation(location);
		    RequestManager.add(release,1200000);
		}

		@Override
		public void onFailure() {
		    RequestManager.add(release,1200000);
		}
	    });
	} else {
	    // All three paths queue the request with the same second argument, 1200000.
	    RequestManager.add(release,1200000);
	}
    }

    public void load(boolean refresh, Request.ResultListener<ArrayList<Note>> listener) {

	if (refresh) {
	    pageIndex = 1;
	    // Clearing lastTag with pageIndex makes the next request carry no lastTag, just like a
	    // first load.
	    lastTag = null;
	}
	NoteLoadRequest load = new NoteLoadRequest(context, pageSize, pageIndex, lastTag);

	load.setResultListener(new Request.ResultListener<ArrayList<Note>>() {
	    @Override
	    public void onResult(ProgressDialog dialog, int errorCode, ArrayList<Note> result,Object extraData) {
		// A null result falls back to the cached first page; with no cache the listener receives
		// null.
		if (result == null) {
		    // 无结果时返回缓存的静待
		    ArrayList<Note> cacheNotes = getCacheNotes(PreferencesUtils.getString(context, "note_cache", "note_cache", null));
		    listener.onResult(dialog, errorCode, cacheNotes,extraData);
		} else {

		    // Only a first page replaces the list and the cache, so the cache holds the latest
		    // first page.
		    if (pageIndex == 1) {
			if (notes != null)
			    notes.clear();
			cache("note_cache", new Gson().toJson(result));
		    }
		    pageIndex++;

		    if (result.size() > 0) {
			// Example: if the last note on a page has gmtModify T, the next load sends T with
			// pageIndex 2.
			lastTag = result.get(result.size() - 1).getGmtModify();
			if (notes == null) {
			    notes = new ArrayList<>();
			}
			notes.addAll(result);
		    }

		    // extraData is this page's size; notes is still null if no non-empty page has arrived
		    // yet.
		    listener.onResult(dialog, errorCode, notes,result.size());
		}
	    }
	});
	RequestManager.add(load);
    }

    public void loadById(String id, int limit, int start, String lastTag, Request.ResultListener<ArrayList<Note>> listener) {

	NoteLoadByIdRequest load = new NoteLoadByIdRequest(context, id, limit, start, lastTag);

	load.setResultListener(listener);
	RequestManager.add(load);
    }

    private void cache(String file, String value) {
	// The key is always "note_cache" while file picks the preferences file; load passes
	// "note_cache" for file as well.
	PreferencesUtils.putString(context, file, "note_cache", value);
    }

    /**
     * Returns null for null input; otherwise Gson parses a JSON array of Note using the
     * TypeToken's generic type.
     */
    public ArrayList<Note> getCacheNotes(String json) {
	Gson gson = new Gson();
	ArrayList<Note> notes = null;
	if (json != null) {
	    Type type = new TypeToken<ArrayList<Note>>() {
	    }.getType();
	    notes = gson.fromJson(json, type);
	}
	return notes;
    }

    public void reply(String noteId, String content, Request.ResultListener<NoteReply> listener) {
	NoteReplyRequest reply = new NoteReplyRequest(context, noteId, content);
	reply.setProgressDialog(progress);
	reply.setResultListener(listener);
	RequestManager.add(reply);
    }
    
    /**
     * The two replyOther overloads differ only in what they pass to NoteReplyRequest: a NoteReply
     * alone, or a NoteReply together with a user name and id.
     */
    public void replyOther(String noteId, String content,NoteReply toUser, Request.ResultListener<NoteReply> listener) {
	NoteReplyRequest reply = new NoteReplyRequest(context, noteId, content,toUser);
	reply.setProgressDialog(progress);
	reply.setResultListener(listener);
	RequestManager.add(reply);
    }
    
    public void replyOther(String noteId, String content,String userName,String userId,NoteReply toUser,Request.ResultListener<NoteReply> listener) {
	NoteReplyRequest reply = new NoteReplyRequest(context, noteId, content,userName,userId,toUser);
	reply.setProgressDialog(progress);
	reply.setResultListener(listener);
	RequestManager.add(reply);
    }

    /**
     * isReply tells NoteDeleteRequest whether the id names a note or a reply.
     */
    public void delete(String noteOrReplyId, boolean isReply, Request.ResultListener<String> listener) {
	NoteDeleteRequest delete = new NoteDeleteRequest(context, noteOrReplyId, isReply);
	delete.setProgressDialog(progress);
	delete.setResultListener(listener);
	RequestManager.add(delete);
    }

    /**
     * Time of the last unread-count request in milliseconds; 0 means none has been sent yet.
     */
    private long time = 0;

    public void unreadCount(boolean flush, Request.ResultListener<Integer> listener) {
	// Example: a call at t sends a request, one at t+30,000 ms is skipped with no callback, and
	// one at t+60,000 ms sends again; flush skips the wait.
	if (flush || time <= 0 || (System.currentTimeMillis() - time) >= 1 * 60 * 1000) {
	    // The stamp is set when the request is queued, not when it answers, so a failed request
	    // still starts the one-minute wait.
	    time = System.currentTimeMillis();
	    NoteUnReadNumberRequest unread = new NoteUnReadNumberRequest(context);
	    unread.setResultListener(listener);
	    RequestManager.add(unread);
	}
    }

    public void loadUnread(Request.ResultListener<ArrayList<Note>> listener) {
	NoteLoadUnReadRequest load = new NoteLoadUnReadRequest(context);
	load.setResultListener(listener);
	RequestManager.add(load);
    }

    public void report(String noteId, String reason, Request.ResultListener<String> listener) {
	NoteReportRequest report = new NoteReportRequest(context, noteId, reason);
	report.setProgressDialog(progress);
	report.setResultListener(listener);
	RequestManager.add(report);
    }

    /**
     * No listener or dialog is attached, so the outcome is never reported to the caller.
     */
    public void favour(String noteId) {
	NoteFavorRequest favour = new NoteFavorRequest(context, noteId);
	RequestManager.add(favour);
    }

    public void unfavour(String noteId) {
	NoteUnFavorRequest unfavour = new NoteUnFavorRequest(context, noteId);
	RequestManager.add(unfavour);
    }
}
