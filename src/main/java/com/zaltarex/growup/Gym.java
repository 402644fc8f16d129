/*
 * Shows videos in three tabs, each backed by its own pull-to-refresh list, adapter and page
 * counter. Selecting a radio button shows that tab's list and loads page 1 the first time it is
 * empty. Pulling down reloads from page 1, and pulling up asks for the next page of 20. A shared
 * `VideoAction` fetches the data, and its result callback replaces or appends items in the
 * adapter. Tapping a row opens `VideoPlayer` with that `Video`. Rows show the title, the duration
 * as a clock time and a cover image loaded with Glide.
 */
package com.zaltarex.growup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.action.VideoAction;
import com.zaltarex.growup.bean.Video;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request.ResultListener;
import com.zaltarex.growup.view.MyRadioButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class Gym extends Activity{
	private RadioGroup radioGroup;
	private MyRadioButton radioButton1,radioButton2,radioButton3;
	private PullToRefreshListView list1,list2,list3;
	ImageButton topBarLeft,topBarRight;
	TextView topBarTitle;
	
	RequestManager imageLoader;
	GymAdapter adapter1,adapter2,adapter3;
	VideoAction action;
	
	/**
	 * Cleared in `complete` for each tab.
	 */
	boolean refreshing1 = false,refreshing2 = false,refreshing3 = false;
	/**
	 * Next page to request per tab; every refresh resets it to 1, and each non-empty result
	 * advances it.
	 */
	int pageIndex1 = 0,pageIndex2 = 0,pageIndex3 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cao);
		imageLoader = Glide.with(this);
		init();
		adapter1 = new GymAdapter();adapter2 = new GymAdapter();adapter3 = new GymAdapter();
		list1.setAdapter(adapter1);
		list2.setAdapter(adapter2);
		list3.setAdapter(adapter3);
		
		View view1 = View.inflate(this, R.layout.activity_cao_emptyview, null);
		View view2 = View.inflate(this, R.layout.activity_cao_emptyview, null);
		View view3 = View.inflate(this, R.layout.activity_cao_emptyview, null);
		
		list1.getRefreshableView().setEmptyView(view1);
		list2.getRefreshableView().setEmptyView(view2);
		list3.getRefreshableView().setEmptyView(view3);
		// The empty views show in place of the lists, so they go inside the same containers.
		list1.addView(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		list2.addView(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		list3.addView(view3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Only one list is visible at a time, and a tab's first fetch happens lazily here, when
		// its adapter has no rows.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radioButton3){
					list3.setVisibility(View.VISIBLE);
					list2.setVisibility(View.GONE);
					list1.setVisibility(View.GONE);
					if(adapter3.getCount() == 0) getVideo3(true);
				}else if(checkedId == R.id.radioButton2){
					list2.setVisibility(View.VISIBLE);
					list3.setVisibility(View.GONE);
					list1.setVisibility(View.GONE);
					if(adapter2.getCount() == 0) getVideo2(true);
				}else{
					list1.setVisibility(View.VISIBLE);
					list3.setVisibility(View.GONE);
					list2.setVisibility(View.GONE);
					if(adapter1.getCount() == 0) getVideo1(true);
				}
			}
		});
		
		// Must come after the listener is set, so checking the first tab also triggers its initial
		// load.
		radioButton1.setChecked(true);
		// Starts with pull-down only; `complete` switches to both directions once a page of data
		// has arrived.
		list1.setMode(Mode.PULL_FROM_START);
		// The row is looked up through the list's own adapter and passed to the player as the
		// "video" extra.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toplayer = new Intent(Gym.this,VideoPlayer.class);
				Video video = (Video) parent.getAdapter().getItem(position);
				toplayer.putExtra("video", video);
				startActivity(toplayer);
			}
		});
		list1.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideo1(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideo1(false);
			}
		});
		list2.setMode(Mode.PULL_FROM_START);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toplayer = new Intent(Gym.this,VideoPlayer.class);
				Video video = (Video) parent.getAdapter().getItem(position);
				toplayer.putExtra("video", video);
				startActivity(toplayer);
			}
		});
		list2.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideo2(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideo2(false);
			}
		});
		
		list3.setMode(Mode.PULL_FROM_START);
		list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toplayer = new Intent(Gym.this,VideoPlayer.class);
				Video video = (Video) parent.getAdapter().getItem(position);
				toplayer.putExtra("video", video);
				startActivity(toplayer);
			}
		});
		list3.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideo3(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVideo3(false);
			}
		});
	}
	
	private void init(){
		topBarLeft=(ImageButton)findViewById(R.id.top_bar_left);
		topBarRight=(ImageButton)findViewById(R.id.top_bar_right);
		topBarRight.setVisibility(View.INVISIBLE);
		topBarTitle=(TextView)findViewById(R.id.top_bar_text);
		topBarTitle.setText(R.string.title_gym);
		topBarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
		radioButton1=(MyRadioButton)findViewById(R.id.radioButton1);
		radioButton2=(MyRadioButton)findViewById(R.id.radioButton2);
		radioButton3=(MyRadioButton)findViewById(R.id.radioButton3);
		list1 = (PullToRefreshListView) findViewById(R.id.list1);
		list2 = (PullToRefreshListView) findViewById(R.id.list2);
		list3 = (PullToRefreshListView) findViewById(R.id.list3);
	}
	
	/**
	 * Finishes a tab's refresh. A `size` of 1 enables pull-up paging, and the size is passed on to
	 * the list's `onRefreshComplete`. Every caller here passes 1.
	 */
	public void complete(int type,int size){
		switch (type) {
		case 1:
			refreshing1 = false;
			if(size == 1) list1.setMode(Mode.BOTH);
			list1.onRefreshComplete(size);
			break;
		case 2:
			refreshing2 = false;
			if(size == 1) list2.setMode(Mode.BOTH);
			list2.onRefreshComplete(size);
			break;
		case 3:
			refreshing3 = false;
			if(size == 1) list3.setMode(Mode.BOTH);
			list3.onRefreshComplete(size);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads one page of category 1. A refresh restarts at page 1, and paging continues from
	 * `pageIndex1`.
	 */
	private void getVideo1(boolean isRefresh){
		if(action == null) action = new VideoAction(this);
		if(isRefresh) pageIndex1 = 1;
		// Arguments are the page number, the page size of 20, and the category, which matches the
		// tab number.
		action.load(pageIndex1, 20, 1, new ResultListener<ArrayList<Video>>() {
			@Override
			public void onResult(ProgressDialog dialog, int code, ArrayList<Video> result, Object obj) {
				// A null or empty result ends the spinner and leaves the existing rows and page
				// counter untouched.
				if(result == null || result.size() <= 0){//加载完毕
					if(pageIndex1 == 1) list1.onRefreshComplete(0);
					list1.onRefreshComplete();
					return;
				}
				complete(1,1);
				// The old rows are cleared only after new data has arrived, so a failed refresh
				// keeps what was shown. A refresh returning 20 items leaves `pageIndex1` at 2 for
				// the next pull-up.
				if(pageIndex1 == 1) adapter1.clear();
				adapter1.addData(result); 
				pageIndex1++;
			}
		});
	}
	/**
	 * Same flow as `getVideo1`, for category 2 and the second list.
	 */
	private void getVideo2(boolean isRefresh){
		if(action == null) action = new VideoAction(this);
		if(isRefresh) pageIndex2 = 1;
		action.load(pageIndex2, 20, 2, new ResultListener<ArrayList<Video>>() {
			@Override
			public void onResult(ProgressDialog dialog, int code, ArrayList<Video> result, Object obj) {
				if(result == null || result.size()<= 0){//加载完毕
					if(pageIndex2 == 1) list2.onRefreshComplete(0);
					list2.onRefreshComplete();
					return;
				}
				complete(2,1);
				if(pageIndex2 == 1) adapter2.clear();
				adapter2.addData(result); 
				pageIndex2++;
			}
		});
	}
	/**
	 * Same flow as `getVideo1`, for category 3 and the third list.
	 */
	private void getVideo3(boolean isRefresh){
		if(action == null) action = new VideoAction(this);
		if(isRefresh) pageIndex3 = 1;
		action.load(pageIndex3, 20, 3, new ResultListener<ArrayList<Video>>() {
			@Override
			public void onResult(ProgressDialog dialog, int code, ArrayList<Video> result, Object obj) {
				if(result == null || result.size() <= 0){//加载完毕
					if(pageIndex3 == 1) list3.onRefreshComplete(0);
					list3.onRefreshComplete();
					return;
				}
				complete(3,1);
				if(pageIndex3 == 1) adapter3.clear();
				adapter3.addData(result); 
				pageIndex3++;
			}
		});
	}
	
	/**
	 * Holds one tab's videos. The list is created lazily, so an adapter that has never received
	 * data reports a count of 0.
	 */
	private class GymAdapter extends BaseAdapter{
		ArrayList<Video> videos;
		
		/**
		 * Also creates the list if needed, so `addData` after `clear` never sees null.
		 */
		public void clear(){
			if(videos == null) videos = new ArrayList<Video>();
			videos.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * A null argument is ignored and does not trigger a redraw.
		 */
		public void addData(ArrayList<Video> videos){
			if(videos != null){
				if(this.videos == null) this.videos = new ArrayList<Video>();
				this.videos.addAll(videos);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return videos != null ? videos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return videos != null ? videos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows by keeping their child views in a `Holder` stored as the row's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(parent.getContext(), R.layout.activity_cao_list_item, null); 
				Holder holder = new Holder(convertView);
				convertView.setTag(holder); 
			}
			Holder h = (Holder) convertView.getTag();
			h.setData(videos.get(position));
			return convertView; 
		}
		
		class Holder{
			ImageView image;
			TextView title;
			TextView time;
			SimpleDateFormat df;
			
			public Holder(View v){
				image = (ImageView) v.findViewById(R.id.image);
				title = (TextView) v.findViewById(R.id.title);
				time = (TextView)v.findViewById(R.id.time);
			}
			
			/**
			 * The formatter is built once per holder and reused for every row it binds.
			 */
			public void setData(Video v){
				title.setText(v.getTitle());
				if(df == null){ 
					// Formatting in GMT+0 makes a duration print as a clock time without a local
					// offset; `HH` wraps past 24 hours.
					df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
					df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				}
				// Seconds are turned into milliseconds as a long product; a length of 125 becomes
				// 125000 ms and shows as "00:02:05".
				time.setText(df.format(v.getVideoLength()*1000l));
				// The cover name is appended as a query parameter to the server image address, and
				// Glide loads it into the row.
				imageLoader.load("http://www.app.example/growth/FileCenter!showImage2.zk?name="+v.getCover()).into(image); 
			}
		}
	}
}
