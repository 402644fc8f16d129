package com.zaltarex.growup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltarex.growup.view.TabIndicator;

/**
 * The community tab: the notes feed (page 0) and the articles (page 1), switched by two tabs in
 * the top bar.
 */
public class Fragment3 extends BaseFragment {

	TabIndicator indicator;
	ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_layout3, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int statusBarHeight = getInternalDimensionSize("status_bar_height");
		if (statusBarHeight > 0) {
			view.findViewById(R.id.root_view).setPadding(0, statusBarHeight, 0, 0);
		}
		indicator = (TabIndicator) view.findViewById(R.id.top_bar_tabindicator);
		pager = (ViewPager) view.findViewById(R.id.news_pager);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new Fragment3_1() : new Fragment3_2();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}
}
