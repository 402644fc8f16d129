/*
 * Shows health explanations as swipeable fragment pages, in the order BMI, height and weight. Each
 * page is built for the current user and added to the pager's adapter. The "type" extra then
 * selects the starting page through the circle indicator, and the top-left button closes the
 * screen.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltarex.growup.adapter.HealthInstructionPageAdapter;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.view.CirclePageIndicator;

public class HealthInstructionActivity extends FragmentActivity implements OnClickListener {

	private ImageButton backBtn;
	private ViewPager mViewPager;
	private CirclePageIndicator pageIndicator;
	private HealthInstructionPageAdapter mAdapter;
	private TextView topbarText;
	/**
	 * Starting page key from the intent: "bmi", "height" or "weight", matched case-sensitively.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_health_instruction);
		mViewPager = (ViewPager) findViewById(R.id.health_instruction_viewpager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.circlepageindicator);
		backBtn = (ImageButton) findViewById(R.id.top_bar_left);
		findViewById(R.id.top_bar_right).setVisibility(View.INVISIBLE);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.title_health_describe);

		mAdapter = new HealthInstructionPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		pageIndicator.setViewPager(mViewPager);
		backBtn.setOnClickListener(this);

		addPage(HealthInstructionFragment.TYPE_BMI, GApplication.getCurrentUser());
		addPage(HealthInstructionFragment.TYPE_HEIGHT, GApplication.getCurrentUser());
		addPage(HealthInstructionFragment.TYPE_WEIGHT, GApplication.getCurrentUser());
		// Runs after all pages are added, so the indices 0 to 2 exist when one is selected.
		showPageByType(type);
	}

	/**
	 * A null, empty or unknown key leaves the pager on its first page.
	 */
	private void showPageByType(String type) {
		if (TextUtils.isEmpty(type))
			return;
		if (type.equals("bmi")) {
			pageIndicator.setCurrentItem(0);
		} else if (type.equals("height")) {
			pageIndicator.setCurrentItem(1);
		} else if (type.equals("weight")) {
			pageIndicator.setCurrentItem(2);
		}
	}

	/**
	 * Creates one fragment for the given page type and user, appends it to the adapter and
	 * refreshes the pager.
	 */
	public void addPage(int pageType, AbstractUser user) {
		try {
			HealthInstructionFragment fragment = new HealthInstructionFragment(pageType, user);
			mAdapter.addFragment(fragment);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;

		default:
			break;
		}
	}
}
