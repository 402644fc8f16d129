/*
 * Collects a child's profile over two swipeable pages and submits it. The first page gathers a
 * head photo from the camera or the gallery (copied into headFile, cropped square, then
 * compressed), a nickname that rejects emoji, a sex choice and a birthday from a date dialog. The
 * second page sets two parent heights on vertical seek bars. Image capture is a chain of activity
 * results: request 1213 or 1214 launches a crop with 1215, and a successful crop shows the icon.
 * Submit validates again, sends everything through UserAction, stores the returned UserRelation
 * locally and hands it back to the caller as the activity result.
 */
package com.zaltarex.growup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;

import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.database.DatabaseHelper;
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

public class AddChild extends BaseActivity {

	private static final boolean SONG_DEBUG = false;
	private static final String SONG_TAG = null;

	ViewPagerAdapter adatper;
	View step2, step3, next2;
	ViewPager pager;
	CirclePageIndicator indicator;

	UserAction action;
	EventHandler handler;
	PopupMenu popupWind;
	DatePicker datePicker;
	/**
	 * Temporary head image. It is set before the camera or gallery opens, cleared on a cancelled
	 * capture, and replaced by the compressed copy once the crop succeeds. It is what isEmpty
	 * checks and what addRelation uploads.
	 */
	File headFile;

	ImageView head;
	RadioButton male, female;
	EditText babyNick, babyBirthday;

	TextView back2;

	/**
	 * Sent as-is with the relation. It stays "M" until the radio group reports a change, and any
	 * checked id other than R.id.male yields "F".
	 */
	String sex = "M";
	VerticalSeekBar maleHeight, femaleHeight;
	TextView maleHeightText, femaleHeightText;
	TextView back3;

	Button submit;

	View headTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById(R.id.copyright).setVisibility(View.INVISIBLE);
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1213 is the camera capture. On success the photo is already in headFile, so the crop
		// starts without a source Uri. A cancel drops headFile so that validation asks for a photo
		// again.
		if (requestCode == 1213) {
			if (resultCode == RESULT_OK) {
				startCropImage(null);
			} else {
				headFile = null;
			}
		} else if (requestCode == 1214 && data != null && data.getData() != null) {
			Uri uri = data.getData();
			startCropImage(uri);
		} else if (resultCode == RESULT_OK) {
			headTip.setVisibility(View.INVISIBLE);
			showHeadIcon();
		} else {
			headFile = null;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void init() {
		pager = (ViewPager) this.findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) this.findViewById(R.id.circlepageindicator);

		inflateStep2();
		inflateStep3();

		// Page 0 is step2 and page 1 is step3; the adapter also serves as the indicator's page
		// listener.
		adatper = new ViewPagerAdapter(step2, step3);
		pager.setAdapter(adatper);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(adatper);

	}

