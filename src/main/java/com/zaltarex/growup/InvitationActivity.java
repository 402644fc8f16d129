/*
 * Shows the user's coupon codes in a pull-to-refresh list and lets them request a new code, view
 * any code in an overlay dialog, copy it or share it. Coupon data comes in through CouponAction:
 * load() answers loadListener, which fills the adapter, and get() answers getListener, which
 * reloads the list and opens the dialog. The dialog is a mask view plus a dialog view shown and
 * hidden together, and the shared dismiss flag tracks whether it is closed. Sharing first renders
 * the dialog's content view into a JPEG file, then passes that path and a code-bearing URL to
 * OnekeyShare.
 */
package com.zaltarex.growup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaltarex.growup.action.CouponAction;
import com.zaltarex.growup.adapter.InvitationAdapter;
import com.zaltarex.growup.bean.Coupon;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches before reading the chosen background filename.
	 */
	public static final int CHOOSEBACKGROUND = 8888;
	protected static final boolean SONG_DEBUG = false;
	protected static final String SONG_TAG = InvitationActivity.class.getName();
	CouponAction action;
	InvitationAdapter adapter;
	ImageView background;
	Bitmap backgroundcache;
	FragmentManager fragmentManager;
	View invitation_code_bottombutton;
	View invitation_code_content;
	TextView invitation_code_label;
	Button invitation_copy;
	View invitation_code_dialog;
	View invitation_code_mask;
	TextView invitation_code_text;
	Button invitation_share;
	PullToRefreshListView list;
	RequestManager imageLoader;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	View send;
	TextView sendText;
	ImageButton topbarLeft;
	ImageButton topbarRight;
	TextView topbarText;
	View view;
	/**
	 * True while a full reload is outstanding; loadListener uses it to pick which
	 * onRefreshComplete overload ends the spinner.
	 */
	boolean refreshing = false;
	/**
	 * Cleared when a load returns an empty page; setting it true changes only the flag, never the
	 * list mode.
	 */
	boolean loadEnabled = true;
	private ClipboardManager mClipboard = null;
	/**
	 * A result of 0 means success. A successful reload ends with onRefreshComplete(1), which
	 * resets refreshing, and any other success ends with the no-argument overload. Any non-empty
	 * page, from either direction, replaces the adapter contents through setList. An empty page
	 * only disables loading and keeps the current rows. A null page still stops the spinner.
	 */
	Request.ResultListener<ArrayList<Coupon>> loadListener = new Request.ResultListener<ArrayList<Coupon>>() {

		@Override
		public void onResult(ProgressDialog dialog, int result,
				ArrayList<Coupon> obj, Object tag) {
			if (result == 0){
				if(refreshing)
					onRefreshComplete(1);
				else
					onRefreshComplete();
				if(obj != null){
					if(obj.size() == 0)
						setLoadEnabled(false);
					else
						setList(obj);
				}
			}
			else
				onRefreshComplete(0);
		}
	};
	/**
	 * A non-null string is treated as the newly issued code: the list is reloaded so the code
	 * appears in it, and the code dialog opens. A null result with code -2 shows nothing, and any
	 * other null result opens the error variant of the dialog.
	 */
	Request.ResultListener<String> getListener = new Request.ResultListener<String>() {
		@Override
		public void onResult(ProgressDialog dialog, int result, String obj,
				Object tag) {
			
			if(obj != null){
				postRefresh();
				showDialog(obj);
			}	
			else if(result != -2)
				showError();
		}
	};


	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The action must exist before init(), because init posts a load that calls it.
		action = new CouponAction(this);
		setContentView(R.layout.activity_invitation);
		init();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.invitation_title);
		topbarLeft.setOnClickListener(this);
		topbarRight.setVisibility(View.INVISIBLE);
		send = findViewById(R.id.invitation_send);
		sendText = (TextView) findViewById(R.id.invitation_send_text);
		// setCompoundDrawables draws with the bounds already set, so the 25dp square must be
		// applied first or the icon has no size.
		Drawable dr = getResources().getDrawable(R.drawable.edittext_plane_drawable);
        dr.setBounds(0, 0, dp2px(25), dp2px(25));
        
        sendText.setCompoundDrawables(null, null, dr
                , null);
		send.setOnClickListener(this);

		invitation_code_mask = findViewById(R.id.invitation_code_mask);
		invitation_code_dialog = findViewById(R.id.invitation_code_dialog);
		invitation_code_content = findViewById(R.id.invitation_code_content);
		invitation_code_label = (TextView) findViewById(R.id.invitation_code_label);
		invitation_code_text = (TextView) findViewById(R.id.invitation_code_text);
		invitation_share = (Button) findViewById(R.id.invitation_share);
		invitation_copy = (Button) findViewById(R.id.invitation_copy);
		invitation_code_bottombutton = findViewById(R.id.invitation_code_bottombutton);
		invitation_share.setOnClickListener(this);
		invitation_copy.setOnClickListener(this);
		
		
		list = (PullToRefreshListView) findViewById(R.id.invitation_list);
		// Returning true consumes every touch on the mask, so the list beneath never gets taps
		// while the dialog is up. The dismiss check stops repeated touches from re-running the
		// fade-out.
		invitation_code_mask.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!dismiss)
					dismissDialog();
				return true;
			}
		});
		
		addHeader();
		imageLoader = Glide.with(this);
		adapter = new InvitationAdapter(this, imageLoader);
		list.setAdapter(adapter);
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.setScrollingWhileRefreshingEnabled(false);  
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions from the list's own adapter include header rows, which yield no
				// Coupon, so only real coupon rows open the dialog.
				if(parent.getAdapter().getItem(position) instanceof Coupon){
					showDialog(((Coupon)parent.getAdapter().getItem(position)).getCode());
				}
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down marks refreshing; a pull-up leaves it false, so a successful pull-up
				// ends through the no-argument onRefreshComplete.
				refreshing = true;
				action.load(true, loadListener);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				action.load(false, loadListener);
			}
		});
		
		postRefresh();
	}
	
	private void addHeader(){
		TextView header = new TextView(this);
		header.setText(R.string.invitation_description);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setPadding(dp2px(16),dp2px(16),dp2px(12),dp2px(2));		
		// Adds the description only while there is at most one header, so after one call the count
		// is two and later calls add nothing.
		if(list.getRefreshableView().getHeaderViewsCount() <= 1)
			list.getRefreshableView().addHeaderView(header);
	}
	/**
	 * The result is truncated toward zero; for example, 25dp at density 2.0 gives 50px, and at
	 * density 1.5 gives 37px.
	 */
	int dp2px(float dp) { 
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    } 
	public void postRefresh(){
		// Posting to the list's queue defers the load until the current UI message has finished,
		// which lets init complete first.
		list.post(new Runnable() {
			
			@Override
			public void run() {
				refreshing = true;
				action.load(true,loadListener);
			}
		});
	}
	
	/**
	 * Both outcomes of a full reload end here: loadListener passes 1 on success and 0 on failure,
	 * and refreshing is reset either way.
	 */
	public void onRefreshComplete(int size){
		refreshing = false;
		list.onRefreshComplete(size);
	}
	
	public void onRefreshComplete(){
		list.onRefreshComplete();
	}

	public void setLoadEnabled(boolean loadEnabled) {
		this.loadEnabled = loadEnabled;
		// Only disabling changes the list, resetting its mode to pull-from-start.
		if(!loadEnabled)
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.invitation_send:
			action.get(true,getListener);
			break;
		case R.id.invitation_share:
			// The share text is built from the label, the current code and a suffix. The image
			// comes from createBitmap, which captures the dialog content, so the dialog must
			// already show this code. The URL carries the code as a query parameter.
			onekeyshare(null,false,getString(R.string.invitation_zcode),getString(R.string.invitation_zcode_label) + invitation_code_text.getText().toString() + getString(R.string.invitation_share_text),createBitmap(),"http://www.shopsite.example/growth/shop/coupon.html?code=" + invitation_code_text.getText().toString());
			break;
		case R.id.invitation_copy:
			copy(invitation_code_text.getText().toString());
			break;
		case R.id.top_bar_left:
			finish();
			break;
		}
		
	}


	private void copy(final String content){
        // The clipboard is fetched on each copy, and the code is stored as plain text with the
        // label "text".
        mClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData mClipData = ClipData.newPlainText("text", content);
        mClipboard.setPrimaryClip(mClipData);
        Toast.makeText(InvitationActivity.this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void onBackPressed(){
		// Any visibility other than GONE counts as open, so Back closes the dialog first and
		// leaves the screen only on a second press.
		if(invitation_code_dialog.getVisibility() != View.GONE)
			dismissDialog();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code with extras is handled. The old cached bitmap is recycled and
		// cleared so setBackground decodes the new asset instead of reusing the cache.
		if(requestCode == InvitationActivity.CHOOSEBACKGROUND && data != null){
			if(data.getExtras() != null){
				String filename = data.getExtras().getString("background");
				if (backgroundcache != null)
					backgroundcache.recycle();
				backgroundcache = null;
				setBackground(filename);
			}
		}
	}
	
	private void setBackground(String filename){
		// A cached bitmap is reused without reading assets. Otherwise the asset is decoded, shown,
		// and its name saved under "news_background". Any exception is printed and the background
		// is left unchanged.
		if(backgroundcache != null){
			background.setImageBitmap(backgroundcache);
		}else{
			try {
				InputStream is = getAssets().open(filename);
				backgroundcache = BitmapFactory.decodeStream(is);
				background.setImageBitmap(backgroundcache);
				editor = preferences.edit();
				editor.putString("news_background", filename);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setList(List<Coupon> list){
		// Replaces the rows, whereas addList ends the refresh and appends.
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	public void addList(List<Coupon> list){
		onRefreshComplete();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	private void showDialog(String code){
		// Clearing dismiss re-arms the mask's touch-to-close. The label and buttons are made
		// visible again because showError hides them.
		dismiss = false;
		invitation_code_label.setVisibility(View.VISIBLE);
		invitation_code_bottombutton.setVisibility(View.VISIBLE);
		invitation_code_text.setText(code);
		
		invitation_code_mask.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_fade_in_100));
		invitation_code_mask.setVisibility(View.VISIBLE);
		
		
		invitation_code_dialog.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_fade_scale_in));
		invitation_code_dialog.setVisibility(View.VISIBLE);
	}
	
	private void showError() {
		dismiss = false;
		// The label and bottom buttons are hidden, so the error dialog shows only the message and
		// offers no copy or share.
		invitation_code_label.setVisibility(View.GONE);
		invitation_code_bottombutton.setVisibility(View.GONE);
		invitation_code_text.setText(R.string.invitation_error);
		invitation_code_mask.setVisibility(View.VISIBLE);
		invitation_code_mask.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_fade_in_100));
		
		invitation_code_dialog.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_fade_scale_in));
		invitation_code_dialog.setVisibility(View.VISIBLE);
		
	}
	
	private void dismissDialog(){
		// Setting dismiss makes further mask touches no-ops until the next show.
		dismiss = true;
		invitation_code_mask.setVisibility(View.GONE);
		invitation_code_mask.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_fade_out_100));
		
		invitation_code_dialog.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_fade_scale_out));
		invitation_code_dialog.setVisibility(View.GONE);
	}	
	boolean dismiss = false;
	/**
	 * Any earlier screenshot file is deleted, and the content view is rendered through its drawing
	 * cache into a JPEG at quality 100. The path is returned even if writing failed, so the file
	 * may then be missing. The finally block drops the cache so the next capture renders fresh.
	 */
	public String createBitmap() {

		File file = ImageUtil.getOutputMediaFile(this, "share_screenshot");
		final String fname = file.getAbsolutePath();
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			invitation_code_content.setDrawingCacheEnabled(true);
			invitation_code_content.buildDrawingCache();
			Bitmap bitmap = invitation_code_content.getDrawingCache();
			out = new FileOutputStream(file);
			if (null != out) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			bitmap.recycle();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invitation_code_content.destroyDrawingCache();
			invitation_code_content.setDrawingCacheEnabled(false);
			try {
				if(null != out){
					out.flush();
                    out.close();
                    out = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fname;
	}
	/**
	 * A null title falls back to the default share title, and null content sets no text. A null
	 * url gives only a site URL, while a non-null url also sets the title and site links. A null
	 * platform leaves the target unset.
	 */
	public void onekeyshare(String platform, boolean silent, String title,
			String content, final String imagePath, final String url) {
		final OnekeyShare oks = new OnekeyShare();
		if (title != null) {
			oks.setTitle(title);
		} else {
			oks.setTitle(getResources().getString(R.string.share_default_title));
		}
		if (content != null) {
			oks.setText(content);
		}
		oks.setImagePath(imagePath);
		if (url != null) {
			oks.setUrl(url);
			oks.setTitleUrl(url);
			oks.setSiteUrl("http://www.shopsite.example");
		} else {
			oks.setUrl("http://www.shopsite.example");
		}
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setVenueName("乐园社区");
		oks.setVenueDescription("这是一个有趣的社区！");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// Per-platform adjustments by name: one target gets share type 4, one has the URL appended
		// to its text, and one loses the image path so it is sent as text only. The remaining
		// named targets, and any others, are left unchanged.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (platform.getName().equals("Wechat"))
				{
					paramsToShare.setShareType(4);
				} else if (platform.getName().equals("WechatMoments")
						|| platform.getName().equals("QZone")
						|| platform.getName().equals("TencentWeibo"))
				{

				} else if (platform.getName().equals("SinaWeibo"))
				{
					String shareText = paramsToShare.getText();
					shareText += url;
					paramsToShare.setText(shareText);
				} else if (platform.getName().equals("QQ"))
				{

				} else if (platform.getName().equals("ShortMessage"))
				{
					paramsToShare.setImagePath(null);

				}
			}
		});

		// Each outcome of the share, whether error, completion or cancel, is reported only through
		// a short toast.
		oks.setActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform sharePlatform, int action, Throwable error) {
				
				
				
				Toast.makeText(InvitationActivity.this,"分享出错" + "-", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Platform sharePlatform, int action,
					HashMap<String, Object> response) {
				
				
				Toast.makeText(InvitationActivity.this,"分享完成" + "-", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform sharePlatform, int action) {
				Toast.makeText(InvitationActivity.this,"分享取消" + "-", Toast.LENGTH_SHORT).show();		
			}
		});
		
		oks.show(this);
	}


}
