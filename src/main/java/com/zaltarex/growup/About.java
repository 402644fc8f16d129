/*
 * Shows the about screen with the app version and a back button. Tapping the call label opens the
 * dialer, and seven logo taps, each within 300 ms of the one before, open CodeActivity. The tap
 * counter and timestamp are instance fields, so a sequence carries across onClick calls.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.growup.view.LabelView;

public class About extends BaseActivity implements View.OnClickListener {

	ImageButton topBarLeft, topBarRight;
	TextView topBarTitle, version;
	ImageView logo;
	LabelView call;
	/**
	 * Number of quick logo taps counted so far; 0 means no sequence is in progress.
	 */
	int count = 0;
	/**
	 * Time of the last counted logo tap, in milliseconds.
	 */
	long time;
	Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title-less window feature must be requested before the content view is set, so this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		logo = (ImageView) findViewById(R.id.about_logo);
		version = (TextView) findViewById(R.id.about_version);
		topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topBarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topBarRight.setVisibility(View.INVISIBLE);
		topBarTitle = (TextView) findViewById(R.id.top_bar_text);
		topBarTitle.setText(getResources().getString(R.string.about_title));
		call = (LabelView) findViewById(R.id.about_call_text);
		call.setOnClickListener(this);
		topBarLeft.setOnClickListener(this);
		// The version line is the localized prefix followed by the name from
		// GApplication.getVersionName().
		version.setText(new StringBuilder(getString(R.string.about_version))
				.append(GApplication.getVersionName()).toString());
		logo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_call_text:
			try {
				String tel = "400-000-0000";
				Uri uri = Uri.parse(new StringBuilder("tel:").append(tel)
						.toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.about_no_phone, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.about_logo:
			// seven quick taps on the logo open the code screen
			if (count == 0) {
				count = count + 1;
				time = System.currentTimeMillis();
			} else {
				// Example: taps at 0, 200 and 450 ms count 1, 2 and 3 because each gap is under
				// 300; a gap of 300 or more goes to the else branch.
				if (System.currentTimeMillis() - time < 300) {
					count = count + 1;
					if (count == 7) {
						count = 0;
						Intent tocode = new Intent(About.this,
								CodeActivity.class);
						startActivity(tocode);
					}
					// The window is measured from the last counted tap, not the first, so seven
					// taps may span up to about 1.8 s.
					time = System.currentTimeMillis();
				} else {
					// A slow tap resets the count to 0 without starting a new sequence, so
					// counting begins again only with the next tap.
					count = 0;
				}
			}
			break;
		case R.id.top_bar_left:
			About.this.finish();
			break;
		default:
			break;
		}
	}

}