	private void inflateStep2() {
		step2 = getLayoutInflater().inflate(R.layout.register_step2, null);
		headTip = step2.findViewById(R.id.head_tip);
		head = (ImageView) step2.findViewById(R.id.headicon);
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImage();
			}
		});

		RadioGroup group = (RadioGroup) step2.findViewById(R.id.sex_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.male) {
					sex = "M";
				} else {
					sex = "F";
				}
			}

		});

		male = (RadioButton) step2.findViewById(R.id.male);
		// The radio icons are drawn 40dp square, while the text fields use the 20dp default.
		setDrawableLeft(male, 40, R.drawable.sex_male_style);
		female = (RadioButton) step2.findViewById(R.id.female);
		setDrawableLeft(female, 40, R.drawable.sex_female_style);
		babyNick = (EditText) step2.findViewById(R.id.baby_nick);
		setDrawableLeft(babyNick, R.drawable.edittext_heart_drawable);
		babyNick.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saves the caret and the text before each edit so that an emoji insertion can be
				// undone. This is skipped while resetText is set, so the setText that undoes an
				// insertion does not overwrite the saved state.
				try {
					if (!resetText) {
						cursorPos = babyNick.getSelectionEnd();
						inputAfterText = s.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				try {
					if (!resetText) {
						if (count >= 2) {//表情符号的字符长度最小为2
							// The inserted segment starts at the caret saved before the edit. For
							// example, caret 2 in "ab" plus a two-char emoji gives subSequence(2,
							// 4).
							CharSequence input = s.subSequence(cursorPos, cursorPos + count);
							if (containsEmoji(input.toString())) {
								// Set before setText because setText re-enters these callbacks
								// synchronously. The nested onTextChanged takes the else branch
								// and clears the flag again.
								resetText = true;
								Toast.makeText(AddChild.this, R.string.not_support_emoji, Toast.LENGTH_SHORT).show();
								//是表情符号就将文本还原为输入表情符号之前的内容
								babyNick.setText(inputAfterText);
								CharSequence text = babyNick.getText();
								if (text instanceof Spannable) {
									Spannable spanText = (Spannable) text;
									// Moves the caret to the end of the restored text.
									Selection.setSelection(spanText, text.length());
								}
							}
						}
					} else {
						resetText = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		babyBirthday = (EditText) step2.findViewById(R.id.baby_birthday);
		setDrawableLeft(babyBirthday, R.drawable.edittext_clock_drawable);
		babyBirthday.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog and its listener are built once and reused on every later touch.
				if (datePicker == null) {
					datePicker = new DatePicker(AddChild.this);
					datePicker.setOnClickListener(new DatePicker.OnClickListener() {

						@Override
						public void onClick(int year, int month, int day) {
							// Month and day are zero-padded, so month 3 and day 7 become "-03-07"
							// after the year.
							babyBirthday.setText(new StringBuilder(String.valueOf(year)).append("-").append(String.format("%02d", month)).append("-").append(String.format("%02d", day)));
						}
					});
				}
				datePicker.show();
				// Returning false leaves the touch to the EditText's own handling as well.
				return false;
			}

		});

		next2 = step2.findViewById(R.id.next2);

		setDrawableReight((TextView) step2.findViewById(R.id.next2_inner), 14, R.drawable.right_solid_arrow);

		next2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEmpty()) {
					// With only two pages, ViewPager clamps index 2 to the last page, step3. The
					// move happens only when isEmpty finds the photo, nickname and birthday all
					// present.
					pager.setCurrentItem(2, true);
				}
			}
		});

		back2 = (TextView) step2.findViewById(R.id.back2);
		// The first page has nothing to go back to.
		back2.setVisibility(View.GONE);
	}

	/**
	 * resetText, cursorPos and inputAfterText carry state between the nickname watcher's callbacks
	 * within one edit.
	 */
	private boolean resetText;
	private int cursorPos;
	private String inputAfterText;
	/**
	 * Returns true at the first char outside isEmojiCharacter's accepted set, and false for an
	 * empty string. Surrogate halves (0xD800–0xDFFF) fall outside that set, which is how emoji,
	 * stored in Java as surrogate pairs, are caught.
	 */
	public boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断该字符是否为普通字符（返回false时为Emoji表情）
	 */
	private boolean isEmojiCharacter(char codePoint) {
		// Rejects control chars below 0x20 other than NUL, tab, newline and carriage return, all
		// surrogate halves, and 0xFFFE and 0xFFFF; everything else is accepted.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	private void inflateStep3() {
		step3 = getLayoutInflater().inflate(R.layout.register_step3, null);

		maleHeight = (VerticalSeekBar) step3.findViewById(R.id.male_height);
		// Both bars span 130 to 210. Their labels start at the 130 minimum until a progress change
		// or the logged-in user's heights replace them.
		maleHeight.setMax(210);
		maleHeight.setMin(130);
		maleHeight.setFillColor(0xFF4385F5);
		maleHeight.setThumbDrawable(R.drawable.thumb_male);
		maleHeightText = (TextView) step3.findViewById(R.id.male_height_text);
		maleHeightText.setText("130cm");
		maleHeight.setOnProgressChangedListener(new VerticalSeekBar.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
				// The label follows the bar as "<progress>cm", so 172 gives "172cm".
				maleHeightText.setText(new StringBuilder(String.valueOf(progress)).append("cm"));
			}
		});

		femaleHeight = (VerticalSeekBar) step3.findViewById(R.id.female_height);
		femaleHeight.setMax(210);
		femaleHeight.setMin(130);
		femaleHeight.setFillColor(0xFFDC4437);
		femaleHeight.setThumbDrawable(R.drawable.thumb_female);
		femaleHeightText = (TextView) step3.findViewById(R.id.female_height_text);
		femaleHeightText.setText("130cm");
		femaleHeight.setOnProgressChangedListener(new VerticalSeekBar.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
				femaleHeightText.setText(new StringBuilder(String.valueOf(progress)).append("cm"));
			}
		});

		submit = (Button) step3.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// addRelation repeats the step2 checks because step3 can also be reached by
				// swiping past the Next button.
				addRelation();
			}
		});

		back3 = (TextView) step3.findViewById(R.id.back3);
		setDrawableLeft(back3, 0.7f, 14, R.drawable.left_solid_arrow);
		back3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0, true);
			}
		});
		// Prefills both bars from the logged-in user's parent heights. The bar gets the value
		// truncated to int, while the label shows the float: 175.5 shows as "175.5cm" with
		// progress 175.
		User user = GApplication.getLoginUser();
		if (user != null) {
			maleHeight.setProgress((int) user.fatherHeight);
			maleHeightText.setText(new StringBuilder(String.valueOf(user.fatherHeight)).append("cm"));

			femaleHeight.setProgress((int) user.motherHeight);
			femaleHeightText.setText(new StringBuilder(String.valueOf(user.motherHeight)).append("cm"));
		}

	}

	/**
	 * Serves the two prebuilt page views, and the views themselves act as the page keys.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private View firstView, secondView;

		public ViewPagerAdapter(View v1, View v2) {
			this.firstView = v1;
			this.secondView = v2;
		}

		public int getCount() {
			return 2;
		}

		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the same view it adds.
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Position 1 gives step3; any other position gives step2.
			if (position == 1) {
				container.addView(secondView);
				return secondView;
			}
			container.addView(firstView);
			return firstView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view on destroy lets it be added again later, since a view that already
			// has a parent cannot be added to another container.
			container.removeView((View) object);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

	}

	private final float dp2px(float dp) {
		// Converts dp to pixels using the screen density, so 20dp at density 2.0 gives 40.0px;
		// callers truncate the result to int.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private final void setDrawableLeft(TextView v, int rsId) {
		setDrawableLeft(v, 20, rsId);
	}

	private final void setDrawableLeft(TextView v, int size, int rsId) {
		Drawable d = getResources().getDrawable(rsId);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// before the call.
		d.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size)); //左、上边距为0，宽高为size
		v.setCompoundDrawables(d, null, null, null); //只放左边
	}

	private final void setDrawableLeft(TextView v, float topoff, int size, int rsId) {
		Drawable d = getResources().getDrawable(rsId);
		int size2 = (int) dp2px(size);
		// Shifts the icon down by topoff dp. For example, 0.7dp and 14dp at density 3.0 give
		// bounds (0, 2, 42, 44).
		int topoff2 = (int) dp2px(topoff);
		d.setBounds(0, topoff2, size2, size2 + topoff2); //左边距为0，上边距为topoff，宽高为size
		v.setCompoundDrawables(d, null, null, null); //只放左边
	}

	private final void setDrawableReight(TextView v, int size, int rsId) {
		Drawable d = getResources().getDrawable(rsId);
		d.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
		v.setCompoundDrawables(null, null, d, null);
	}

	//*********************************************************************upload head_icon code*************//
	private void openCamera() {
		// headFile must be set before capture, because the camera writes to its Uri and result
		// 1213 then crops that file.
		headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");

		//打开相机，并将相机的返回结果存到本地路径
		Uri fileUri = ImageUtil.getOutputMediaFileUri(this, headFile);
		// When ImageUtil yields no Uri, a media_unmounted notice is shown instead of launching the
		// camera.
		if (fileUri == null) {
			NoticeDialog dialog = new NoticeDialog(this, getString(R.string.media_unmounted), R.style.DialogTheme);
			dialog.show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 1213);
		}
	}

	private void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Prepared here so that startCropImage has a target to copy the picked image into.
		headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
		startActivityForResult(Intent.createChooser(intent, "选择头像"), 1214);
	}

	private void startCropImage(Uri srcUri) {
		try {
			// A null Uri means the image is already in headFile (the camera path). Otherwise the
			// picked content is streamed into headFile 1024 bytes at a time.
			if (srcUri != null) {
				InputStream inputStream = getContentResolver().openInputStream(srcUri);
				FileOutputStream fileOutputStream = new FileOutputStream(headFile);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}
				fileOutputStream.close();
				inputStream.close();
			}
			// The cropper edits the file at image-path with a 1:1 aspect, and its result comes
			// back as request 1215.
			Intent cropIntent = new Intent(this, CropImage.class);
			cropIntent.putExtra("image-path", headFile.getAbsolutePath());
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			startActivityForResult(cropIntent, 1215);
		} catch (Exception e) {
			// Any failure, such as an unreadable Uri, is only logged, and no crop activity is
			// launched.
			Log.e("RegisterAndLogin", "Error while creating temp file", e);
		}
	}

	private void showHeadIcon() {
		// The cropped file's path is kept before headFile is swapped for the compressed copy, and
		// that path is the one displayed.
		String path = headFile.getAbsolutePath();
		headFile = ImageUtil.compressImage(this, path, "c_temp_headicon");
		ImageUtil.displayImageFromPath(path, head, 500, 500); // show bitmap
	}

	private void selectImage() {
		// The popup is built once; item 0 opens the camera and item 1 the gallery.
		if (popupWind == null) {
			popupWind = new PopupMenu(this);
			popupWind.setWidth(180);
			popupWind.setItemHeight(48, 2);
			popupWind.add("相机");
			popupWind.add("从相册选取");
			popupWind.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public void onOptionsItemSelected(com.zaltarex.growup.widget.PopupMenu.MenuItem mi) {
					if (mi.getPosition() == 0) {
						openCamera();
					} else if (mi.getPosition() == 1) {
						openPhoto();
					}
				}
			});
		}

		popupWind.show();

	}

	private void playJumpAnimation(View view) {
		// Shakes the view sideways by 10 px: CycleInterpolator(5) runs five back-and-forth swings
		// within the 600 ms.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 10, 0, 0);
		mTranslateAnimation.setDuration(600);
		mTranslateAnimation.setRepeatMode(Animation.REVERSE);
		mTranslateAnimation.setInterpolator(new CycleInterpolator(5));
		view.startAnimation(mTranslateAnimation);
	}

	private boolean isEmpty() {
		boolean isEmpty = false;
		String nick = babyNick.getText().toString();
		String birthDay = babyBirthday.getText().toString();
		String path = headFile == null ? null : headFile.getAbsolutePath();
		// Checks run in the order photo, nickname, birthday, and only the first missing field gets
		// a toast and a shake.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, R.string.baby_head_empty, Toast.LENGTH_SHORT).show();
			playJumpAnimation(head);
			isEmpty = true;
		} else if (TextUtils.isEmpty(nick)) {
			Toast.makeText(this, R.string.baby_nick_empty, Toast.LENGTH_SHORT).show();
			playJumpAnimation(babyNick);
			isEmpty = true;
		} else if (TextUtils.isEmpty(birthDay)) {
			Toast.makeText(this, R.string.baby_birth_empty, Toast.LENGTH_SHORT).show();
			playJumpAnimation(babyBirthday);
			isEmpty = true;
		}
		return isEmpty;
	}

	private void addRelation() {
		if (!isEmpty()) {
			String nick = babyNick.getText().toString();
			String birthDay = babyBirthday.getText().toString();
			// Heights are taken from the bars' current progress, not from the label text.
			float maleH = maleHeight.getProgress();
			float femaleH = femaleHeight.getProgress();

			// Created on the first submit and reused for later ones.
			if (action == null) {
				action = new UserAction(this);
			}
			action.addRelation(headFile, nick, sex, birthDay, maleH, femaleH, new Request.ResultListener<UserRelation>() {

				@Override
				public void onResult(ProgressDialog progressDialog, int result, UserRelation ur, Object obj) {
					// Only a zero result with a relation dismisses the progress dialog, saves the
					// relation and finishes; for any other result this listener does nothing.
					if (result == 0 && ur != null) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						try {
							// A failed local save is only printed and does not stop the relation
							// from being returned.
							DatabaseHelper.getDbUtils().save(ur);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent intent = new Intent();
						// The caller receives the relation under "userRelation" with RESULT_OK.
						intent.putExtra("userRelation", ur);
						setResult(RESULT_OK, intent);
						AddChild.this.finish();
					}
				}
			});
		}
	}

}
