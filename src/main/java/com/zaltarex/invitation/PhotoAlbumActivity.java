/*
 * Lists photo albums in a grid and opens the picker for a chosen album. onCreate sets up the top
 * bar, initialises AlbumHelper and starts a background load of the album list. The grid is built
 * only when that load ends. Choosing an album starts ImageGridActivity for a result, and an OK
 * result is passed back to this screen's caller as the screen closes.
 */
package com.zaltarex.invitation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltarex.growup.R;

import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 * 
 */
public class PhotoAlbumActivity extends Activity {
	public static final int TOPHOTO = 8818;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Static, so the bitmap decoded in initData is shared by every instance and outlives this
	 * screen.
	 */
	public static Bitmap bimap;

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;

	ImageButton topBarLeft;
	Button topBarRight;
	TextView topBarTitle;
	ProgressBar topBarProgress;
	View topBarLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity_image_bucket);

		topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topBarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarRight = (Button) findViewById(R.id.top_bar_right);
		topBarRight.setText(getResources().getString(R.string.post));
		// Hiding the right button leaves only the back button and the title.
		topBarRight.setVisibility(View.INVISIBLE);
		topBarTitle = (TextView) findViewById(R.id.top_bar_text);
		topBarTitle.setText(getResources().getString(R.string.invitation_photo));
		topBarLine = findViewById(R.id.top_bar_line);
		topBarLine.setVisibility(View.INVISIBLE);
		topBarProgress = (ProgressBar) findViewById(R.id.top_bar_progress);

		helper = AlbumHelper.getHelper();
		// init has to run before the background task calls getImagesBucketList.
		helper.init(getApplicationContext());

		initData();
	}

	private void initData() {
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.invitation_icon_addpic_unfocused);
		topBarProgress.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; dataList is read only after onPostExecute, back on the
				// main thread.
				dataList = helper.getImagesBucketList(true);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				topBarProgress.setVisibility(View.INVISIBLE);
				initView();
			}
		}.execute();
	}

	/**
	 * 加载显示内容
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(PhotoAlbumActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);
				// Passes the chosen album's images to the next screen under EXTRA_IMAGE_LIST.
				intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, dataList.get(position).getImageList());
				startActivityForResult(intent, TOPHOTO);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the album, keeps this screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	};
}
