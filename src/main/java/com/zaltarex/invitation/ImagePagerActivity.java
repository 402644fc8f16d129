/*
 * Shows a list of Image objects as swipeable pages and lets the user delete the page in view. The
 * list comes from the launching intent, or from the saved state after a restart. The same list
 * object is handed to ImagePagerAdapter, so removing from noteImages also lowers the adapter's
 * page count. pagerPosition follows onPageSelected and decides which image the delete button
 * removes, and the indicator text is rebuilt after each selection and deletion.
 */
package com.zaltarex.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.growup.BaseActivity;
import com.zaltarex.growup.R;

import java.util.ArrayList;

public class ImagePagerActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	ImagePagerAdapter mAdapter;
	ArrayList<Image> noteImages;
	private ViewPager mPager;
	private int pagerPosition;
	private TextView indicator;

	public ArrayList<Image> drr = new ArrayList<Image>();
	public ArrayList<Image> del = new ArrayList<Image>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_image_detail_pager);

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		// A restored screen takes the list it saved, without the images deleted here.
		noteImages = savedInstanceState != null ? savedInstanceState.<Image>getParcelableArrayList(EXTRA_IMAGE_URLS)
				: getIntent().<Image>getParcelableArrayListExtra(EXTRA_IMAGE_URLS);

		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), noteImages);
		// The limit equals the image count at creation, so every page stays alive offscreen; later
		// deletions do not lower it.
		mPager.setOffscreenPageLimit(noteImages.size());
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		Button photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deleting the only remaining image empties both noteImages and Bimp.images and
				// closes the screen rather than leaving an empty pager.
				if (noteImages.size() == 1) {
					FileUtils.deleteFile(ImagePagerActivity.this, noteImages.get(0).extra);
					noteImages.clear();
					Bimp.images.clear();
					ImagePagerActivity.this.finish();
				} else {
					// Removes the image from the shared list and its fragment at the same index,
					// so both lists stay aligned before notifyDataSetChanged rebuilds the pages.
					Image img = noteImages.get(pagerPosition);
					FileUtils.deleteFile(ImagePagerActivity.this, img.extra);
					noteImages.remove(img);
					Bimp.images = noteImages;
					mAdapter.remove(pagerPosition);
					mAdapter.notifyDataSetChanged();
					CharSequence text = getString(R.string.invitation_viewpager_indicator, mPager.getCurrentItem() + 1, mPager.getAdapter().getCount());
					indicator.setText(text);
				}
			}
		});

		// Starts at page 1; when pagerPosition differs, setCurrentItem at the end fires
		// onPageSelected, which rewrites this text.
		CharSequence text = getString(R.string.invitation_viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The index is zero-based, so index 1 of 3 pages passes the arguments 2 and 3.
				pagerPosition = arg0;
				CharSequence text = getString(R.string.invitation_viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// A saved position overrides the intent's index, and it is applied only after the listener
		// is attached, so the indicator follows it.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
		outState.putParcelableArrayList(EXTRA_IMAGE_URLS, noteImages);
	}

	/**
	 * Creates one ImageDetailFragment per image up front and serves them by position, while the
	 * page count comes from the shared images list.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<Image> images;
		private ArrayList<ImageDetailFragment> fragments = new ArrayList<ImageDetailFragment>();

		public ImagePagerAdapter(FragmentManager fm, ArrayList<Image> images) {
			super(fm);
			this.images = images;
			for (Image img : images) {
				ImageDetailFragment fragment = ImageDetailFragment.newInstance(img);
				fragments.add(fragment);
			}
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		public void remove(int index) {
			if (index < fragments.size()) {
				fragments.remove(index);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so pages
			// after a deleted one move down.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return position < fragments.size() ? fragments.get(position) : null;
		}
	}
}
