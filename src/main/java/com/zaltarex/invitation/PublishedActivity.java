/*
 * The screen composes a note of at most 180 characters with image attachments and hands both to
 * NoteReleaseService when the post button is tapped. The picked images and the text live in the
 * static Bimp state, so they survive trips to the camera, album and pager screens and recreation
 * of this one. Each onResume runs loading(), which restores the text from Bimp.content, runs
 * Bimp.compressImage off the main thread, then redraws six image slots through GridAdapter and
 * enables posting. Camera shots are turned upright by their EXIF angle before being added. An
 * emoji panel swaps with the soft keyboard, which is detected by comparing the root view's height
 * with the window's.
 */
package com.zaltarex.invitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.zaltarex.growup.R;
import com.zaltarex.growup.action.NoteAction;
import com.zaltarex.growup.dialog.NoticeDialog;
import com.zaltarex.growup.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PublishedActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Request code passed to the camera in openCamera and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x323232;

	TextView topBarTitle;
	Button topBarRight;
	ImageButton topBarLeft;

	EditText noteContent;

	/**
	 * Slot views for attached images; position n of Bimp.images is drawn into the view
	 * GridAdapter.getImageView returns for n.
	 */
	private MyImageView image1;
	private MyImageView image2;
	private MyImageView image3;
	private MyImageView image4;
	private MyImageView image5;
	private MyImageView image6;
	private MyImageView image7;
	private MyImageView image8;

	private GridAdapter adapter;
	/**
	 * Image for the pending camera capture, made in openCamera before the camera starts and
	 * completed in onActivityResult; it is saved as "camera" so a screen recreated while the
	 * camera runs can still finish it.
	 */
	private Image image;
	NoteAction noteAction;

	RequestManager imageLoader;

	/**
	 * Created on the first tap of the add slot and reused afterwards.
	 */
	PopupDialog popupDialog;
	PopupWindow wind;
	NoticeDialog notice;
	CheckBox ori;

	PhotoViewAttacher mAttacher;
	View view;

	/**
	 * Set in onCreate when the intent has any extras; back and the left top-bar button then clear
	 * the shared Bimp state on leaving.
	 */
	boolean fromshare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity_selectimg);
		imageLoader = Glide.with(this);

		// Any extras at all mark the screen as opened from a share. The shared file and text go
		// into the static Bimp state before init(), because loading() reads Bimp.content. The file
		// is added on the first creation only: a recreated screen finds it in Bimp.images already.
		if (getIntent().getExtras() != null) {
			fromshare = true;
			String filePath = getIntent().getExtras().getString("file");
			String text = getIntent().getExtras().getString("text");
			if (filePath != null && savedInstanceState == null) {
				File file = new File(filePath);
				Image img = new Image(file);
				Bimp.images.add(img);
			}
			if (text != null) {
				Bimp.content = text;
			}
		}

		// init() ends by calling loading(), which reads Bimp.content, so the shared text must be
		// stored above first; initEmoji() sets emojiContainer, which hideSoftInput needs when a
		// button is clicked.
		init();
		initEmoji();
		noteAction = new NoteAction(this);

		// The saved text replaces Bimp.content after init() has already shown the old value; it
		// reaches the field when onResume calls loading() again.
		if (savedInstanceState != null) {
			Bimp.content = savedInstanceState
					.getCharSequence("notecontent", "");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onBackPressed() {
		// While the popup window is showing, back is consumed here and does nothing.
		if (wind == null || !wind.isShowing()) {
			if (fromshare) {
				clear();
			}
			super.onBackPressed();
		}

	}

    /**
     * Empties the shared images and text so the next opening of the screen starts blank.
     */
    private void clear(){
        Bimp.images.clear();
        Bimp.content = "";
    	noteContent.setText("");
    }

	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("ok", true);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Wires the top bar, the 180-character limit on the text field and the slot sizes, then starts
	 * loading().
	 */
	public void init() {

		topBarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topBarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromshare) {
					clear();
				}
				hideSoftInput();
				finish();
			}
		});

		topBarRight = (Button) findViewById(R.id.top_bar_right);
		topBarRight.setText(getResources().getString(R.string.post));
		topBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is checked first, then images, so an empty note reports the missing text
				// even when there are no images either.
				if (isEmpty()) {
					if (notice == null)
						notice = new NoticeDialog(PublishedActivity.this);
					notice.setTitle(R.string.notice);
					notice.setMessage(R.string.invitation_say_something);
					notice.show();
				} else if (Bimp.images.size() <= 0) {
					if (notice == null)
						notice = new NoticeDialog(PublishedActivity.this);
					notice.setTitle(R.string.notice);
					notice.setMessage(R.string.invitation_no_photo);
					notice.show();
				} else {
					Invitation invitation = new Invitation(noteContent
							.getText().toString(), Bimp.images);
					Intent intent = new Intent(PublishedActivity.this,
							NoteReleaseService.class);
					intent.putExtra("invitation", invitation);
					startService(intent);
                    // The shared state is emptied once the service has been started, so returning
                    // to this screen shows a fresh note.
                    clear();
					finish();
				}

			}
		});
		topBarRight.setClickable(false);// 图片压缩完成前不可点击（须在 setOnClickListener 之后，它会设为可点击）

		topBarTitle = (TextView) this.findViewById(R.id.top_bar_text);
		topBarTitle.setText(getResources().getString(
				R.string.invitation_publish_title));

		noteContent = (EditText) this.findViewById(R.id.note_content);
		noteContent.addTextChangedListener(new TextWatcher() {
			// Where afterTextChanged starts cutting, set on each change by onTextChanged.
			int charOverStart = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When an edit takes the text past 180 characters, the start of its overflow (the
				// end of what it inserted) is remembered so afterTextChanged cuts only that.
				if (s.length() > 180) {
					// Example: 178 characters, 5 pasted at start 10 gives length 183, so
					// charOverStart = 10 + 5 - 3 = 12; afterTextChanged deletes 12..15, keeping
					// the first 2 pasted characters.
					charOverStart = start + count - (s.length() - 180);
				} else {
					charOverStart = 0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Deleting inside afterTextChanged fires the watcher again. The second pass is
				// 180 long, so the watcher does not loop.
				if (s.length() > 180) {
					s.delete(charOverStart, charOverStart + s.length() - 180);
				}

				// Keeps the caret position after every edit in the field index.
				index = noteContent.getSelectionStart();

				// 检查链接
				checkLink(s.toString());
			}
		});

		image1 = (MyImageView) this.findViewById(R.id.image1);
		image2 = (MyImageView) this.findViewById(R.id.image2);
		image3 = (MyImageView) this.findViewById(R.id.image3);
		image4 = (MyImageView) this.findViewById(R.id.image4);
		image5 = (MyImageView) this.findViewById(R.id.image5);
		image6 = (MyImageView) this.findViewById(R.id.image6);
		image7 = (MyImageView) this.findViewById(R.id.image7);
		image8 = (MyImageView) this.findViewById(R.id.image8);

		int w = getResources().getDisplayMetrics().widthPixels;
		int dp_3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				3, getResources().getDisplayMetrics());
		int dp_10 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		// Slot height is a quarter of the width left after three 3dp gaps and 10dp; at 1080 px and
		// density 3 that is (1080 - 27 - 30) / 4 = 255 px.
		int width = (w - dp_3 * 3 - dp_10) / 4;

		LinearLayout.LayoutParams lp_image1 = (LinearLayout.LayoutParams) image1.getLayoutParams();
		lp_image1.height = width;
		image1.setLayoutParams(lp_image1);

		LinearLayout.LayoutParams lp_image2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
		lp_image2.height = width;
		image2.setLayoutParams(lp_image2);

		LinearLayout.LayoutParams lp_image3 = (LinearLayout.LayoutParams) image3.getLayoutParams();
		lp_image3.height = width;
		image3.setLayoutParams(lp_image3);

		LinearLayout.LayoutParams lp_image4 = (LinearLayout.LayoutParams) image4.getLayoutParams();
		lp_image4.height = width;
		image4.setLayoutParams(lp_image4);

		LinearLayout.LayoutParams lp_image5 = (LinearLayout.LayoutParams) image5.getLayoutParams();
		lp_image5.height = width;
		image5.setLayoutParams(lp_image5);

		LinearLayout.LayoutParams lp_image6 = (LinearLayout.LayoutParams) image6.getLayoutParams();
		lp_image6.height = width;
		image6.setLayoutParams(lp_image6);

		LinearLayout.LayoutParams lp_image7 = (LinearLayout.LayoutParams) image7.getLayoutParams();
		lp_image7.height = width;
		image7.setLayoutParams(lp_image7);

		LinearLayout.LayoutParams lp_image8 = (LinearLayout.LayoutParams) image8.getLayoutParams();
		lp_image8.height = width;
		image8.setLayoutParams(lp_image8);

		// Clicks on a slot go through onClick to click(index); touches go to onTouch, which hides
		// the emoji panel.
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		image5.setOnClickListener(this);
		image6.setOnClickListener(this);

		image1.setOnTouchListener(this);
		image2.setOnTouchListener(this);
		image3.setOnTouchListener(this);
		image4.setOnTouchListener(this);
		image5.setOnTouchListener(this);
		image6.setOnTouchListener(this);
		adapter = new GridAdapter();
		loading();
	}

	/**
	 * Last text sent to checkLink; an unchanged text is not scanned again.
	 */
	String input = "";

	/**
	 * Scans the text for URLs with StringUtil.findUrl on a background thread, then colours each
	 * found URL blue and the rest black on the main thread.
	 */
	private void checkLink(String inputLink) {
		if (inputLink != null && !inputLink.equals("")
				&& !input.equals(inputLink)) {
			input = inputLink;

			new AsyncTask<String, Void, ArrayList<String>>() {

				@Override
				protected ArrayList<String> doInBackground(String... params) {
					return StringUtil.findUrl(params[0]);
				}

				@Override
				protected void onPostExecute(ArrayList<String> result) {
					try {
						if (result != null && result.size() > 0) {
							String oris = noteContent.getText().toString();
							for (int i = 0; i < result.size(); i++) {
								// Positions are looked up in the text as it is now, which may
								// differ from the scanned text; a URL no longer present gives -1,
								// and the resulting failure is caught below.
								int index = oris.indexOf(result.get(i));
								// 超出当前文本长度，不处理
								if (result.get(i).length() + index > noteContent
										.getText().length()) {
									// Stops colouring at the first URL that would run past the end
									// of the text; later URLs keep their old spans.
									return;
								}
								// 标蓝链接
								noteContent.getText().setSpan(
										new ForegroundColorSpan(0xff0000ff),
										index, result.get(i).length() + index,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								// 标黑后续文本
								if (i == result.size() - 1) {
									// Only the text after the last URL is turned black; text
									// between URLs keeps whatever span it had.
									noteContent.getText().setSpan(
											new ForegroundColorSpan(0xff000000),
											result.get(i).length() + index,
											noteContent.getText().length(),
											Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								}
							}
						} else {
							// No URL found: the whole text is reset to black.
							noteContent
									.getText()
									.setSpan(
											new ForegroundColorSpan(0xff000000),
											0,
											noteContent.getText().length(),
											Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.execute(inputLink);
		}
	}

	// 输入框是否为空
	private boolean isEmpty() {
		// Only a text of length zero counts as empty; spaces alone pass.
		return TextUtils.isEmpty(noteContent.getText().toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera", image);

		// The text, shared or not, is kept with the user's edits: onResume sets the field from
		// Bimp.content, and a recreated screen from "notecontent".
		Bimp.content = noteContent.getText();
		// Puts the same text into the bundle, so a recreated screen gets it back in onCreate.
		outState.putCharSequence("notecontent", Bimp.content);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A recreated screen gets the pending camera Image back here, before onActivityResult uses
		// it.
		image = savedInstanceState.getParcelable("camera");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the current text in the shared state for the next instance of the screen.
		Bimp.content = noteContent.getText();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, e.g. from the album or pager, so newly added images
		// are compressed and drawn.
		loading();
	}

	/**
	 * Setting the text fires the TextWatcher, which in turn runs checkLink on the restored text.
	 */
	public void loading() {
		if (noteContent != null) {
			noteContent
					.setText(Bimp.content == null ? "" : SmileUtils
									.getSmiledText(PublishedActivity.this, Bimp.content));
		}

		new AsyncTask<Context, Void, Void>() {

			@Override
			protected Void doInBackground(Context... params) {
				try {
					// A failure in compressImage is only printed; onPostExecute still redraws the
					// slots and enables the post button.
					Bimp.compressImage(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				topBarRight.setClickable(true);
			}
		}.execute(this);

	}

	// 拍照
	public void openCamera() {
		// The camera writes the photo to the file given as EXTRA_OUTPUT, so its path is kept in
		// image for onActivityResult.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = FileUtils.getOutputMediaFile(this);
		image = new Image(file);
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Results beyond six images are dropped.
			if (Bimp.images.size() < 6 && resultCode == RESULT_OK) {
				BufferedInputStream bis = null;
				FileOutputStream out = null;
				Bitmap oriBmp = null;
				Bitmap bmp = null;
				try {
					int degree = 0;
					ExifInterface exif = new ExifInterface(image.data);
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					// Orientation values other than the three rotations leave degree at 0, so the
					// file is only measured.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
					// A rotated photo is decoded, turned by the EXIF angle, and written back over
					// the same file as JPEG at quality 90, so the pixels carry the orientation.
					// The width and height recorded are those of the turned picture.
					if (degree != 0) {
						bis = new BufferedInputStream(new FileInputStream(
								image.data));
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// A full decode is needed here because the pixels themselves are rotated
						// and rewritten.
						opts.inJustDecodeBounds = false;
						oriBmp = BitmapFactory.decodeStream(bis, null, opts);

						// Example: a 4000x3000 file tagged ROTATE_90 is recorded as width 3000,
						// height 4000; ROTATE_180 keeps 4000x3000.
						image.width = degree == 180 ? opts.outWidth : opts.outHeight;
						image.height = degree == 180 ? opts.outHeight : opts.outWidth;

						Matrix m = new Matrix();
						m.postRotate(degree);
						bmp = Bitmap.createBitmap(oriBmp, 0, 0,
								oriBmp.getWidth(), oriBmp.getHeight(), m, true);
						out = new FileOutputStream(new File(image.data));
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
					} else {
						bis = new BufferedInputStream(new FileInputStream(
								image.data));
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Bounds-only decode: fills outWidth and outHeight without allocating
						// pixels.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(bis, null, opts);
						image.width = opts.outWidth;
						image.height = opts.outHeight;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try{
						if (bis != null) {
							bis.close();
						}
						if (out != null) {
							out.close();
						}
						if (oriBmp != null && !oriBmp.isRecycled()) {
							oriBmp.recycle();
						}
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				// The image is added after the finally block, even when reading or rotating it
				// threw.
				Bimp.images.add(image);
			}
			break;
		}
	}

	/**
	 * Maps Bimp.images onto the six slot views; notifyDataSetChanged redraws all six.
	 */
	public class GridAdapter {
		public void notifyDataSetChanged() {
			for (int i = 0; i < 6; i++) {
				setView(i);
			}
		}

		public void setView(int position) {
			// Example with 2 images: slots 0 and 1 show images, slot 2 shows the add icon, slots 3
			// to 5 are blank and disabled; with 6 images every slot shows an image and no add slot
			// remains.
			if (position > Bimp.images.size()) {
				getImageView(position).setImageDrawable(null);
				getImageView(position).setEnabled(false);
				getImageView(position).setGif(false);
			} else if (position == Bimp.images.size()) {
				getImageView(position).setImageResource(
						R.drawable.invitation_icon_addpic_unfocused);
				getImageView(position).setGif(false);
				getImageView(position).setEnabled(true);
			} else {
				getImageView(position).setEnabled(true);
				try {
					String type = Bimp.images.get(position).mimeType();
					if (type != null && type.equalsIgnoreCase("gif")) {
						getImageView(position).setGif(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The slot is drawn from the image's extra path through Glide.
				showImage(Bimp.images.get(position).extra,
						getImageView(position));
			}
		}

		/**
		 * Positions 0 to 5 map to image1 to image6; any other position gives null.
		 */
		private MyImageView getImageView(int position) {
			switch (position) {
			case 0:
				return image1;
			case 1:
				return image2;
			case 2:
				return image3;
			case 3:
				return image4;
			case 4:
				return image5;
			case 5:
				return image6;

			}
			return null;
		}
	}

	private void showImage(String path, ImageView imageView) {
		imageLoader.load(path).into(imageView);
	}

	private void popWindow(final String imagePath) {
		if (view == null) {
			view = LayoutInflater.from(PublishedActivity.this).inflate(
					R.layout.invitation_show_img, null);
		}

		if (wind == null) {
			wind = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		final ImageView img = (ImageView) view.findViewById(R.id.invitation_img);
		if (mAttacher == null) {
			mAttacher = new PhotoViewAttacher(img);
		}

		imageLoader.load(imagePath).into(new ImageViewTarget<GlideDrawable>(img) {

			@Override
			protected void setResource(GlideDrawable glideDrawable) {
				img.setImageDrawable(glideDrawable);
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		});

		Button confirm = (Button) view.findViewById(R.id.invitation_yes);
		ori = (CheckBox) view.findViewById(R.id.invitation_ori_img);
		ori.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublishedActivity.this.ori.setChecked(true);
				wind.dismiss();
			}
		});
		wind.showAtLocation(topBarLeft, Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Touching any slot hides the emoji panel; returning false lets the click still happen.
		switch (v.getId()) {
		case R.id.image1:
			hideEmoji();
			break;
		case R.id.image2:
			hideEmoji();
			break;
		case R.id.image3:
			hideEmoji();
			break;
		case R.id.image4:
			hideEmoji();
			break;
		case R.id.image5:
			hideEmoji();
			break;
		case R.id.image6:
			hideEmoji();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_emoji:
			// The flag is set before the keyboard is hidden, so the global layout listener shows
			// the emoji panel once the keyboard is gone.
			isShowEmoji = true;
			hideSoftInput();
			break;
		case R.id.iv_keyboard:
			isShowEmoji = false;
			showSoftInput();
			emojiMode.setVisibility(View.VISIBLE);
			keyboardMode.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.GONE);
			break;
		case R.id.image1:
			click(0);
			break;
		case R.id.image2:
			click(1);
			break;
		case R.id.image3:
			click(2);
			break;
		case R.id.image4:
			click(3);
			break;
		case R.id.image5:
			click(4);
			break;
		case R.id.image6:
			click(5);
			break;
		}
	}

	/**
	 * index == size opens the add dialog, index < size opens the pager at that image, and a larger
	 * index (a blank slot) does nothing.
	 */
	private void click(int index) {

		hideEmoji();

		if (index <= Bimp.images.size()) {
			if (index == Bimp.images.size()) {
				hideSoftInput();
				if (popupDialog == null) {
					popupDialog = new PopupDialog(this);
					// The ids 1, 2 and 3 are the positions handled by the listener's switch below.
					popupDialog.add(1, R.string.take_photo,
							R.drawable.rectangle_button_selector);
					popupDialog.add(2, R.string.invitation_from_photo,
							R.drawable.rectangle_button_selector);
					popupDialog.add(3, R.string.cancel,
							R.drawable.rectangle_button_selector);
					popupDialog
							.setOnClickListener(new PopupDialog.OnClickListener() {

								@Override
								public void onClick(int position) {
									switch (position) {
									case 1:
										openCamera();
										popupDialog.dismiss();
										break;
									case 2:
										// The album screen is started without a result; onResume
										// reloads Bimp.images when it returns.
										Intent intent = new Intent(
												PublishedActivity.this,
												PhotoAlbumActivity.class);
										startActivity(intent);
										popupDialog.dismiss();
										break;
									case 3:
										popupDialog.dismiss();
										break;
									}
								}
							});
				}
				popupDialog.show();
			} else {
				Intent intent = new Intent(this, ImagePagerActivity.class);
				// The whole image list and the tapped index go to the pager.
				intent.putExtra("image_urls", Bimp.images);
				intent.putExtra("image_index", index);
				startActivity(intent);
			}
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to the window supplies a token for hiding the keyboard.
		imm.hideSoftInputFromWindow(emojiContainer.getWindowToken(), 0);
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(noteContent, InputMethodManager.SHOW_FORCED);
	}

	private void hideEmoji() {
		isShowEmoji = false;
		emojiWrapper.setVisibility(View.GONE);
	}

	View rootView;
	private View imageArea;
	View emojiWrapper;
	private ImageButton emojiMode;
	private ImageButton keyboardMode;
	private LinearLayout emojiContainer;
	private ViewPager expressionViewpager;
	private List<String> reslist;
	private boolean isShowEmoji = false;
	/**
	 * Caret position after the last edit, set in afterTextChanged.
	 */
	int index = 0;

	public int getInternalDimensionSize(String key) {
		int result = 0;
		int resourceId = getResources().getIdentifier(key, "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Finds the emoji views, hides the panel on touches in the image area, switches panel and
	 * keyboard buttons on every layout pass, and builds two pages of emoji grids.
	 */
	private void initEmoji() {
		rootView = findViewById(R.id.publish_rootview);
		imageArea = findViewById(R.id.image_area);
		emojiWrapper = findViewById(R.id.emoji_wrapper);
		emojiMode = (ImageButton) findViewById(R.id.iv_emoji);
		keyboardMode = (ImageButton) findViewById(R.id.iv_keyboard);
		emojiContainer = (LinearLayout) findViewById(R.id.emoji_container);
		expressionViewpager = (ViewPager) findViewById(R.id.emoji_pager);

		imageArea.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard button is visible only while the emoji panel is open, so only then
				// is the panel hidden.
				if (keyboardMode.getVisibility() == View.VISIBLE) {
					hideEmoji();
				}
				return false;
			}
		});

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						int rootHeight = rootView.getRootView().getHeight();
						int viewHeight = rootView.getHeight();
						// 高度差超过250像素视为软键盘已弹出
						if (rootHeight - viewHeight > 250) {
							// Keyboard open: the wrapper shows the emoji button, and the panel
							// itself stays hidden.
							emojiWrapper.setVisibility(View.VISIBLE);
							emojiMode.setVisibility(View.VISIBLE);
							keyboardMode.setVisibility(View.GONE);
							emojiContainer.setVisibility(View.GONE);
						} else {
							// Keyboard closed: the panel stays only if the emoji button asked for
							// it; otherwise the whole wrapper is hidden.
							if (isShowEmoji) {
								emojiWrapper.setVisibility(View.VISIBLE);
								emojiMode.setVisibility(View.GONE);
								keyboardMode.setVisibility(View.VISIBLE);
								emojiContainer.setVisibility(View.VISIBLE);
							} else {
								emojiWrapper.setVisibility(View.GONE);
							}

						}
					}
				});

		keyboardMode.setOnClickListener(this);
		emojiMode.setOnClickListener(this);

		// Names ee_1 to ee_35; the first page gets 20 of them and the second the remaining 15.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this,
				R.layout.invitation_expression_gridview, null);
		// Each page is its own inflated grid with a delete key appended after its emoji names.
		NoScrollGridView gv = (NoScrollGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			// Example: page 1 holds ee_1 to ee_20 plus the delete key, page 2 ee_21 to ee_35 plus
			// the delete key.
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// 表情面板可见时，才可输入表情
					if (keyboardMode.getVisibility() == View.VISIBLE) {

						// The reference comparison holds because the delete item is the same
						// string literal added in list.add, and literals are interned.
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Class<?> clz = Class
									.forName("com.zaltarex.invitation.SmileUtils");
							// The emoji name is the name of a public static field of SmileUtils;
							// its value is passed to inputSmiledText and inserted at the caret.
							Field field = clz.getField(filename);
							noteContent
									.getText()
									.insert(noteContent.getSelectionStart(),
											SmileUtils
													.inputSmiledText(
															PublishedActivity.this,
															(String) field
																	.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(noteContent.getText())) {

								int selectionStart = noteContent
										.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = noteContent.getText()
											.toString();
									String tempStr = body.substring(0,
											selectionStart);
									// Example: for text "ab[x]" with the caret at 5, the prefix
									// ends with "]" and its last "[" is at 2; if
									// SmileUtils.containsKey("[x]") the whole 2..5 is removed,
									// otherwise just one character.
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									boolean isEmojiEnd = tempStr.endsWith("]");
									if (isEmojiEnd && i != -1) {
										CharSequence cs = tempStr.substring(i,
												selectionStart);
										if (SmileUtils.containsKey(cs
												.toString()))
											noteContent.getEditableText()
													.delete(i, selectionStart);
										else
											noteContent.getEditableText()
													.delete(selectionStart - 1,
															selectionStart);
									} else {
										noteContent.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	/**
	 * Pages are the prebuilt grid views; instantiateItem adds the view for a position, and the
	 * view itself is the key, hence the identity check.
	 */
	private static class ExpressionPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ExpressionPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	/**
	 * getView is overridden and builds plain ImageViews, so the resource id passed to the
	 * constructor is not inflated for items.
	 */
	private static class ExpressionAdapter extends ArrayAdapter<String> {

		public ExpressionAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		private float dp2px(Context context, int dp) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					context.getResources().getDisplayMetrics());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Size, padding and scale are set only on new views; a recycled view keeps them and
			// only its image changes.
			if (convertView == null) {
				convertView = new ImageView(getContext());
				int dp_40 = (int) dp2px(parent.getContext(), 40);
				// 设置网格布局
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dp_40, dp_40);
				convertView.setLayoutParams(lp);
				int dp_8 = (int) dp2px(parent.getContext(), 8);
				convertView.setPadding(dp_8, dp_8, dp_8, dp_8);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				convertView.setBackgroundResource(0);
			}

			String filename = getItem(position);
			// The item name, the delete key included, is resolved to a drawable of the same name
			// in this package.
			int resId = this.getContext()
					.getResources()
					.getIdentifier(filename, "drawable",
							getContext().getPackageName());
			((ImageView) convertView).setImageResource(resId);

			return convertView;
		}

	}

	/**
	 * Builds getSum names in order; for getSum 3 the list is ee_1, ee_2, ee_3.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

}
