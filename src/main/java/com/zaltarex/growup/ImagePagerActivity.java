/*
 * Pages through a note's images full screen, one ImageDetailFragment per NoteImage, with a
 * "position of count" indicator. The start page comes from the "image_index" extra or, after
 * recreation, from the position saved in onSaveInstanceState.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zaltarex.growup.bean.NoteImage;

import java.util.ArrayList;

/**
 * 帖子图片浏览：extras "image_urls"（ArrayList<NoteImage>）和 "image_index"。
 */
public class ImagePagerActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		final ArrayList<NoteImage> noteImages = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URLS);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// A missing list gives zero pages, so getItem is never called with it.
				return noteImages == null ? 0 : noteImages.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(noteImages.get(position));
			}
		});
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the third of five images shows 3 and 5.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount()));
			}
		});

		// The saved position wins over the extra, so recreation keeps the page the user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
		// Set by hand because starting on page 0 does not fire onPageSelected; it reads the
		// pager's own current item rather than pagerPosition.
		indicator.setText(getString(R.string.viewpager_indicator, mPager.getCurrentItem() + 1, mPager.getAdapter().getCount()));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
}
