/*
 * Sets activity_code as the content, then writes GApplication.getVersionCode() as text into
 * code_tv.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Hidden screen opened by seven quick taps on the logo in About: shows the app's version code.
 */
public class CodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById returns null for code_tv.
		setContentView(R.layout.activity_code);
		((TextView) findViewById(R.id.code_tv)).setText(String.valueOf(GApplication.getVersionCode()));
	}
}
