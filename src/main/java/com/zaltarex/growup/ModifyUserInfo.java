/*
 * Shows a two-page pager for editing an existing profile: nickname, sex, birthday and head image
 * on the first page, and two parental heights on the second. The profile arrives as the "user"
 * intent extra and pre-fills both pages. The head image moves through a chain of activity results:
 * camera or gallery, then a square crop, then compression into headFile. Submitting sends the form
 * through UserAction. On success it saves the result to the database, broadcasts it, returns it as
 * the activity result and finishes. Which update call and broadcast are used depends on whether
 * the extra's id matches the logged-in user's id.
 */
package com.zaltarex.growup;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.AbstractUser;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ModifyUserInfo extends BaseActivity {
	
	private static final String SONG_TAG = null;
	private static final boolean SONG_DEBUG = false;
	
	ViewPager pager;
	CirclePageIndicator indicator;
	ViewPagerAdapter adatper;
	View step2, step3;
	ImageView head;
	EditText babyNick, babyBirthday;
	DatePicker datePicker;
	PopupMenu popupWind;
	File headFile;
	RadioButton male, female;
	VerticalSeekBar maleHeight, femaleHeight;
	TextView maleHeightText, femaleHeightText;
	EventHandler handler;
	TextView back2, back3;
	View next2;
	Button submit;
	/**
	 * Starts as "M" and is kept in step with the radio group, so a profile with no radio change
	 * still submits "M".
	 */
	String sex = "M";
	RequestManager imageLoader;
	UserAction action;
	
	/**
	 * Null when the extra is missing; pre-filling is then skipped and updateUser returns without
	 * sending.
	 */
	AbstractUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before init() runs, because the inflate methods use it to pre-fill their fields.
		user = this.getIntent().getParcelableExtra("user");
		
		setContentView(R.layout.activity_register);
		
		this.findViewById(R.id.copyright).setVisibility(View.INVISIBLE);
		
		imageLoader = Glide.with(this);
		
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1213: camera, 1214: gallery, otherwise the crop result
		if (requestCode == 1213) {
			// A camera shot has already been written to headFile, so cropping starts with no Uri;
			// a cancelled shot drops the file reference.
			if (resultCode == Activity.RESULT_OK)
				startCropImage(null);
			else
				headFile = null;
		
		} else if (requestCode == 1214 && data != null && data.getData() != null) {
			// A gallery pick only gives a content Uri, which startCropImage copies into headFile
			// before cropping.
			Uri uri = data.getData();
			startCropImage(uri);
			
		} else if (resultCode == Activity.RESULT_OK) {
			// Reached for the crop result from 1215, and for any other OK result that matches no
			// earlier branch.
			showHeadIcon();
		} else {
			headFile = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	 public void onPause() {
	     super.onPause();
	 }

	private void init() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator)findViewById(R.id.circlepageindicator);
		
		// Both pages must exist before the adapter is built, since it holds these exact view
		// instances.
		inflateStep2();
		inflateStep3();
		adatper = new ViewPagerAdapter(step2, step3);
		pager.setAdapter(adatper);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(adatper);
	}
	
	private void inflateStep2() {
		step2 = this.getLayoutInflater().inflate(R.layout.register_step2, null);
	
		head = step2.findViewById(R.id.headicon);
		// Tapping the head image opens the camera/gallery menu that starts the image chain.
		head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectImage();
			}
		});
		
		RadioGroup rg = (RadioGroup)step2.findViewById(R.id.sex_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int id) {
				if (id == R.id.male)
					sex = "M";
				else
					sex = "F";
			}
		});
		
		male = (RadioButton)step2.findViewById(R.id.male);
		// Sets the radio icon's bounds to 40dp square before attaching it.
		setDrawableLeft(male, 40, R.drawable.sex_male_style);
		
		female = (RadioButton)step2.findViewById(R.id.female);
		setDrawableLeft(female, 40, R.drawable.sex_female_style);
		
		babyNick = step2.findViewById(R.id.baby_nick);
		setDrawableLeft(babyNick, R.drawable.edittext_heart_drawable);
		// emoji过滤
		babyNick.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				try{
					// resetText is set just before the text is restored below. The nested
					// callbacks from that setText are skipped once, and this branch clears the
					// flag again.
					if (!resetText) {
						// A single UTF-16 char cannot hold a supplementary character, so one-char
						// inserts are never checked.
						if (count >= 2) {//表情符号的字符长度最小为2
							// cursorPos was captured in beforeTextChanged, so this slice covers
							// the chars just inserted at the old cursor.
							CharSequence  input = s.subSequence(cursorPos, cursorPos + count);
							if(containsEmoji(input.toString())){
								resetText = true;
								Toast.makeText(ModifyUserInfo.this, R.string.not_support_emoji, Toast.LENGTH_SHORT).show();
								//是表情符号就将文本还原为输入表情符号之前的内容
								babyNick.setText(inputAfterText);
								CharSequence text = babyNick.getText();
								if (text instanceof Spannable) {
									Spannable spanText = (Spannable)text;
									// Moves the cursor to the end after restoring the text,
									// because setText would otherwise leave it at the start.
									Selection.setSelection(spanText, text.length());
								}
							}
						}
					}else{
						resetText = false;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				try{
					if (!resetText) {
						cursorPos = babyNick.getSelectionEnd();
						// 这里用s.toString()而不直接用s是因为如果用s，
						// 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
						// inputAfterText也就改变了，那么表情过滤就失败了
						inputAfterText = s.toString();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		babyBirthday = (EditText)step2.findViewById(R.id.baby_birthday);
		setDrawableLeft(babyBirthday, R.drawable.edittext_clock_drawable);
		babyBirthday.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// The picker dialog is created once and reused on later touches. Its callback
					// writes the chosen date back into the field.
					if (datePicker == null) {
						datePicker = new DatePicker(ModifyUserInfo.this);
						datePicker.setOnClickListener(new DatePicker.OnClickListener() {
							@Override
							public void onClick(int year, int month, int day) {
								// Pads month and day to two digits, for example month 3 and day 7
								// become "03" and "07", giving the yyyy-MM-dd form that setDate
								// reads back.
								babyBirthday.setText(new StringBuilder(String.valueOf(year)).append("-")
										.append(String.format("%02d", month)).append("-")
										.append(String.format("%02d", day)).toString());
							}
						});
					}
					datePicker.setCanceledOnTouchOutside(true);
					// Seeds the picker with the field's current text, so it reopens on the last
					// chosen or pre-filled date.
					datePicker.setDate(babyBirthday.getText().toString());
					datePicker.show();
					// Returning false leaves the touch unconsumed, so the EditText still handles
					// it as usual.
					return false;
			}
		});
		
		next2 = step2.findViewById(R.id.next2);
		TextView tv = (TextView)step2.findViewById(R.id.next2_inner);
		setDrawableReight(tv, 14, R.drawable.right_solid_arrow);
		next2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					pager.setCurrentItem(2, true);
			}
		});
		
		back2 = (TextView)step2.findViewById(R.id.back2);
		// The first page has no previous page, so its back control is hidden.
		back2.setVisibility(View.GONE);
		
		try {
			if(user != null) {
				imageLoader.load("http://www.growthapp.example/growth/FileCenter!showImage2.zk?type=nml&name=" + this.user.headIcon)
					.transform(new CircleTransformation(this)).into(head);
				// setChecked fires the radio group listener, so sex is also set to match the
				// loaded profile.
				if(this.user.sex.equals("M")) {
					male.setChecked(true);
				} else {
					female.setChecked(true);
				}
				babyNick.setText(this.user.name);
				SimpleDateFormat formot = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				// birthday is parsed as epoch milliseconds and shown in the same yyyy-MM-dd form
				// the picker writes.
				Date d = new Date(Long.valueOf(this.user.birthday));
				babyBirthday.setText(formot.format(d));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shared between the nickname watcher's callbacks: the flag, cursor and text snapshot taken in
	 * beforeTextChanged are read in onTextChanged.
	 */
	private boolean resetText;
	private int cursorPos;
	private String inputAfterText;
	/**
	 * 检测是否有emoji表情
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
     * 判断字符是否为普通字符（非Emoji）
     *
     * @param codePoint 比较的单个字符
     */
    private boolean isEmojiCharacter(char codePoint) {
        // Allows tab, newline, carriage return, NUL and the BMP outside the surrogate block. A
        // surrogate half (0xD800–0xDFFF) fails every clause, so any character stored as a
        // surrogate pair is reported.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }
	
	private void inflateStep3() {
		step3 = this.getLayoutInflater().inflate(R.layout.register_step3, null);
		
		maleHeight = step3.findViewById(R.id.male_height);
		// Both sliders span 110–230. The labels start at "110cm" to match the minimum shown before
		// any drag.
		maleHeight.setMax(230);
		maleHeight.setMin(110);
		maleHeight.setFillColor(0xff4385f5);
		maleHeight.setThumbDrawable(R.drawable.thumb_male);
		maleHeightText = step3.findViewById(R.id.male_height_text);
		maleHeightText.setText("110cm");
		maleHeight.setOnProgressChangedListener(new VerticalSeekBar.OnProgressChangedListener() {
			public void onProgressChanged(VerticalSeekBar seek, int progress) {
				// Each drag rewrites the label from the integer progress, for example 172 becomes
				// "172cm".
				maleHeightText.setText(new StringBuilder(String.valueOf(progress)).append("cm").toString());
			}
		});

		femaleHeight = step3.findViewById(R.id.female_height);
		femaleHeight.setMax(230);
		femaleHeight.setMin(110);
		femaleHeight.setFillColor(0xffdc4437);
		femaleHeight.setThumbDrawable(R.drawable.thumb_female);
		femaleHeightText = step3.findViewById(R.id.female_height_text);
		femaleHeightText.setText("110cm");
		femaleHeight.setOnProgressChangedListener(new VerticalSeekBar.OnProgressChangedListener() {
			public void onProgressChanged(VerticalSeekBar seek, int progress) {
				femaleHeightText.setText(new StringBuilder(String.valueOf(progress)).append("cm").toString());
			}
		});
		
		submit = step3.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateUser();
			}
		});

		back3 = (TextView)step3.findViewById(R.id.back3);
		setDrawableLeft(back3, 0.7f, 14, R.drawable.left_solid_arrow);
		back3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the first page, the only other page the adapter has.
				pager.setCurrentItem(0, true);
			}
		});
		
		if(user != null) {
			try {
				// A stored height is applied only when above the 110 minimum. Otherwise the slider
				// and label stay at their defaults.
				if(user.fatherHeight > maleHeight.getMin()) {
					maleHeight.setProgress((int)user.fatherHeight);
					maleHeightText.setText(new StringBuilder(String.valueOf(user.fatherHeight)).append("cm").toString());
				}
				if(user.motherHeight > femaleHeight.getMin()) {
					femaleHeight.setProgress((int)user.motherHeight);
					femaleHeightText.setText(new StringBuilder(String.valueOf(user.motherHeight)).append("cm").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private final float dp2px(float dp) {
		// Converts using the screen density; on a density of 2.0, for example, 20dp becomes 40px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp , this.getResources().getDisplayMetrics());
	}
	
	private final void setDrawableLeft(TextView tv, int res) {
		// Defaults the icon to 20dp square.
		setDrawableLeft(tv, 20, res);
	}
	
	private final void setDrawableLeft(TextView tv, int size, int res) {
		Drawable smile = getResources().getDrawable(res);
		// setCompoundDrawables draws nothing without explicit bounds, so each helper sets them
		// first.
		smile.setBounds(0, 0, (int)dp2px(size), (int)dp2px(size));
		tv.setCompoundDrawables(smile, null, null, null);
	}
	
	private final void setDrawableLeft(TextView tv, float topoff, int size, int res) {
		Drawable smile = getResources().getDrawable(res);
		// Shifts the square down by topoff. With 0.7dp and 14dp at density 3.0, top is 2px and
		// bottom is 42 + 2 = 44px.
		smile.setBounds(0, (int)dp2px(topoff), (int)dp2px(size), (int)dp2px(size) + (int)dp2px(topoff));
		tv.setCompoundDrawables(smile, null, null, null);
	}
	
	private final void setDrawableReight(TextView tv, int size, int res) {
		Drawable smile = getResources().getDrawable(res);
		smile.setBounds(0, 0, (int)dp2px(size), (int)dp2px(size));
		tv.setCompoundDrawables(null, null, smile, null);
	}
	
	/**
	 * Serves the two pre-built page views. It is also registered as the indicator's page listener,
	 * whose callbacks do nothing.
	 */
	private class ViewPagerAdapter extends android.support.v4.view.PagerAdapter implements ViewPager.OnPageChangeListener {
		private View v1, v2;
		
		public ViewPagerAdapter(View view1, View view2) {
			v1 = view1;
			v2 = view2;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position 1 gives the second page; every other position gives the first.
			if (position == 1) {
				container.addView(v2);
				return v2;
			}
			container.addView(v1);
			return v1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the same instance be added again later. addView fails on a
			// view that still has a parent.
			container.removeView((View)object);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}
	
	private void openCamera() {
		// headFile is assigned before the Uri check, so it stays set even when storage is
		// unavailable.
		headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
		Uri fileUri = ImageUtil.getOutputMediaFileUri(this, headFile);
		// A null Uri shows the media-unmounted notice instead of launching the camera.
		if (fileUri == null) {
			NoticeDialog dialog = new NoticeDialog(this, getString(R.string.media_unmounted), R.style.DialogTheme);
			dialog.show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// The camera writes its output into headFile through EXTRA_OUTPUT, and
			// onActivityResult picks it up under 1213.
			startActivityForResult(intent, 1213);
		}
	}
	
	private void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Prepares the target file that startCropImage will fill from the picked Uri.
		headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
		startActivityForResult(Intent.createChooser(intent, "选择头像"), 1214);
	}
	
	private void startCropImage(Uri uri) {
		
		try {
			if (uri != null) {
				// copy the picked image into headFile
				InputStream is= getContentResolver().openInputStream(uri);
				FileOutputStream fos = new FileOutputStream(headFile);
	            byte buf[] = new byte[1024];
	            int len;
	            
	            while ((len = is.read(buf)) != -1) {
	                fos.write(buf, 0, len);
	            }
	            fos.close();
	            is.close();
			}
			Intent intent = new Intent(this, CropImage.class);
            intent.putExtra("image-path", headFile.getAbsolutePath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Crops the file at headFile's path to a 1:1 aspect, with scaling; the result returns
            // as 1215 to onActivityResult.
            startActivityForResult(intent, 1215);
		} catch (Exception e) {
			// A failed copy or launch is only logged, and no crop starts.
			Log.e("RegisterAndLogin", "Error while creating temp file", e);
		}
	}
	
	private void showHeadIcon() {
		// The original path is kept because headFile is replaced on the next line.
		String path = headFile.getAbsolutePath();
		// From here headFile points at the compressed copy, which updateUser sends.
		headFile = ImageUtil.compressImage(this, path, "c_temp_headicon");
		// Displays from the cropped original at 500x500, not from the compressed file.
		ImageUtil.displayImageFromPath(path, head, 500, 500);
	}
	
    
	private void selectImage() {
		// The menu is built once and reused. Position 0 opens the camera and position 1 the
		// gallery.
		if (popupWind == null) {
			popupWind = new PopupMenu(this);
			popupWind.setWidth(180);
			popupWind.setItemHeight(48, 2);

			popupWind.add("相机");
			popupWind.add("从相册选取");

			popupWind.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public void onOptionsItemSelected(PopupMenu.MenuItem item) {
					if (item.getPosition() == 0) {
						openCamera();
					} else if (item.getPosition() == 1) {
						openPhoto();
					}
				}
			});
		}
		popupWind.show();
	}
	
	/**
	 * 判断用户是否填写完整必填资料
	 */
	private boolean isEmpty() {
		String nick = babyNick.getText().toString();
		String date = babyBirthday.getText().toString();

		// Checks nickname first, then birthday, and toasts only the first missing field. It
		// returns true when something is missing.
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(this, R.string.baby_nick_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(date)) {
			Toast.makeText(this, R.string.baby_birth_empty, Toast.LENGTH_SHORT).show();
		} else {
			// 所有资料填写完整
			return false;
		}
		return true;
	}
	
	private void updateUser() {
		// Without the user extra there is no one to update.
		if (isEmpty() || user == null)
			return;
		
		String userId = user.getId();
		String userName = babyNick.getText().toString();
		String birthday = babyBirthday.getText().toString();
		// Heights are taken from slider progress, so they are always whole numbers within 110–230.
		float fatherHeight = maleHeight.getProgress();
		float motherHeight = femaleHeight.getProgress();
		
		// UserAction is created lazily and kept for later submits.
		if (action == null)
			action = new UserAction(this);
		
		
		// Editing the user whose id matches GApplication.getLoginUser() goes through update and
		// refreshes that object. Any other user goes through updateRelation and refreshes the
		// passed-in user.
		if(user.getId().equals(GApplication.getLoginUser().getId())) {
			// headFile may be null when no new image was chosen, and it is passed as is.
			action.update(headFile, userId, userName, sex, birthday, fatherHeight, motherHeight, new Request.ResultListener<User>() {
				@Override
				public void onResult(ProgressDialog dialog, int resultCode, User result, Object obj) {
					if (resultCode == 0 && user != null) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						try {
							// 更新成功以后将数据更新到数据库里边去
							DatabaseHelper.getDbUtils().saveOrUpdate(result);
							
							// Copies the server result into the shared login user before saving
							// it. The broadcast and activity result then carry the updated object.
							GApplication.getLoginUser().update(result.name, result.headIcon, result.sex
									, result.birthday, result.fatherHeight, result.motherHeight);
							DatabaseHelper.getDbUtils().saveOrUpdate(GApplication.getLoginUser());
							// 通知界面更新用户信息
							Intent intent = new Intent("com.zaltarex.growup.USER_UPDATE");
							intent.putExtra("user", GApplication.getLoginUser());
							
							// The same intent is broadcast and returned to the caller before the
							// activity finishes.
							sendBroadcast(intent);
							setResult(Activity.RESULT_OK, intent);
							ModifyUserInfo.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			action.updateRelation(headFile, userId, userName, sex, birthday, fatherHeight, motherHeight, new Request.ResultListener<UserRelation>() {
				@Override
				public void onResult(ProgressDialog dialog, int resultCode, UserRelation result, Object obj) {
					if (resultCode == 0 && result != null) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						try {
							// 更新成功以后将数据更新到数据库里边去
							DatabaseHelper.getDbUtils().saveOrUpdate(result);
							
							// Copies the returned relation into the passed-in user object and
							// saves it too.
							user.update(result.name, result.headIcon, result.sex
									, result.birthday, result.fatherHeight, result.motherHeight);
							DatabaseHelper.getDbUtils().saveOrUpdate(user);
							// 通知界面更新用户信息
							Intent intent = new Intent("com.zaltarex.growup.USERRELATION_UPDATE");
							// Unlike the login-user branch, this branch broadcasts and returns the
							// server's UserRelation result rather than the edited user.
							intent.putExtra("user", result);
							
							sendBroadcast(intent);
							setResult(Activity.RESULT_OK, intent);
							ModifyUserInfo.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
}
