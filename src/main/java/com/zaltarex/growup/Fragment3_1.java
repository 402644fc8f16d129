/*
 * Shows notes in a pull-to-refresh list with a header for the unread count and a footer that
 * reports paging state. load(true) runs at start and on each pull, load(false) when the last row
 * comes into view; the loading and hasMore flags keep load-more from firing twice or past the end.
 * Each result replaces the adapter's whole list.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.action.NoteAction;
import com.zaltarex.growup.adapter.MutilCommunityAdapter;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;

import java.util.ArrayList;

/**
 * The notes feed: pull down reloads page 1, reaching the last row loads the next page.
 */
public class Fragment3_1 extends BaseFragment {

	PullToRefreshListView list;
	MutilCommunityAdapter adapter;
	NoteAction action;
	TextView loadingText;
	TextView unread;
	ProgressBar loadingProgress;
	/**
	 * Set at the start of each load and cleared only in the load callback, so a second load-more
	 * waits for the first to answer.
	 */
	boolean loading = false;
	/**
	 * Starts true; only a callback whose page size is 0 makes it false, and a later refresh with a
	 * non-empty page makes it true again.
	 */
	boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_layout3_1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		action = new NoteAction(getActivity());
		adapter = new MutilCommunityAdapter(getActivity(), Glide.with(this));
		list = (PullToRefreshListView) view.findViewById(R.id.layout_list);
		adapter.setListView(list);

		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loading_footer, null);
		loadingText = (TextView) footer.findViewById(R.id.progress_text);
		loadingProgress = (ProgressBar) footer.findViewById(R.id.progress_bar);
		// The spinner stays hidden until a load-more begins.
		loadingProgress.setVisibility(View.INVISIBLE);
		list.getRefreshableView().addFooterView(footer);
		// community_list_header: the unread count (others' likes and replies), which opens CommunityAboutMe
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.community_list_header, null);
		list.getRefreshableView().addHeaderView(header);
		unread = (TextView) header.findViewById(R.id.cm_header);
		unread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden at once on tap; the next refresh shows it again only if the count is
				// still above 0.
				v.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(), CommunityAboutMe.class));
			}
		});
		// Only pull-down is enabled; loading more comes from the last-item listener, not from a
		// pull at the end.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.setAdapter(adapter);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(true);
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!loading && hasMore) {
					loadingProgress.setVisibility(View.VISIBLE);
					loadingText.setText(R.string.listview_footer_progress_loading);
					load(false);
				}
			}
		});
		load(true);
	}

	private void load(boolean refresh) {
		loading = true;
		if (refresh) {
			// The unread count is fetched only on a refresh; a null or zero count hides the header
			// text.
			action.unreadCount(false, new Request.ResultListener<Integer>() {
				@Override
				public void onResult(ProgressDialog dialog, int errorCode, Integer count, Object extra) {
					unread.setText(getString(R.string.cm_unread, count));
					unread.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
				}
			});
		}
		action.load(refresh, new Request.ResultListener<ArrayList<Note>>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode, ArrayList<Note> result, Object extra) {
				loading = false;
				list.onRefreshComplete();
				loadingProgress.setVisibility(View.INVISIBLE);
				// extra is the size of the page just read: 0 means there is nothing more.
				if (extra != null) {
					hasMore = (Integer) extra > 0;
				}
				// Example: a page of 20 keeps hasMore and the "more" footer text; a page of 0
				// switches the footer to the all-loaded text; a null extra leaves the earlier
				// state.
				loadingText.setText(hasMore ? R.string.listview_footer_progress_txt : R.string.listview_footer_progress_all);
				if (result != null) {
					adapter.setList(result);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
