/*
 * Shows growth suggestions for one child by rating weight and height against reference data. The
 * child is the logged-in user, or the "user" parcelable from the intent extras if present. The
 * month age picks a BMI row from the database by age and sex, and the height scales come from
 * ChildData. The two resulting levels, together with birthday and sex, go to the SuggestView.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.Bmi;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.view.MyScrollView;
import com.zaltarex.growup.view.SuggestView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * The top bar's left button finishes the activity, and the floating button opens Gym.
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	
	ImageButton topbarLeft;
	TextView topbarText;
	
	SuggestView suggest;
	MyScrollView scroll;
	Button button;
	
	AbstractUser user;
	
	NumberFormat numberFormat;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent extra overrides the logged-in user, so a screen can show another child.
		if (GApplication.getLoginUser() != null) {
			user = GApplication.getLoginUser();
		}
		if (getIntent().getExtras() != null) {
			user = getIntent().getExtras().getParcelable("user");
		}
		setContentView(R.layout.activity_suggest);
		// init() must run after setContentView, because it looks up views in that layout.
		init();
		// Both levels default to 0 and keep whatever was set before any exception in the try
		// block.
		int fat_level = 0, height_level = 0;
		
		try {
			int month = user.monthAge();
			// BMI rows are looked up with ages up to 228 months, so any older age uses the 228
			// row.
			if (month > 227)
				month = 228;
			Selector selector = Selector.from(Bmi.class).where("age", "=", month).and("sex", "=", user.sex);
			List<Bmi> mList = DatabaseHelper.getDbUtils().findAll(selector);
			if (mList != null && mList.size() > 0) {
				Bmi data = mList.get(0);
				float bmi = Bmi.getBmi(user.weight, user.height);
				if (numberFormat == null)
					numberFormat = DecimalFormat.getIntegerInstance();
				numberFormat.setMaximumFractionDigits(1);
				// A BMI of 0 or less fails the first test and usually lands in level 0. Example:
				// with thin 15, normal 18 and fat 22, a BMI of 14 gives 1, 17 gives 0, and 20 or
				// 25 gives 2.
				if (bmi > 0 && bmi < data.thin) {
					fat_level = 1;
				} else if (bmi < data.normal) {
				} else if (bmi < data.fat) {
					fat_level = 2;
				} else {
					fat_level = 2;
				}
			}

			// The height curves stop at 216 months, which is lower than the BMI cap.
			if (month > 216)
				month = 216;
			// Any sex other than "M" uses the girls' curves.
			int sexInt = user.sex.equals("M") ? ChildData.SEX_BOY : ChildData.SEX_GIRL;
			float low = (float)ChildData.getChildDataByScale(month, 0.5, sexInt, ChildData.DATA_TYPE_HEIGHT);
			float normal = (float)ChildData.getChildDataByScale(month, 0.75, sexInt, ChildData.DATA_TYPE_HEIGHT);
			float high = (float)ChildData.getChildDataByScale(month, 0.9, sexInt, ChildData.DATA_TYPE_HEIGHT);
			// A height or low bound of 0 means the data is missing, so the level stays 0; only
			// heights below the 0.5 scale value get level 1.
			if (user.height > 0 && low > 0) {
				if (user.height < low) {
					height_level = 1;
				} else if (user.height < normal) {
				} else if (user.height < high) {
					
				} else {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		suggest.setSuggest(user.birthday, user.sex, fat_level, height_level);
	}


	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.grow_suggest_title);
		topbarLeft.setOnClickListener(this);
		findViewById(R.id.top_bar_right).setVisibility(View.INVISIBLE);
		
		suggest = (SuggestView) findViewById(R.id.suggestview);
		scroll = (MyScrollView) findViewById(R.id.scroll);
		button = (Button) findViewById(R.id.button);
		// The button is hidden while the scroll view reports direction 1 and shown for any other
		// value.
		scroll.setOnScrollListener(new MyScrollView.ScrollListener() {
			@Override
			public void scrollOritention(int oritention) {
				if (oritention == 1) {
					button.setVisibility(View.INVISIBLE);
				} else {
					button.setVisibility(View.VISIBLE);
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent togym = new Intent(SuggestActivity.this, Gym.class);
				startActivity(togym);
			}
		});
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
