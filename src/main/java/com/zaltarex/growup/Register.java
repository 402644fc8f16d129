/*
 * Collects registration data over three pages of one ViewPager and sends it with
 * UserAction.register. Page one checks that the phone has no account, asks SMSSDK for a code and
 * submits it; only SMSSDK's success callback sets codeVerified and moves on. Page two gathers the
 * head image through camera or gallery and then a crop screen, plus nick, sex and birthday; page
 * three reads the parents' heights. register re-checks every page before sending and returns the
 * new User to the caller with setResult. Request codes 1212 to 1215 tie the country picker,
 * camera, gallery and crop results to onActivityResult.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.dialog.DatePicker;
import com.zaltarex.growup.dialog.NoticeDialog;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.ImageUtil;
import com.zaltarex.growup.view.CirclePageIndicator;
import com.zaltarex.growup.view.VerticalSeekBar;
import com.zaltarex.growup.widget.PopupMenu;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Registration in three pages: phone, SMS code and password; the child's head, nick, sex and
 * birthday; the parents' heights. Then UserAction.register; the new user goes back to Starter,
 * which logs in.
 */
public class Register extends BaseActivity {
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

	ViewPager pager;
	/**
	 * Each page is inflated once and kept, so its fields hold their values while the user moves
	 * between pages.
	 */
	View step1, step2, step3;
	TextView areaCode, timer;
	EditText phone, password, code, babyNick, babyBirthday;
	View getCode;
	ImageView head;
	VerticalSeekBar maleHeight, femaleHeight;
	/**
	 * Starts as "M"; a change in the radio group sets "M" for the male button and "F" for any
	 * other.
	 */
	String sex = "M";
	/**
	 * Set when an image source is chosen, replaced by the compressed file after cropping, and
	 * nulled by any cancelled or failed image step; page two needs it non-null.
	 */
	File headFile;
	PopupMenu popupMenu;
	DatePicker datePicker;
	EventHandler handler;
	UserAction action;
	/**
	 * Set only by a successful SMSSDK verification; register will not send until it is true.
	 */
	boolean codeVerified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		action = new UserAction(this);
		step1 = getLayoutInflater().inflate(R.layout.register_step1, null);
		step2 = getLayoutInflater().inflate(R.layout.register_step2, null);
		step3 = getLayoutInflater().inflate(R.layout.register_step3, null);
		initStep1();
		initStep2();
		initStep3();
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			// The same view instances every time: instantiateItem adds the kept view and
			// destroyItem only detaches it.
			View[] pages = { step1, step2, step3 };

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		((CirclePageIndicator) findViewById(R.id.circlepageindicator)).setViewPager(pager);

		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		handler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, Object data) {
				// The callback may come off the main thread, so the pager and toast work is posted
				// to it.
				runOnUiThread(new Runnable() {
					public void run() {
						// Only code-submission results are handled; other SMSSDK events, such as
						// requesting a code, are ignored.
						if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							return;
						}
						if (result == SMSSDK.RESULT_COMPLETE) {
							codeVerified = true;
							pager.setCurrentItem(1, true);
						} else {
							Toast.makeText(Register.this, R.string.smssdk_virificaition_code_wrong, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(handler);
	}

	@Override
	public void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
	}

	private String zone() {
		return areaCode.getText().toString().trim().replace("+", "");
	}

	private String phone() {
		// Removes all whitespace, so "12 34 5" becomes "12345".
		return phone.getText().toString().trim().replaceAll("\\s*", "");
	}

	private void initStep1() {
		areaCode = (TextView) step1.findViewById(R.id.area_code);
		phone = (EditText) step1.findViewById(R.id.phone);
		password = (EditText) step1.findViewById(R.id.password);
		code = (EditText) step1.findViewById(R.id.code);
		timer = (TextView) step1.findViewById(R.id.code_timer);
		getCode = step1.findViewById(R.id.get_code);
		String[] country = SMSSDK.getCountry("42");
		if (country != null) {
			// Index 1 of the SMSSDK country entry is written as the area code after a "+".
			areaCode.setText("+" + country[1]);
		}
		areaCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Register.this, CountryPage.class), 1212);
			}
		});
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSmsCode();
			}
		});
		step1.findViewById(R.id.next1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStep1Empty()) {
					// Only sends the code to SMSSDK; the page changes later, in the handler, when
					// the result is complete.
					SMSSDK.submitVerificationCode(zone(), phone(), code.getText().toString().trim());
				}
			}
		});
		step1.findViewById(R.id.back1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Only a phone that has no account yet gets a code. */
	private void getSmsCode() {
		if (TextUtils.isEmpty(phone())) {
			Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// UserAction.exist reports whether the phone already has an account; a null result returns
		// at once with the dialog as Request left it.
		action.exist(zone(), phone(), new Request.ResultListener<Boolean>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode, Boolean result, Object extra) {
				if (result == null) {
					return;
				}
				if (result) {
					// An existing account keeps the dialog open with the message, and a touch
					// outside closes it.
					dialog.setMessage(R.string.user_exits);
					dialog.setCanceledOnTouchOutside(true);
					return;
				}
				dialog.dismiss();
				SMSSDK.getVerificationCode(zone(), phone(), null);
				getCode.setVisibility(View.GONE);
				timer.setVisibility(View.VISIBLE);
				// Counts down 60 seconds in 1-second ticks, each showing whole seconds left (42300
				// ms shows 42); onFinish brings the button back.
				new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						timer.setText(String.valueOf(millisUntilFinished / 1000));
					}

					@Override
					public void onFinish() {
						timer.setVisibility(View.GONE);
						getCode.setVisibility(View.VISIBLE);
					}
				}.start();
			}
		});
	}

	private void initStep2() {
		head = (ImageView) step2.findViewById(R.id.headicon);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();
			}
		});
		((RadioGroup) step2.findViewById(R.id.sex_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				sex = checkedId == R.id.male ? "M" : "F";
			}
		});
		babyNick = (EditText) step2.findViewById(R.id.baby_nick);
		babyBirthday = (EditText) step2.findViewById(R.id.baby_birthday);
		babyBirthday.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Created on the first touch and reused after; returning false lets the EditText
				// handle the touch as well.
				if (datePicker == null) {
					datePicker = new DatePicker(Register.this);
					datePicker.setOnClickListener(new DatePicker.OnClickListener() {
						@Override
						public void onClick(int year, int month, int day) {
							// Month and day are zero-padded to two digits, so 3 and 7 become "03"
							// and "07", giving year-MM-DD.
							babyBirthday.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
						}
					});
				}
				datePicker.show();
				return false;
			}
		});
		step2.findViewById(R.id.next2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmpty shows a toast for the first missing item and returns true, so the page
				// moves only when head, nick and birthday are all set.
				if (!isEmpty()) {
					pager.setCurrentItem(2, true);
				}
			}
		});
		step2.findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0, true);
			}
		});
	}

	private void initStep3() {
		// Bars run from 130 to 210 and start at 170 and 160; the colours are ARGB fills for each
		// bar.
		maleHeight = initHeight(R.id.male_height, R.id.male_height_text, 0xFF4385F5, R.drawable.thumb_male, 170);
		femaleHeight = initHeight(R.id.female_height, R.id.female_height_text, 0xFFDC4437, R.drawable.thumb_female, 160);
		step3.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		step3.findViewById(R.id.back3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1, true);
			}
		});
	}

	private VerticalSeekBar initHeight(int barId, int textId, int color, int thumb, int height) {
		VerticalSeekBar bar = (VerticalSeekBar) step3.findViewById(barId);
		final TextView text = (TextView) step3.findViewById(textId);
		bar.setMax(210);
		bar.setMin(130);
		bar.setFillColor(color);
		bar.setThumbDrawable(thumb);
		bar.setProgress(height);
		// The label follows the bar: a progress of 175 reads "175cm".
		text.setText(height + "cm");
		bar.setOnProgressChangedListener(new VerticalSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
				text.setText(progress + "cm");
			}
		});
		return bar;
	}

	/**
	 * Returns true when something is missing, with a toast for the first gap: empty phone, then a
	 * password outside 6 to 18 characters, then an empty code.
	 */
	private boolean isStep1Empty() {
		if (TextUtils.isEmpty(phone())) {
			Toast.makeText(this, R.string.input_phone_hint, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 18) {
			Toast.makeText(this, R.string.pwd_length_error, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code.getText())) {
			Toast.makeText(this, R.string.input_vrifycode_hint, Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Shows the wrong-code toast when false, so callers only act on the return value.
	 */
	private boolean isCodeVerified() {
		if (!codeVerified) {
			Toast.makeText(this, R.string.smssdk_virificaition_code_wrong, Toast.LENGTH_SHORT).show();
		}
		return codeVerified;
	}

	private boolean isEmpty() {
		if (headFile == null) {
			Toast.makeText(this, R.string.baby_head_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(babyNick.getText())) {
			Toast.makeText(this, R.string.baby_nick_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(babyBirthday.getText())) {
			Toast.makeText(this, R.string.baby_birth_empty, Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		return true;
	}

	private void register() {
		// A failure jumps back to the page that needs fixing: page one for phone, password or
		// code, page two for head, nick or birthday.
		if (isStep1Empty() || !isCodeVerified()) {
			pager.setCurrentItem(0, true);
			return;
		}
		if (isEmpty()) {
			pager.setCurrentItem(1, true);
			return;
		}
		final User user = new User();
		user.areaCode = zone();
		user.phone = phone();
		user.password = password.getText().toString();
		user.name = babyNick.getText().toString();
		user.sex = sex;
		user.birthday = babyBirthday.getText().toString();
		user.fatherHeight = maleHeight.getProgress();
		user.motherHeight = femaleHeight.getProgress();
		action.register(headFile, user, new Request.ResultListener<User>() {
			@Override
			public void onResult(ProgressDialog dialog, int errorCode, User result, Object extra) {
				// Only a success closes the dialog and hands back the user; on any error this
				// screen stays open.
				if (errorCode == 0 && result != null) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Intent data = new Intent();
					data.putExtra("user", result);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	private void selectImage() {
		// Built once on first use; later taps reuse the same menu and listener.
		if (popupMenu == null) {
			popupMenu = new PopupMenu(this);
			popupMenu.setWidth(180);
			popupMenu.setItemHeight(48, 2);
			popupMenu.add("相机");
			popupMenu.add("从相册选取");
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public void onOptionsItemSelected(PopupMenu.MenuItem item) {
					// Either choice points headFile at the "temp_headicon" output file, which the
					// camera or the gallery copy then fills.
					headFile = ImageUtil.getOutputMediaFile(Register.this, "temp_headicon");
					if (item.getPosition() == 0) {
						Uri uri = ImageUtil.getOutputMediaFileUri(Register.this, headFile);
						// A null uri means no output location could be made, and the
						// media-unmounted notice is shown instead of the camera.
						if (uri == null) {
							new NoticeDialog(Register.this, getString(R.string.media_unmounted), R.style.DialogTheme).show();
						} else {
							// 1213: the camera writes the photo straight to headFile's uri.
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 1213);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// 1214: the picked image comes back as a content uri in the result data.
						startActivityForResult(Intent.createChooser(intent, "选择头像"), 1214);
					}
				}
			});
		}
		popupMenu.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1212) {
			// The country result is handled before the result-code check; a cancel leaves data
			// null and the area code as it was.
			String[] country = data == null ? null : SMSSDK.getCountry(data.getStringExtra("id"));
			if (country != null) {
				areaCode.setText("+" + country[1]);
			}
		} else if (resultCode != RESULT_OK) {
			// Any cancelled camera, gallery or crop step drops the head image, so page two asks
			// for it again.
			headFile = null;
		} else if (requestCode == 1215) {
			// 1215 is the crop result: the compressed copy becomes headFile for upload, while the
			// view shows the cropped file at the old path.
			String path = headFile.getAbsolutePath();
			headFile = ImageUtil.compressImage(this, path, "c_temp_headicon");
			ImageUtil.displayImageFromPath(path, head, 500, 500);
			step2.findViewById(R.id.head_tip).setVisibility(View.INVISIBLE);
		} else {
			try {
				if (requestCode == 1214) {
					// 1214: the gallery image is copied 4096 bytes at a time into headFile, so the
					// crop screen gets a plain file path.
					InputStream in = getContentResolver().openInputStream(data.getData());
					FileOutputStream out = new FileOutputStream(headFile);
					byte[] buffer = new byte[4096];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
					out.close();
					in.close();
				}
				// Reached for both 1213 and 1214: the crop screen gets headFile's path with a 1:1
				// aspect, and its result comes back as 1215.
				Intent crop = new Intent(this, CropImage.class);
				crop.putExtra("image-path", headFile.getAbsolutePath());
				crop.putExtra("scale", true);
				crop.putExtra("aspectX", 1);
				crop.putExtra("aspectY", 1);
				startActivityForResult(crop, 1215);
			} catch (Exception e) {
				e.printStackTrace();
				headFile = null;
			}
		}
	}
}
