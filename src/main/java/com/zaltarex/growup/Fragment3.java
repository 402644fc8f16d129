/*
 * Hosts two child pages in a ViewPager driven by a TabIndicator and keeps the upload bar and the
 * failure link in step with note-release broadcasts. The pager's adapter keeps the page-0 fragment
 * in feed so the receiver can refresh it after a successful post. The failure link is first set
 * from the database by showFailures, then changed by each broadcast. The receiver is registered on
 * the activity in onViewCreated and must be unregistered in onDestroy with the same instance.
 */
package com.zaltarex.growup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.view.TabIndicator;
import com.zaltarex.invitation.Invitation;
import com.zaltarex.invitation.PublishedActivity;

/**
 * The community tab: the notes feed (page 0) and the articles (page 1), switched by two tabs in
 * the top bar. The top bar's right button opens the composer; the release broadcasts show the upload
 * bar while a post uploads and the failure link (to NoteReleaseFailureActivity) while failed posts wait.
 */
public class Fragment3 extends BaseFragment {

	TabIndicator indicator;
	ViewPager pager;
	Fragment3_1 feed;
	View uploading;
	View failure;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_layout3, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A missing dimen gives 0, and then the root keeps the padding from its layout.
		int statusBarHeight = getInternalDimensionSize("status_bar_height");
		if (statusBarHeight > 0) {
			view.findViewById(R.id.root_view).setPadding(0, statusBarHeight, 0, 0);
		}
		indicator = (TabIndicator) view.findViewById(R.id.top_bar_tabindicator);
		pager = (ViewPager) view.findViewById(R.id.news_pager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a page it has not built yet, so feed
				// stays null until page 0 is built here; the receiver checks for that.
				return position == 0 ? (feed = new Fragment3_1()) : new Fragment3_2();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
		uploading = view.findViewById(R.id.news_upload_indicator_wrapper);
		failure = view.findViewById(R.id.news_upload_failure);
		view.findViewById(R.id.top_bar_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PublishedActivity.class));
			}
		});
		failure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), NoteReleaseFailureActivity.class));
			}
		});
		showFailures();
		// All five actions go to one receiver, which tells them apart by the end of the action
		// string.
		IntentFilter filter = new IntentFilter("com.zaltarex.stepper.note.release");
		filter.addAction("com.zaltarex.stepper.note.release_uploading");
		filter.addAction("com.zaltarex.stepper.note.release_failure");
		filter.addAction("com.zaltarex.stepper.note.release_success");
		filter.addAction("com.zaltarex.stepper.note.delete");
		getActivity().registerReceiver(noteReceiver, filter);
	}

	/** shows the failure link while the user has failed posts */
	private void showFailures() {
		try {
			// One not-deleted Invitation of the logged-in user is enough to show the link; when
			// none is found the link is GONE, and on a query error its visibility is left as it
			// was.
			failure.setVisibility(DatabaseHelper.getDbUtils().findFirst(Selector.from(Invitation.class).where("isDeleted", "=", "n")
					.and("userId", "=", GApplication.getLoginUser().userId)) != null ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(noteReceiver);
	}

	private BroadcastReceiver noteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Example: ".note.release_failure" fails the first two tests, hides the upload bar and
			// shows the link; ".note.release_success" hides the bar, re-reads the database for
			// leftover failed posts and puts the feed into refreshing.
			if (action.endsWith("release") || action.endsWith("release_uploading")) {
				uploading.setVisibility(View.VISIBLE);
			} else if (action.endsWith("delete")) {
				failure.setVisibility(View.GONE);
			} else {
				uploading.setVisibility(View.GONE);
				if (action.endsWith("release_failure")) {
					failure.setVisibility(View.VISIBLE);
				} else {
					showFailures();
					if (feed != null) {
						feed.list.setRefreshing(true); // release_success: the new note shows in the feed
					}
				}
			}
		}
	};
}
