/*
 * Binds a list of ImageBucket objects to rows inflated from invitation_item_image_bucket, reusing
 * recycled rows through a Holder kept in the view tag. Each cover is loaded through Glide from the
 * first image of its bucket.
 */
package com.zaltarex.invitation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.growup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表：每格显示相册的封面（最新一张）、名称和图片数。
 */
public class ImageBucketAdapter extends BaseAdapter {

	Activity act;
	List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the three child views so that recycled rows skip findViewById.
	 */
	class Holder {
		private ImageView iv;
		private TextView name;
		private TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.invitation_item_image_bucket, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = dataList.get(position);
		holder.name.setText(bucket.getBucketName());
		holder.count.setText(String.valueOf(bucket.getCount()));
		ArrayList<Image> images = bucket.getImageList();
		if (images.size() > 0) {
			Image cover = images.get(0);
			// Prefers the media-store thumbnail file and falls back to the full image when no
			// thumbnail is known.
			String path = cover.thumbnailPath() != null ? cover.thumbnailPath() : cover.data;
			Glide.with(act).load(new File(path)).centerCrop().into(holder.iv);
		} else {
			// An empty bucket shows the shared bitmap from PhotoAlbumActivity.
			holder.iv.setImageBitmap(PhotoAlbumActivity.bimap);
		}
		return convertView;
	}
}
