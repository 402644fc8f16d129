/*
 * Shows notes fetched by NoteAction.loadUnread in a PullToRefreshListView. onCreate builds the
 * action before init, because init wires listeners and queues the first load, and both of them use
 * it. Results come back through actionListener, which ends the refresh state and replaces the
 * adapter's list when the result is non-empty. Pulling starts disabled and is disabled again after
 * every result, so the loads started here come from postRefresh unless something switches the mode
 * back on.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.action.NoteAction;
import com.zaltarex.growup.adapter.MutilCommunityAdapter;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;

import java.util.ArrayList;
import java.util.List;

public class CommunityAboutMe extends BaseActivity implements View.OnClickListener {

	protected static final String SONG_TAG = "CommunityAboutMe";
	protected static final boolean SONG_DEBUG = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_aboutme);
		this.action = new NoteAction(this);
		init();
	}

	private void init() {
		this.topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		this.topBarLeft.setVisibility(View.VISIBLE);
		this.topBarLeft.setClickable(true);
		this.topBarLeft.setOnClickListener(this);

		this.topBarRight = (ImageButton) findViewById(R.id.top_bar_right);
		this.topBarRight.setVisibility(View.INVISIBLE);
		this.notesList = (PullToRefreshListView) findViewById(R.id.layout_news_list);

		this.imageLoader = Glide.with(this);

		this.notesAdapter = new MutilCommunityAdapter(this, imageLoader);
		this.notesAdapter.setListView(notesList);
		this.notesList.setAdapter(notesAdapter);

		notesList.setMode(PullToRefreshBase.Mode.DISABLED);
		this.notesList.setScrollingWhileRefreshingEnabled(false);
		this.notesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		this.notesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					action.loadUnread(actionListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		this.postRefresh();
	}

	/**
	 * Posted to the list's queue so the load starts after the current UI work, such as onCreate,
	 * has returned.
	 */
	public void postRefresh() {
		this.notesList.post(new Runnable() {
			@Override
			public void run() {
					action.loadUnread(actionListener);
			}
		});
	}

	/**
	 * 刷新完毕
	 *
	 * @param rollUp 刷新状态，1 时关闭下拉刷新
	 */
	public void onRefreshComplete(int rollUp) {
		if (rollUp == 1) {
			notesList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		this.notesList.onRefreshComplete(rollUp);
	}

	public void onRefreshComplete() {
		this.notesList.onRefreshComplete();
	}

	/**
	 * Passing true only stores the flag; it does not switch pulling back on.
	 */
	public void setLoadEnabled(boolean loadEnabled) {
		this.loadEnabled = loadEnabled;
		if (!loadEnabled) {
			notesList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Replaces the whole list, while addNotes appends to it; both redraw afterwards.
	 */
	public void setList(List<Note> notes) {
		this.notesAdapter.setList(notes);
		this.notesAdapter.notifyDataSetChanged();
	}

	public void addNotes(ArrayList<Note> notes) {
		this.notesAdapter.addAll(notes);
		this.notesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	NoteAction action;

	PullToRefreshListView notesList;
	MutilCommunityAdapter notesAdapter;
	boolean loadEnabled = true;
	ImageButton topBarLeft;
	ImageButton topBarRight;
	TextView topBarTitle;
	RequestManager imageLoader;
	/**
	 * A null or empty result keeps the notes already shown; only the refresh state is closed and
	 * pulling is disabled.
	 */
	Request.ResultListener<ArrayList<Note>> actionListener = new Request.ResultListener<ArrayList<Note>>() {
		@Override
		public void onResult(ProgressDialog dialog, int errorCode, ArrayList<Note> result, Object extra) {
			onRefreshComplete(1);
			if (result != null && result.size() > 0) {
				notesAdapter.setList(result);
				notesAdapter.notifyDataSetChanged();
			}
		}
	};

}
