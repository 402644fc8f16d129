/*
 * Shows a user's profile header above a paged, pull-to-zoom list of that user's notes. onCreate
 * reads an account type and a user from the intent. Type 0 fetches the profile by id through
 * UserAction; any other type fills the header from the passed user. Either way it then requests
 * the first page of notes. Note loading shares pageIndex, lastTag and refreshing with
 * loadListener: a refresh resets them, and each non-empty page advances them. Reaching the last
 * item loads more, finishing a zoom gesture refreshes, and profile edits come back from
 * ModifyUserInfo under request code 155.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.transformations.CircleTransformation;
import com.ecloud.pulltozoomview.PullToZoomListView;
import com.zaltarex.growup.action.NoteAction;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.adapter.MutilCommunityAdapter;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.Note;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.view.BorderImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

	int accountType;
	RequestManager imageLoader;
	private PullToZoomListView scrollView;
	private View contentView;
	private BorderImageView headIcon;
	private TextView nameText, sexAgeText, addressText, distanceText;
	View topbarBackground;
	private ImageButton topbarLeft;
	private TextView topbarText;
	private Button topbarRight;
	private ProgressBar topbarProgress;
	private UserAction action;
	FrameLayout uploadWrapper;
	ProgressBar upload;
	ImageView uploadFailure;
	ArrayList<Note> notes;
	MutilCommunityAdapter notesAdapter;
	NoteAction noteAction;
	AbstractUser user;
	View footerLoadingView;
	/**
	 * Paging cursor: the getGmtModify value of the last note received, sent with the next
	 * load-more request and cleared to null by a refresh.
	 */
	String lastTag;
	ProgressBar loadingProgress;
	TextView loadingText;

	int pageSize = 10;
	/**
	 * One-based index of the next page to request; loadListener advances it only when a page
	 * contains notes.
	 */
	int pageIndex = 1;

	/**
	 * True while a refresh request is pending; it tells loadListener which footer and top-bar
	 * state to restore and blocks load-more until the refresh answers.
	 */
	boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_persion_info);
		imageLoader = Glide.with(this);
		// A missing extra reads as 0, which selects the server fetch in onCreate.
		accountType = getIntent().getIntExtra("accountType", 0);
		user = getIntent().getParcelableExtra("user");

		action = new UserAction(PersonInfoActivity.this);
		init();

		// The intent must carry a user, because getUserId is called on it in both branches and
		// again for the notes load.
		if (accountType == 0)
			loadPage(user.getUserId());
		else
			initData(user);
		// The first load is a refresh, so paging starts at page 1 with no cursor.
		loadNote(user.getUserId(), true);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void init() {
		scrollView = (PullToZoomListView) findViewById(R.id.scroll_view);
		scrollView.setParallax(false);
		// getRootView returns the root of the whole window, so the header widgets below are looked
		// up across the full view tree.
		contentView = scrollView.getRootView();
		topbarBackground = findViewById(R.id.top_bar);
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarProgress = (ProgressBar) findViewById(R.id.top_bar_progress);

		headIcon = (BorderImageView) contentView.findViewById(R.id.iv_persioninfo_head);
		headIcon.setBorderColor(getResources().getColor(R.color.white));
		headIcon.setBorderWidth(2.0f);
		nameText = (TextView) contentView.findViewById(R.id.tv_persion_nickname);
		sexAgeText = (TextView) contentView.findViewById(R.id.tv_personinfo_sexage);
		addressText = (TextView) contentView.findViewById(R.id.tv_personinfo_addr);
		distanceText = (TextView) contentView.findViewById(R.id.tv_persioninfo_distance);
		scrollView.getListView().setDividerHeight(0);
		scrollView.getListView().setVerticalScrollBarEnabled(false);
		scrollView.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

		// 设置头部背景图的高度
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Header height is seven eighths of the screen width, for example 1080 px wide gives 1080
		// / 8 * 7 = 945 px.
		AbsListView.LayoutParams headerLP = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (screenWidth / 8f * 7));
		scrollView.setHeaderLayoutParams(headerLP);
		scrollView.setOnAlphaChangedListener(new PullToZoomListView.OnAlphaChangedListener() {

			@Override
			public void onAlphaChanged(int alpha) {
				// Only the alpha varies; the top bar keeps one fixed green and fades in or out as
				// the listener reports new alpha values.
				topbarBackground.setBackgroundColor(Color.argb(alpha, 154, 193, 61));
			}
		});
		scrollView.setOnLastItemVisibleListener(new PullToZoomListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A visible footer spinner means a load-more is already in flight, so this check
				// and the refresh flag keep duplicate page requests from being sent.
				if (!refreshing && loadingProgress.getVisibility() != View.VISIBLE) {
					loadingProgress.setVisibility(View.VISIBLE);
					loadingText.setText(R.string.listview_footer_progress_loading);
					loadNote(user.getUserId(), false);
				}
			}
		});
		scrollView.setOnZoomFinishedListener(new PullToZoomListView.OnZoomFinishedListener() {
			@Override
			public void onZoomFinished() {
				topbarProgress.setVisibility(View.VISIBLE);
				// The top-bar spinner marks the refresh and is hidden again by loadListener when
				// the result arrives.
				loadNote(user.getUserId(), true);
			}
		});
		// Creates loadingText and loadingProgress, which the last-item listener and loadListener
		// both use, so it must run before any note load.
		addFooter();
		notesAdapter = new MutilCommunityAdapter(this, imageLoader);
		notesAdapter.setListView(scrollView.getListView());
		scrollView.setAdapter(notesAdapter);

		topbarLeft.setOnClickListener(this);
		headIcon.setOnClickListener(this);
		// 是否显示修改资料按钮
		if (user != null && user.getId().equals(GApplication.getLoginUser().getId())) {
			topbarRight.setOnClickListener(this);
		} else if (accountType == 1) {
			topbarRight.setOnClickListener(this);
		} else {
			topbarRight.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 155 is the request code used when opening ModifyUserInfo. The returned fields are copied
		// into the current user object, then the header is redrawn.
		if (requestCode == 155 && data != null && data.getExtras() != null) {
			AbstractUser u = data.getExtras().getParcelable("user");
			user.update(u.name, u.headIcon, u.sex, u.birthday, u.fatherHeight, u.motherHeight);
			initData(user);
		}
	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;
		case R.id.top_bar_right:
			Intent tomodify = new Intent(this, ModifyUserInfo.class);
			tomodify.putExtra("user", user);
			startActivityForResult(tomodify, 155);
			break;
		case R.id.iv_persioninfo_head:
			// Passes only the head icon's image name; the detail screen receives no URL.
			startActivity(new Intent(this, ImageDetailActivity.class).putExtra("image", user.headIcon));
			break;
		}

	}

	private void initData(AbstractUser user) {
		nameText.setText(user.name);
		StringBuilder sexAge = new StringBuilder();
		// Any value other than "F" is shown as male.
		if (user.sex.equals("F"))
			sexAge.append(getString(R.string.sex_female));
		else
			sexAge.append(getString(R.string.sex_male));
		sexAge.append("   ");
		// The day unit is passed only when viewing one's own profile; other profiles pass null for
		// it.
		if (user.getUserId().equals(GApplication.getLoginUser().userId))
			sexAge.append(
					user.ageString(getString(R.string.unit_age), getString(R.string.unit_month1), getString(R.string.unit_day)));
		else
			sexAge.append(user.ageString(getString(R.string.unit_age), getString(R.string.unit_month1), null));
		if (!TextUtils.isEmpty(user.address)) {
			sexAge.append("   ");
			sexAge.append(user.address);
		}
		sexAgeText.setText(sexAge.toString());
		distanceText.setText("120km");
		showRoundImage(headIcon, user.headIcon);
	}

	private void loadPage(String userId) {
		if (userId != null) {
			if (action == null)
				action = new UserAction(PersonInfoActivity.this);
			// The callback dismisses the request's dialog if it is showing. A non-null result
			// replaces the user field so later clicks and note loads use the server copy; a null
			// result leaves the header unchanged.
			action.userPage(userId, new Request.ResultListener<User>() {
				@Override
				public void onResult(ProgressDialog dialog, int errorCode, User result, Object extra) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					if (result != null) {
						user = result;
						initData(result);
					}
				}
			});
		}
	}

	private void loadNote(String userId, boolean refresh) {
		if (noteAction == null)
			noteAction = new NoteAction(this);
		// Set before the request so the listener, which reads the field and not an argument, knows
		// which kind of load answered.
		this.refreshing = refresh;
		// A refresh always restarts at page 1 with no cursor. Load-more keeps the page index and
		// cursor that the listener advanced.
		if (refresh) {
			pageIndex = 1;
			lastTag = null;
		}
		noteAction.loadById(userId, pageSize, pageIndex, lastTag, loadListener);
	}

	Request.ResultListener<ArrayList<Note>> loadListener = new Request.ResultListener<ArrayList<Note>>() {

		@Override
		public void onResult(ProgressDialog dialog, int number, ArrayList<Note> notes, Object object) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			int size = 0;
			if (notes != null) {
				size = notes.size();
			}
			// After a refresh, the footer becomes visible only if the page has notes. After a
			// load-more, a visible footer goes back to its idle text with the spinner hidden,
			// which re-arms the last-item listener.
			if (refreshing) {
				refreshing = false;
				topbarProgress.setVisibility(View.GONE);
				if (size > 0)
					footerLoadingView.setVisibility(View.VISIBLE);
			} else {
				if (footerLoadingView.getVisibility() == View.VISIBLE) {
					loadingProgress.setVisibility(View.INVISIBLE);
					loadingText.setText(R.string.listview_footer_progress_txt);
				}
			}
			if (size > 0) {
				// Clearing happens only on page 1, so a refresh replaces the list while later
				// pages append. For example, a refresh returning 10 notes clears the list, sets
				// pageIndex to 2 and sets lastTag to the tenth note's modify time.
				if (pageIndex == 1 && PersonInfoActivity.this.notes != null)
					PersonInfoActivity.this.notes.clear();
				pageIndex++;
				lastTag = notes.get(notes.size() - 1).getGmtModify();
				addData(notes);
			} else {// 数据已全部显示
				// An empty page leaves pageIndex and lastTag unchanged and switches the footer
				// text to the all-loaded message.
				setLoadEnabled(false);
			}

		}
	};

	/**
	 * dip to px
	 */
	private final float dp2px(float dip) {
		// Scales by the display density, for example 2 dp at density 3.0 gives 6 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	private void showImage(ImageView imageView, String imageName) {
		// The image name is appended unencoded as the name query parameter of the file-server URL.
		imageLoader.load("http://www.growup-files.example/growth/FileCenter!showImage2.zk?name=" + imageName).into(imageView);
	}

	private void showRoundImage(ImageView imageView, String imageName) {
		// Same URL as showImage, but Glide crops the result to a circle before setting it.
		imageLoader.load("http://www.growup-files.example/growth/FileCenter!showImage2.zk?name=" + imageName)
				.transform(new CircleTransformation(this)).into(imageView);
	}

	private void addFooter() {
		// The footer starts hidden and is revealed only after a refresh returns at least one note.
		footerLoadingView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
		footerLoadingView.setVisibility(View.INVISIBLE);
		loadingText = (TextView) footerLoadingView.findViewById(R.id.progress_text);
		loadingProgress = (ProgressBar) footerLoadingView.findViewById(R.id.progress_bar);
		loadingProgress.setVisibility(View.INVISIBLE);
		scrollView.addFooterView(footerLoadingView);
	}

	/**
	 * 是否继续加载更多item
	 */
	public void setLoadEnabled(boolean loadEnabled) {
		// Only the disabling case changes anything; passing true leaves the footer text as it is.
		if (!loadEnabled) {
			loadingText.setText(R.string.listview_footer_progress_all);
		}
	}

	public void addData(List<Note> net) {
		if (notes == null) {
			notes = new ArrayList<Note>();
		}
		// New notes are appended to the activity's list, which is then handed to the adapter and
		// redrawn.
		notes.addAll(net);
		notesAdapter.setList(notes);
		notesAdapter.notifyDataSetChanged();
	}

}
