/*
 * Runs an SMS-verified password change in two modes, chosen by the "isFindPassword" intent extra:
 * find mode resets the password by phone number and lets the user pick a country, and modify mode
 * uses the logged-in user's phone and asks for the old password. Tapping get-code runs existCheck,
 * which in find mode first confirms on the server that the account exists. Then getSmsCode checks
 * the phone against per-country regex rules loaded from SMSSDK, shows a confirm dialog, and
 * onClick sends the code and starts a countdown. Submit validates the fields and asks SMSSDK to
 * verify the code. The registered EventHandler routes the result through afterSubmit to
 * resetPassword, or to updatePassword and then login. The fields currentCode, currentPhone,
 * currentNewPassword and countryRules are filled by earlier steps and read by later ones.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;
import cn.smssdk.gui.CountryPage;

import com.lidroid.xutils.exception.DbException;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.AlertDialog;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.view.CirclePageIndicator;
import com.zaltarex.growup.view.LabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyPassword extends BaseActivity implements AlertDialog.OnClickListener {
	/**
	 * SMSSDK credentials, passed to SMSSDK.initSDK on every onCreate.
	 */
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

	/**
	 * Fallback country id used when no country matches the device MCC; it is also the initial
	 * currentId sent to CountryPage.
	 */
	private static final String DEFAULT_COUNTRY_ID = "42";

	/**
	 * onCreate always overwrites this with the intent extra, which defaults to false (modify
	 * mode).
	 */
	boolean isFindPassword = true;

	View phoneWrapper;
	TextView country;
	TextView areaCode;
	EditText phone;
	CirclePageIndicator indicator;
	ViewPager pager;
	CheckBox showPassword, showOldPasswrod;
	EditText code;
	ImageButton getCode;
	TextView timer;
	LabelView submit;
	EditText password;
	View oldPasswrodWrapper;
	EditText oldPassword;

	String currentId = DEFAULT_COUNTRY_ID;
	/**
	 * Dialing code without the leading "+" once getSmsCode, existCheck or submit has stripped it;
	 * onCreate sets it from the country array.
	 */
	String currentCode;
	String currentOldPassword;
	String currentNewPassword;
	String currentPhone;
	/**
	 * Number shown by the countdown: onTick shows it and then decrements it, and onFinish and
	 * cancelTick reset it to 59.
	 */
	int seconds = 59;
	CountDownTimer countDownTimer;
	EventHandler handler;
	/**
	 * Maps a zone code to the regex a phone number there must fully match; stays null until the
	 * country list arrives or CountryPage returns rules.
	 */
	HashMap<String, String> countryRules;
	/**
	 * Set when getSmsCode had to fetch the country list first, so that onCountryListGot can retry
	 * the code request.
	 */
	boolean getCodeAfterCountriesGot = false;

	/**
	 * Created lazily by whichever server call runs first, then reused by the later ones.
	 */
	UserAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before init and initSDK, because init hides views by mode and initSDK uses it to
		// decide whether to preload countries.
		isFindPassword = getIntent().getBooleanExtra("isFindPassword", false);

		setContentView(R.layout.activity_modify_password);

		init();

		// Must run before getCurrentCountry, which calls SMSSDK.getCountryByMCC and
		// SMSSDK.getCountry.
		initSDK();

		// Index 0 is the display name and index 1 the dialing code, as also read in
		// onActivityResult.
		String[] country = getCurrentCountry();
		if (country != null) {
			currentCode = country[1];
			this.country.setText(country[0]);
			areaCode.setText("+" + currentCode);
		}

		// Created here but registered only in onResume; each callback is moved to the UI thread
		// with runOnUiThread before any view is touched. Successful events either fill the country
		// rules or pass the verification result on, and every failure cancels the countdown.
		handler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				runOnUiThread(new Runnable() {
			         public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 获取支持的国家列表
								onCountryListGot((ArrayList<HashMap<String, Object>>) data);
							} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
								afterSubmit(result, data);
							}
						} else {
							cancelTick();
							// A code request the user interrupted is dropped without a toast;
							// every other failure goes on to the messages below.
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null) {
								if (data instanceof UserInterruptException) {
									return;
								}
							}
							// Treats the failure data as a Throwable whose message is JSON. A
							// non-empty "detail" field is shown as the toast, and any cast or
							// parse exception is caught so the generic network-error toast still
							// appears.
							try {
								((Throwable) data).printStackTrace();
								Throwable throwable = (Throwable) data;

								JSONObject object = new JSONObject(throwable.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									Toast.makeText(ModifyPassword.this, des, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(ModifyPassword.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Matches the request code used when the country view opens CountryPage.
			case 1212:
				if (data == null) {
					break;
				}
				// 国家代码
				currentId = data.getStringExtra("id");
				// 国家规则
				countryRules = (HashMap<String, String>) data.getSerializableExtra("rules");

				String[] country = SMSSDK.getCountry(currentId);
				if (country != null) {
					currentCode = country[1];
					this.country.setText(country[0]);
					areaCode.setText("+" + currentCode);

					// Pads the phone field's left drawable by the width of the area-code label
					// plus 6dp, so typed digits start after that label; e.g. if "+1" measures 20px
					// at density 2.0, padding is 20 + 12 = 32px.
					int drawablePadding = (int) (areaCode.getPaint().measureText("+" + currentCode) + dp2px(6));
					phone.setCompoundDrawablePadding(drawablePadding);
				}

				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while the activity is in the foreground and paired with the unregister
		// in onPause.
		SMSSDK.registerEventHandler(handler);
	}

	@Override
	public void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
	}

	/** 初始化SDK */
	private void initSDK() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Only find mode preloads the country rules; modify mode loads them lazily in getSmsCode.
		if (isFindPassword) {
			SMSSDK.getSupportedCountries();
		}
	}

	private void init() {
		findViewById(R.id.top_bar_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		country = (TextView) findViewById(R.id.country);
		country.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current selection and any rules already known; the result comes back
				// to onActivityResult.
				Intent intent = new Intent(ModifyPassword.this, CountryPage.class);
				intent.putExtra("currentId", currentId);
				intent.putExtra("countryRules", countryRules);
				startActivityForResult(intent, 1212);
			}
		});
		setDrawableLeft(country, R.drawable.edittext_earth_drawable);

		phoneWrapper = findViewById(R.id.phone_wrapper);
		areaCode = (TextView) findViewById(R.id.area_code);

		phone = (EditText) findViewById(R.id.phone);
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each field's watcher reruns checkEmpty, so the submit button's enabled state
				// follows every edit.
				checkEmpty();
			}
		});
		setDrawableLeft(phone, R.drawable.edittext_key_drawable);

		oldPasswrodWrapper = findViewById(R.id.old_passwrod_wrapper);
		oldPassword = (EditText) findViewById(R.id.old_password);
		setDrawableLeft(oldPassword, R.drawable.edittext_lock_drawable);
		oldPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEmpty();
			}
		});
		showOldPasswrod = (CheckBox) findViewById(R.id.show_old_password);
		Drawable oldPasswordEye = getResources().getDrawable(R.drawable.edittext_eye_drawable);
		oldPasswordEye.setBounds(0, 0, (int) dp2px(25), (int) dp2px(25));
		showOldPasswrod.setCompoundDrawables(oldPasswordEye, null, null, null);
		showOldPasswrod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// After switching the input type, moves the cursor back to the end of the text
					// so the user can keep typing.
					oldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = oldPassword.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = oldPassword.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		password = (EditText) findViewById(R.id.password);
		setDrawableLeft(password, R.drawable.edittext_lock_drawable);
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEmpty();
			}
		});
		showPassword = (CheckBox) findViewById(R.id.show_password);
		Drawable passwordEye = getResources().getDrawable(R.drawable.edittext_eye_drawable);
		passwordEye.setBounds(0, 0, (int) dp2px(25), (int) dp2px(25));
		showPassword.setCompoundDrawables(passwordEye, null, null, null);
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = password.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = password.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});

		code = (EditText) findViewById(R.id.code);
		setDrawableLeft(code, R.drawable.edittext_email_drawable);
		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEmpty();
			}
		});

		timer = (TextView) findViewById(R.id.code_timer);
		timer.setVisibility(View.GONE);
		getCode = (ImageButton) findViewById(R.id.get_code);
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				existCheck();
			}
		});
		submit = (LabelView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Modify mode hides the country and phone rows because the phone comes from the logged-in
		// user; find mode hides the old-password row instead.
		if (!isFindPassword) {
			country.setVisibility(View.GONE);
			phoneWrapper.setVisibility(View.GONE);
			oldPasswrodWrapper.setVisibility(View.VISIBLE);
		} else {
			oldPasswrodWrapper.setVisibility(View.GONE);
			((TextView) findViewById(R.id.top_bar_text)).setText(R.string.find_password);
		}
	}

	/**
	 * Enables submit only when the three fields the current mode needs are non-empty: phone in
	 * find mode, old password in modify mode, plus new password and code in both.
	 */
	private void checkEmpty() {
		if (isFindPassword) {
			if (!TextUtils.isEmpty(phone.getText()) && !TextUtils.isEmpty(password.getText())
					&& !TextUtils.isEmpty(code.getText())) {
				submit.setEnabled(true);
			} else {
				submit.setEnabled(false);
			}
		} else {
			if (!TextUtils.isEmpty(oldPassword.getText()) && !TextUtils.isEmpty(password.getText())
					&& !TextUtils.isEmpty(code.getText())) {
				submit.setEnabled(true);
			} else {
				submit.setEnabled(false);
			}
		}
	}

	/**
	 * Converts dp to pixels with the display density, e.g. 25dp at density 2.0 gives 50.0.
	 */
	private final float dp2px(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private final void setDrawableLeft(TextView view, int resId) {
		// Uses a default icon size of 20dp square.
		setDrawableLeft(view, 20, resId);
	}

	private final void setDrawableLeft(TextView view, int size, int resId) {
		Drawable left = getResources().getDrawable(resId);
		left.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
		view.setCompoundDrawables(left, null, null, null);
	}

	private void tick() {
		// Runs 60 seconds with one-second ticks. The first tick swaps the get-code button for the
		// timer, and each tick shows seconds and then decrements it.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (timer.getVisibility() != View.VISIBLE) {
					timer.setVisibility(View.VISIBLE);
					getCode.setVisibility(View.GONE);
				}
				timer.setText(seconds + "");
				seconds--;
			}

			@Override
			public void onFinish() {
				seconds = 59;
				timer.setVisibility(View.GONE);
				getCode.setVisibility(View.VISIBLE);
			}
		};
		countDownTimer.start();
	}

	/**
	 * Does nothing if no countdown was ever started; otherwise it stops the countdown and restores
	 * the get-code button at once.
	 */
	private void cancelTick() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			seconds = 59;
			timer.setVisibility(View.GONE);
			getCode.setVisibility(View.VISIBLE);
		}
	}

	private void getSmsCode() {
		// Without rules the phone cannot be validated, so this fetches them, sets the flag and
		// returns; onCountryListGot calls back in here.
		if (countryRules == null || countryRules.size() <= 0) {
			getCodeAfterCountriesGot = true;
			SMSSDK.getSupportedCountries();
			return;
		}
		if (isFindPassword) {
			// Removes all whitespace from the number, e.g. "12 34 56" becomes "123456".
			currentPhone = phone.getText().toString().trim().replaceAll("\\s*", "");
			currentCode = areaCode.getText().toString().trim();
		} else {
			// Modify mode sends the code to the stored phone and area code of the logged-in user.
			currentPhone = GApplication.getLoginUser().phone;
			currentCode = GApplication.getLoginUser().areaCode;
		}
		if (currentCode.startsWith("+")) {
			currentCode = currentCode.substring(1);
		}

		if (TextUtils.isEmpty(currentPhone)) {
			Toast.makeText(this, R.string.smssdk_write_mobile_phone, Toast.LENGTH_SHORT).show();
			return;
		}

		// Looks up the rule by the stripped dialing code; matches() requires the whole number to
		// fit the regex, not just part of it.
		String rule = countryRules.get(currentCode);
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(currentPhone);
		if (!m.matches()) {
			Toast.makeText(this, R.string.smssdk_write_right_mobile_phone, Toast.LENGTH_SHORT).show();
			return;
		}

		// Nothing is sent yet; sending waits for the dialog's onClick.
		showConfirmDialog(currentPhone, currentCode);
	}

	private void showConfirmDialog(String phone, String code) {
		AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle(R.string.smssdk_make_sure_mobile_num);
		String msg = getString(R.string.smssdk_make_sure_mobile_detail, "+" + code + phone);
		dialog.setMessage(msg);
		dialog.setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(int which, String message) {
		// Only button value 1 requests the SMS and starts the countdown; any other value does
		// nothing here.
		switch (which) {
			case 1:
				SMSSDK.getVerificationCode(currentCode, currentPhone, null);
				tick();
				break;
		}
	}

	/**
	 * Builds the rules from each entry's "zone" and "rule" strings and skips entries missing
	 * either. The map is created lazily, so it stays null if no entry is complete. New entries
	 * merge into an existing map, and a repeated zone overwrites the earlier rule.
	 */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		// 解析国家列表

		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}

			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}

			countryRules.put(code, rule);
		}

		// Resumes a get-code request that was waiting for the country list.
		if (getCodeAfterCountriesGot) {
			getSmsCode();
		}
	}

	/**
	 * Returns the country matched by the operator code, or the default country if the code is
	 * empty or unmatched.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			Log.w("SMSSDK", "no country found by MCC: " + mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}

	/**
	 * Prefers the network operator string and falls back to the SIM operator if it is empty; the
	 * whole string is passed on as the MCC.
	 */
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String networkOperator = tm.getNetworkOperator();
		if (TextUtils.isEmpty(networkOperator)) {
			networkOperator = tm.getSimOperator();
		}
		return networkOperator;
	}

	/**
	 * In find mode the code is requested only after the server confirms the account exists; modify
	 * mode goes straight to getSmsCode.
	 */
	private void existCheck() {
		if (isFindPassword) {
			currentPhone = phone.getText().toString().trim().replaceAll("\\s*", "");
			currentCode = areaCode.getText().toString().trim();
			if (currentCode.startsWith("+")) {
				currentCode = currentCode.substring(1);
			}

			if (TextUtils.isEmpty(currentCode)) {
				Toast.makeText(this, R.string.smssdk_write_identify_code, Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(currentPhone)) {
				Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
				return;
			}

			if (action == null) {
				action = new UserAction(this);
			}

			action.exist(currentCode, currentPhone, new Request.ResultListener<Boolean>() {

				@Override
				public void onResult(ProgressDialog dialog, int errorCode, Boolean result, Object extra) {
					// A null or false result keeps the progress dialog open with an error message
					// and lets the user dismiss it by tapping outside.
					if (result!= null && result) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						getSmsCode();
					} else {
						if (dialog != null && dialog.isShowing()) {
							dialog.setMessage(R.string.error_1003);
							dialog.setCanceledOnTouchOutside(true);
						}
					}
				}
			});
		} else {
			getSmsCode();
		}
	}

	/**
	 * Accepts new passwords of 6 to 18 characters inclusive; e.g. 5 characters are rejected and 18
	 * are accepted.
	 */
	private boolean isValid() {
		String newPassword = password.getText().toString();
		if (newPassword.length() >= 6 && newPassword.length() <= 18) {
			return true;
		}
		Toast.makeText(this, R.string.pwd_length_error, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Re-reads the fields into the current* values because resetPassword and login read them
	 * later. In modify mode only the passwords are refreshed, so currentCode and currentPhone keep
	 * the values getSmsCode set.
	 */
	private void submit() {
		if (isValid() == false) {
			return;
		}
		String verificationCode = code.getText().toString().trim();

		if (isFindPassword) {
			currentPhone = phone.getText().toString().trim().replaceAll("\\s*", "");
			currentCode = areaCode.getText().toString().trim();
			if (currentCode.startsWith("+")) {
				currentCode = currentCode.substring(1);
			}

			currentNewPassword = password.getText().toString();

			if (TextUtils.isEmpty(currentCode)) {
				Toast.makeText(this, R.string.smssdk_write_identify_code, Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(currentPhone)) {
				Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(currentNewPassword)) {
				Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			currentOldPassword = oldPassword.getText().toString();
			currentNewPassword = password.getText().toString();

			if (TextUtils.isEmpty(currentOldPassword)) {
				Toast.makeText(this, R.string.old_password_hint, Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(currentNewPassword)) {
				Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (TextUtils.isEmpty(verificationCode)) {
			Toast.makeText(this, R.string.input_vrifycode_hint, Toast.LENGTH_SHORT).show();
			return;
		}

		// The verification result arrives later through the handler as
		// EVENT_SUBMIT_VERIFICATION_CODE, which leads to afterSubmit.
		SMSSDK.submitVerificationCode(currentCode, currentPhone, verificationCode);
	}

	/**
	 * Called from the handler with a completed result, then dispatches by mode to resetPassword or
	 * updatePassword.
	 */
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (isFindPassword) {
						resetPassword();
					} else {
						updatePassword();
					}
				} else {
					((Throwable) data).printStackTrace();
					Toast.makeText(ModifyPassword.this, R.string.smssdk_virificaition_code_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
	}

	private void updatePassword() {
		if (action == null) {
			action = new UserAction(this);
		}
		final String newpwd = password.getText().toString();
		final String oldpwd = oldPassword.getText().toString();

		// On success, stores the new password on the login user, keeps the progress dialog up for
		// one second, then dismisses it and logs in again with the new password.
		final Request.ResultListener<String> listener = new Request.ResultListener<String>() {

			@Override
			public void onResult(final ProgressDialog dialog, int errorCode, String result, Object extra) {
				if (errorCode == 0) {
					dialog.setCanceledOnTouchOutside(false);
					GApplication.getLoginUser().password = newpwd;
					CountDownTimer countdown = new CountDownTimer(1000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							GApplication.getLoginUser().password = newpwd;
							login(GApplication.getLoginUser());
						}
					};
					countdown.start();
				}
			}
		};

		// Checks the password fields once more before calling the server.
		if (TextUtils.isEmpty(oldpwd)) {
			Toast.makeText(this, R.string.old_password_hint, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newpwd)) {
			Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_SHORT).show();
		} else {
			action.updatePassword(newpwd, oldpwd, listener);
		}
	}

	private void resetPassword() {
		if (action == null) {
			action = new UserAction(this);
		}
		if (TextUtils.isEmpty(currentCode)) {
			Toast.makeText(this, R.string.smssdk_write_identify_code, Toast.LENGTH_SHORT).show();
		}

		if (TextUtils.isEmpty(currentPhone)) {
			Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(currentNewPassword)) {
			Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_SHORT).show();
		} else {
			// On success, returns the result string to the caller as the "phone" extra and closes
			// the screen.
			action.resetPassword(currentCode, currentPhone, currentNewPassword, new Request.ResultListener<String>() {

				@Override
				public void onResult(ProgressDialog dialog, int errorCode, String result, Object extra) {
					if (errorCode == 0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Intent data = new Intent();
						data.putExtra("phone", result);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Requires currentOldPassword and currentNewPassword, which submit sets in modify mode before
	 * verification.
	 */
	private void login(final User user) {
		if (action == null) {
			action = new UserAction(this);
		}

		if (TextUtils.isEmpty(currentOldPassword)) {
			Toast.makeText(this, R.string.old_password_hint, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(currentNewPassword)) {
			Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_SHORT).show();
		} else {
			action.login(true, user, new Request.ResultListener<User>() {

				@Override
				public void onResult(ProgressDialog dialog, int errorCode, User result, Object extra) {
					if (errorCode == 0  && result != null) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Saves a boolean under "al" and the string "areaCode|phone" under "au",
						// e.g. area code 1 with phone 5550100 gives "1|5550100". It then saves the
						// user to the database, where a failure is only logged and the screen
						// still finishes.
						PreferencesUtils.putBoolean(ModifyPassword.this, "al", true);
						PreferencesUtils.putString(ModifyPassword.this, "au", new StringBuilder(String.valueOf(result.areaCode)).append("|").append(
								result.phone).toString());
						try {
							DatabaseHelper.getDbUtils().saveOrUpdate(result);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Intent data = new Intent();
						// Returns the logged-in User object to the caller under the "phone" extra
						// key.
						data.putExtra("phone", result);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			});
		}
	}
}
