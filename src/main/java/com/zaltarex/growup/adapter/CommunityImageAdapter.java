/*
 * Supplies square thumbnail cells for a three-column grid of note images. The cell size is
 * computed once at construction from the screen width. Each cell is a CommunityListItemImageView
 * sized to that square and flagged as GIF or not. Glide then fills it with the small-size image
 * fetched by the image's name.
 */
package com.zaltarex.growup.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.NoteImage;
import com.zaltarex.growup.view.CommunityListItemImageView;

import java.util.List;

public class CommunityImageAdapter extends BaseAdapter {

	private Context context;
	private List<NoteImage> imageUrls;
	int width;
	RequestManager imageLoader;
	
	public CommunityImageAdapter(Context context, List<NoteImage> imageUrls, RequestManager imageLoader) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.imageLoader = imageLoader;
		initSize();
	}
	
	public CommunityImageAdapter(Context context, RequestManager imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		initSize();
	}
	
	private void initSize() {
		// Converts 3dp and 16dp to pixels for the current screen density.
		int dp_3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		int dp_16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// One column's width after removing 16dp of spacing and two 3dp gaps; at density 3 on a
		// 1080px screen, (1080 - 48 - 18) / 3 = 338px.
		width = (screenWidth - dp_16 - dp_3 * 2) / 3;
	}
	
	/**
	 * Unlike the constructor path, this setter refreshes the grid immediately.
	 */
	public void setImageUrls(List<NoteImage> imageUrls) {
		this.imageUrls = imageUrls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls == null ? null : imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New cells get fixed square layout params, center-crop scaling and a loader background
		// that shows until the image arrives.
		if (convertView == null) {
			convertView = new CommunityListItemImageView(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			((CommunityListItemImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setBackgroundResource(R.drawable.loader);
		}
		
		((CommunityListItemImageView)convertView).setGif(imageUrls.get(position).isGif());
		showImage(imageUrls.get(position).getName(), (CommunityListItemImageView)convertView);
		return convertView;
	}
	
	private void showImage(String imageUrl, ImageView image){
		// Requests the sml size variant by image name, center-cropped with a cross-fade.
		imageLoader
		.load("http://files.example/growth/FileCenter!showImage2.zk?type=sml&name=" + imageUrl)
		.centerCrop()
		.crossFade()
        .into(image);
	}

}
