/*
 * Shows one album's images, passed in as a parcelable list extra, in a grid where a tap toggles
 * isSelected. The cap of six counts both the images already in Bimp.images and those selected
 * here, and it is checked on every tap; the enter button shows the selected count. Pressing enter
 * moves the selected images into Bimp.images and returns RESULT_OK, while the exit button finishes
 * without setting a result.
 */
package com.zaltarex.invitation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltarex.growup.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 一个相册里的图片：点选图片，完成时把选中的加入 Bimp.images（最多6张）。
 */
public class ImageGridActivity extends Activity {

	private static final int MAX = 6;

	ArrayList<Image> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	Button enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity_image_grid);

		// A missing extra gives an empty grid instead of a null list.
		dataList = getIntent().getParcelableArrayListExtra(PhotoAlbumActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<Image>();
		}

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Deselecting is always allowed, but selecting needs room. With 4 images in Bimp
				// and 1 selected, 4+1 = 5 < 6 allows one more pick; after that, 4+2 = 6 refuses
				// any further pick.
				Image image = dataList.get(position);
				// 已选和新选的合计不超过6张
				if (image.isSelected || Bimp.images.size() + selectedCount() < MAX) {
					image.isSelected = !image.isSelected;
					adapter.notifyDataSetChanged();
					updateEnter();
				}
			}
		});

		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		enter = (Button) findViewById(R.id.photo_bt_enter);
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (Image image : dataList) {
					// The cap is checked again while adding, so Bimp.images never grows past six
					// even if it changed since the picks were made. The flag is cleared so the
					// Image objects go in unmarked.
					if (image.isSelected && Bimp.images.size() < MAX) {
						image.isSelected = false;
						Bimp.images.add(image);
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		// Sets the button text to the starting count, which is zero unless the extra arrived with
		// selections.
		updateEnter();
	}

	private int selectedCount() {
		int count = 0;
		for (Image image : dataList) {
			if (image.isSelected) {
				count++;
			}
		}
		return count;
	}

	private void updateEnter() {
		// Recounts the whole list on every call.
		enter.setText(getString(R.string.complete) + "(" + selectedCount() + ")");
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// There is no holder here, so the views are looked up on every bind.
				convertView = getLayoutInflater().inflate(R.layout.invitation_item_image_grid, parent, false);
			}
			Image image = dataList.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.image);
			String path = image.thumbnailPath() != null ? image.thumbnailPath() : image.data;
			Glide.with(ImageGridActivity.this).load(new File(path)).centerCrop().into(iv);
			// The tick and its label share one visibility value and always change together.
			int visibility = image.isSelected ? View.VISIBLE : View.GONE;
			convertView.findViewById(R.id.isselected).setVisibility(visibility);
			convertView.findViewById(R.id.item_image_grid_text).setVisibility(visibility);
			return convertView;
		}
	}
}
