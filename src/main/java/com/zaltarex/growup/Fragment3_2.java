/*
 * Shows a pull-to-refresh list of articles chosen by the ages of the host activity's users, and
 * opens a detail screen for a tapped article. onCreate reads those ages from MainActivity and
 * binds Glide to the fragment, and onViewCreated wires the list, footer and listeners, then posts
 * a refresh that starts the first load. A pull-down calls ArticleAction.load with true and a
 * last-row scroll calls it with false; both report to listActionListener, which uses the
 * refreshing flag to tell which kind finished and hands any returned list to the adapter. A
 * background image can also be picked from the app's assets, decoded once into a cached bitmap and
 * saved in preferences.
 */
package com.zaltarex.growup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.action.ArticleAction;
import com.zaltarex.growup.adapter.ArticleAdapter;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.Article;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Fragment3_2 extends BaseFragment implements View.OnClickListener {
	/**
	 * Gates the log line written in onActivityResult.
	 */
	protected static final boolean SONG_DEBUG = true;
	protected static final String SONG_TAG = Fragment3_2.class.getName();

	FragmentManager fragmentManager;

	ImageView					background;
	PullToRefreshListView		list;
	BaseAdapter					newsAdapter;
	RequestManager				imageLoader;
	ArticleAction				action;

	View	footerLoadingView;
	TextView		loadingText;
	ProgressBar loadingProgress;

	View view;

	/**
	 * One age per user from getUserArray, in list order; stays null when the activity returns no
	 * list, and is passed as is to every load call.
	 */
	int[] ages;

	/**
	 * Request code that onActivityResult must see before it accepts a background choice.
	 */
	public final static int	CHOOSEBACKGROUND	= 8888;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = this.getChildFragmentManager();

		// Platform overscroll drawables are looked up by name, and a zero id means the name was
		// not found, so that drawable is skipped; any exception is only printed, so fragment
		// creation carries on.
		try {
			int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable",
					"android");
			if (glowDrawableId != 0) {
				Drawable androidGlow = getResources().getDrawable(glowDrawableId);
				androidGlow.setColorFilter(Color.parseColor("#00ffffff"), PorterDuff.Mode.MULTIPLY);
			}
			int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable",
					"android");
			if (edgeDrawableId != 0) {
				Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
				androidEdge.setColorFilter(Color.parseColor("#00ffffff"), PorterDuff.Mode.MULTIPLY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Bound to this fragment and handed to the adapter in init for loading article images.
		imageLoader = Glide.with(this);
		// Needs the host to be a MainActivity, since initAge casts getActivity() to it.
		initAge();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(SONG_TAG, "NewsFragment onStart()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept. On later calls it is detached from its old parent
		// first, if it still has one, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_layout3_2,container, false);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on every onViewCreated, including when onCreateView hands back the kept view, so
		// listeners and a fresh adapter are set again each time.
		init(view);
	}

	@SuppressWarnings("unchecked")
	private void initAge() {
		// For example, three users give an array of length 3 with ages[i] =
		// users.get(i).yearAge().
		ArrayList<AbstractUser> users = ((MainActivity) getActivity()).getUserArray();
		if (users != null) {
			ages = new int[users.size()];
			for (int i = 0; i < users.size(); i++) {
				ages[i] = users.get(i).yearAge();
			}
		}
	}

	private void init(View rootView) {
		background		= (ImageView) rootView.findViewById(R.id.layout_news_background);
		list			= (PullToRefreshListView) rootView.findViewById(R.id.layout_news_list);
		// A new adapter starts empty, so rows appear only after the first result reaches setList.
		newsAdapter		= new ArticleAdapter(getActivity(), imageLoader);

		addFooter();
		// Only pull-down refresh is enabled; further pages come from the last-item listener
		// instead of a pull from the end.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.setAdapter(newsAdapter);
		list.setScrollingWhileRefreshingEnabled(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article=((Article) parent.getAdapter().getItem(position));
				// The loading footer has no article.
				if (article == null)
					return;
				
				Log.i(SONG_TAG, "article.getUrl()--> " + article.url);
				
				Intent intent=new Intent();
				
				intent.putExtra("url", article.url);
				intent.putExtra("title", article.subject);
				
				intent.setClass(getActivity(), NewsDetail.class);
				startActivity(intent);
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Created on first use; the refresh that init posts is what normally runs this
				// first, so the last-item listener finds it set.
				if (action == null)
					action = new ArticleAction(getActivity());
				// Set before load so the result listener treats the answer as a refresh, and so
				// last-item loads are refused until it arrives.
				refreshing = true;
				action.load(true, ages, listActionListener);
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The visible progress bar doubles as an in-flight flag for loading more; the
				// listener's non-refresh branch hides it again, which allows the next load.
				if (!refreshing && loadingProgress.getVisibility() != View.VISIBLE) {
					loadingProgress.setVisibility(View.VISIBLE);
					loadingText.setText(R.string.listview_footer_progress_loading);
					action.load(false, ages, listActionListener);
				}
			}
		});

		// Posted so it runs once the list is attached and laid out.
		postRefreah();

	}

	public void postRefreah() {
		list.post(new Runnable() {

			@Override
			public void run() {
				// In this pull-to-refresh library, setRefreshing(true) also calls the refresh
				// listener, so this starts the first load.
				list.setRefreshing(true);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void addFooter() {
		// The footer stays invisible until a refresh reports a positive count. A footer left from an
		// earlier init of the kept view is removed first, so the list holds only the tracked one.
		if (footerLoadingView != null)
			list.getRefreshableView().removeFooterView(footerLoadingView);
		footerLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loading_footer, null);
		footerLoadingView.setVisibility(View.INVISIBLE);
		loadingText = (TextView) footerLoadingView.findViewById(R.id.progress_text);
		loadingProgress = (ProgressBar) footerLoadingView.findViewById(R.id.progress_bar);
		loadingProgress.setVisibility(View.INVISIBLE);
		list.getRefreshableView().addFooterView(footerLoadingView);
	}

	/**
	 * Only false has an effect: the list stays pull-down only and the footer shows the all-loaded
	 * text; true changes nothing.
	 */
	public void setLoadEnabled(boolean loadEnabled) {
		if (!loadEnabled) {
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loadingText.setText(R.string.listview_footer_progress_all);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private void initBackground() {
		// With no saved choice, the default asset file is used.
		preferences = getActivity().getSharedPreferences("stepper_news_background", Context.MODE_PRIVATE);
		String filename = preferences.getString("news_background", null);
		if (filename == null)
			filename = "news_background0.jpg";
		setBackground(filename);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SONG_DEBUG)	Log.i(SONG_TAG, "CHOOSEBACKGROUND");
		
		// The chosen asset name arrives under the "background" extra.
		if (requestCode == CHOOSEBACKGROUND && data!=null && data.getExtras()!=null) {
			//初始化背景图片
			String filename = data.getExtras().getString("background");
			// The old bitmap is recycled and the cache cleared, because setBackground reuses the
			// cache and would otherwise ignore the new name.
			if (backgroundcache != null) {
				backgroundcache.recycle();
			}
			backgroundcache = null;
			setBackground(filename);
		}
	}
	/**
	 * While this is non-null, setBackground shows it and ignores the file name it is given.
	 */
	Bitmap backgroundcache;
	private void setBackground(String filename) {
		if (backgroundcache != null) {
			background.setImageBitmap(backgroundcache);
		} else {
			InputStream is;
			try {
				is = getActivity().getAssets().open(filename);
				backgroundcache = BitmapFactory.decodeStream(is);
				background.setImageBitmap(backgroundcache);
				// Reached only when opening and decoding did not throw, so the next initBackground
				// reads this name.
				editor = preferences.edit();
				editor.putString("news_background", filename);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	boolean pullFromStart = false;
	/**
	 * True from onRefresh until the listener receives that refresh's result.
	 */
	boolean refreshing = false;

	/**
	 * Runs for both refresh and load-more results and dismisses any progress dialog first.
	 */
	private Request.ResultListener<ArrayList<Article>> listActionListener = 
			new Request.ResultListener<ArrayList<Article>>() {
		@Override
		public void onResult(ProgressDialog dialog, int errorCode, ArrayList<Article> result, Object extra) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (refreshing) {
				refreshing = false;
				// For example, errorCode 0 with extra 5 gives onRefreshComplete(1) and shows the
				// footer; an error or extra 0 gives onRefreshComplete(0) and leaves the footer as
				// it was.
				if (errorCode == 0 && extra != null && (Integer) extra > 0) {
					list.onRefreshComplete(1);
					footerLoadingView.setVisibility(View.VISIBLE);
				} else {
					list.onRefreshComplete(0);
				}
			} else {
				list.onRefreshComplete();
				// Hiding the progress bar is what lets onLastItemVisible start the next load.
				loadingProgress.setVisibility(View.INVISIBLE);
				loadingText.setText(R.string.listview_footer_progress_loading);
			}
			// A null result leaves the shown list unchanged; extra 0 sets the all-loaded text, and
			// because this runs after the line above resets the text, the all-loaded text is what
			// stays.
			if (result != null) {
				if (extra != null && (Integer) extra == 0) {
					setLoadEnabled(false);
				}
				setList(result);
			}
		}
	};

	@SuppressWarnings("unchecked")
	public void setList(List<Article> list) {
		((ArticleAdapter) newsAdapter).setList(list);
		// Redraws the rows from the list just handed to the adapter.
		newsAdapter.notifyDataSetChanged();
	}
}
