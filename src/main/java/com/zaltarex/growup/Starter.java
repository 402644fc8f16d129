/*
 * Logs a user in and routes to the next screen. onCreate prefills the area code and phone from the
 * user found by savedUser and, with auto login on, hides the form and calls login without a
 * progress dialog. submit validates the form and logs in with one; register and find-password come
 * back through onActivityResult, a new registration logging straight in. A successful login stores
 * the auto-login flag, the "areaCode|phone" key and the User row, so the next launch finds the
 * user again.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.PreferencesUtils;

/**
 * The launcher. With auto login on ("al") and the saved user ("au" = "areaCode|phone" and its
 * User row) it logs in silently; otherwise, or when that fails, it shows the login form with links
 * to register and to find the password. After login: GuidancePage on the first run, else
 * MainActivity.
 */
public class Starter extends BaseActivity {
	static final int REGISTER = 1;
	static final int FIND_PASSWORD = 2;
	/**
	 * The same request code Register uses for its country picker; both read the "id" extra.
	 */
	static final int COUNTRY = 1212;

	View form;
	TextView areaCode;
	EditText phone;
	EditText password;
	UserAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starter);
		form = findViewById(R.id.center);
		areaCode = (TextView) findViewById(R.id.area_code);
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		action = new UserAction(this);

		String[] country = SMSSDK.getCountry("42");
		if (country != null) {
			areaCode.setText("+" + country[1]);
		}
		areaCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Starter.this, CountryPage.class), COUNTRY);
			}
		});
		findViewById(R.id.next1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Starter.this, ModifyPassword.class);
				intent.putExtra("isFindPassword", true);
				startActivityForResult(intent, FIND_PASSWORD);
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Starter.this, Register.class), REGISTER);
			}
		});

		User saved = savedUser();
		if (saved != null) {
			areaCode.setText("+" + saved.areaCode);
			phone.setText(saved.phone);
			if (PreferencesUtils.getBoolean(this, "al", false)) {
				// Hidden during the silent login; login shows it again only if that fails.
				form.setVisibility(View.INVISIBLE);
				login(false, saved);
			}
		}
	}

	private User savedUser() {
		String au = PreferencesUtils.getString(this, "au", null);
		int i = au == null ? -1 : au.indexOf("|");
		// Example: "44|7000" gives area code "44" and phone "7000"; null, no "|", or a "|" at
		// index 0 returns null.
		if (i <= 0) {
			return null;
		}
		try {
			// Splits at the first "|", so any later "|" stays in the phone part.
			return DatabaseHelper.getDbUtils().findFirst(Selector.from(User.class)
					.where("areaCode", "=", au.substring(0, i)).and("phone", "=", au.substring(i + 1)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void submit() {
		User user = new User();
		// The "+" shown before the code is stripped, so "+44" is sent as "44".
		user.areaCode = areaCode.getText().toString().trim().replace("+", "");
		user.phone = phone.getText().toString().trim();
		user.password = password.getText().toString();
		// Only emptiness is checked here, not the 6 to 18 length that Register checks.
		if (TextUtils.isEmpty(user.phone)) {
			Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(user.password)) {
			Toast.makeText(this, R.string.password_hint, Toast.LENGTH_SHORT).show();
		} else {
			login(true, user);
		}
	}

	private void login(boolean showProgress, User user) {
		action.login(showProgress, user, new Request.ResultListener<User>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode, User result, Object extra) {
				// Any error or null result brings the form back, for both the silent and the form
				// login.
				if (errorCode != 0 || result == null) {
					form.setVisibility(View.VISIBLE);
					return;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Saved only after a success, so the next launch tries this user silently.
				PreferencesUtils.putBoolean(Starter.this, "al", true);
				PreferencesUtils.putString(Starter.this, "au", result.areaCode + "|" + result.phone);
				try {
					// A failed save is only printed; the login still goes on.
					DatabaseHelper.getDbUtils().saveOrUpdate(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// "showGuidance" counts as true until something stores false, so a first run goes
				// to GuidancePage.
				boolean guidance = PreferencesUtils.getBoolean(Starter.this, "showGuidance", true);
				Intent intent = new Intent(Starter.this, guidance ? GuidancePage.class : MainActivity.class);
				intent.putExtra("user", result);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results change nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REGISTER) {
			// The registered User, with its password, logs in at once with a progress dialog.
			login(true, (User) data.getParcelableExtra("user"));
		} else if (requestCode == FIND_PASSWORD) {
			phone.setText(data.getStringExtra("phone"));
		} else if (requestCode == COUNTRY) {
			String[] country = SMSSDK.getCountry(data.getStringExtra("id"));
			if (country != null) {
				areaCode.setText("+" + country[1]);
			}
		}
	}
}
