/*
 * Home screen showing the body data of the selected person, who is either the logged-in user or
 * one of their related people. A pager of round head views holds one page per person. Selecting a
 * page makes that person the app-wide current user and refreshes the weight and height texts and
 * the BMI, height, weight and prediction items from that person. On start, the login user becomes
 * page 0. Relations stored locally are then appended, and a server list is reconciled with the
 * local database to add or remove pages. New weight and height values arrive through pickers or
 * the onWeight/onHeight callbacks; each one is saved, uploaded and re-rendered. Shaking the device
 * starts a scan. While no scan runs, a repeating timer plays a small jump animation on the current
 * head.
 */
package com.zaltarex.growup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.db.sqlite.Selector;
import com.squareup.seismic.ShakeDetector;
import com.zaltarex.growup.action.UserAction;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.Bmi;
import com.zaltarex.growup.bean.HealthRecord;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.bean.UserRelation;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.dialog.HeightPicker;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.dialog.WeightPicker;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.BmiUtil;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.util.PreferencesUtils;
import com.zaltarex.growup.util.Share;
import com.zaltarex.growup.view.CirclePageIndicator;
import com.zaltarex.growup.view.CircleUserHead;
import com.zaltarex.growup.view.ItemView;
import com.zaltarex.growup.viewpagertransformer.ZoomOutSlideTransformer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for its own clicks, the scan module, the shake detector and both pickers,
 * so every callback below runs on this one instance and shares its fields.
 */
public class Fragment1 extends BaseFragment implements View.OnClickListener, BlueToothModule.OnScanListener, ShakeDetector.Listener, WeightPicker.OnWeightPickListener, 
	HeightPicker.OnHeightPickListener{
	View rootView;
	ImageButton topbarLeft;
	ImageButton topbarRight;
	TextView topbarText;

	View weightWrapper;
	TextView weightText;
	View heightWrapper;
	TextView heightText;
	/**
	 * Its layout params are replaced in createItem on some screen sizes.
	 */
	View hw_wrapper;

	ImageView itemBackgroundBehind;
	ImageView itemBackgroundFront;
	ScrollView itemScroll;
	LinearLayout itemWrapper;
	ItemView itemBmi;
	ItemView itemHeight;
	ItemView itemWeight;
	ItemView itemPrediction;
	ItemView itemSuggest;

	ViewPager headPager;
	CirclePageIndicator circlepageindicator;

	WeightPicker weightPicker;
	HeightPicker heightPicker;

	ViewPager.PageTransformer pageTransformer;
	HeadPagerAdapter headPagerAdapter;
	/**
	 * Created in onCreate with this fragment as its listener, and released in onDestroy.
	 */
	BlueToothModule bluetoothProxy;  
	RequestManager imageLoader;
	/**
	 * Head of the selected page. It is set only in setupPage and is null until the first page is
	 * set up, which is why onResume and playJumpAnimation check it.
	 */
	CircleUserHead currentHead;
	/**
	 * Created lazily by whichever formatting method runs first. Each user sets at most one
	 * fraction digit again before formatting.
	 */
	NumberFormat numberFormat;
	NumberFormat precentFormat;
	/**
	 * Read from preferences with a default of true, so the tutorial shows until some other code
	 * stores false.
	 */
	boolean showTutorial;//显示教程

	private SensorManager sensorManager;
	private ShakeDetector shakeDetector;
	private Vibrator vibrator; 

	/**
	 * At most one timer is live, because startShake cancels the previous one before creating the
	 * next.
	 */
	CountDownTimer shakeTimer;//摇一摇超时计时器
	
	/**
	 * Loaded once and shared by the weight and height wrappers.
	 */
	Animation textAnim;
	/**
	 * Created lazily by checkLogin or loadUser, whichever needs it first.
	 */
	UserAction action;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Glide.with(fragment) ties image requests to this fragment's lifecycle.
		imageLoader = Glide.with(this);
		bluetoothProxy = new BlueToothModule(getActivity(), this);
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE); 
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Detected shakes arrive in hearShake. Detection is started in onResume and stopped in
		// onStop.
		shakeDetector = new ShakeDetector(this);

		// Looks up the platform's overscroll drawables by name. An id of 0 means the name was not
		// found, and that drawable is then skipped. Any exception during the lookup is only
		// printed, so onCreate continues.
		try {
			int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");  
            if (glowDrawableId != 0) {  
                Drawable androidGlow = getResources().getDrawable(glowDrawableId);  
                androidGlow.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.MULTIPLY);  
            }  
            int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");  
            if (edgeDrawableId != 0) {  
                Drawable androidEdge = getResources().getDrawable(edgeDrawableId);  
                androidEdge.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.MULTIPLY);  
            }  
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showTutorial = PreferencesUtils.getBoolean(getActivity(), "showTutorial" , true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The idle jump timer restarts only when a head exists and is not scanning, so the hint
		// does not play during a scan.
		shakeDetector.start(sensorManager);
		if(currentHead != null && !currentHead.isScaning())
			startShake();
	}


	@Override
	public void onStop() {
		super.onStop();
		shakeDetector.stop();
		// Also stops the idle jump timer, so it does not keep firing while the fragment is
		// stopped.
		cancelShake();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listens for the three actions from getFilter. This registration is paired with the
		// unregister call in onDestroy.
		getActivity().registerReceiver(updateReceiver, getFilter());  
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		bluetoothProxy.onDestroy();
		getActivity().unregisterReceiver(updateReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation. It must be detached from its old
		// parent, when it still has one, before being returned, because a view that still has a
		// parent cannot be added again.
		if (rootView == null) { 
			rootView = inflater.inflate(R.layout.fragment_layout1, container, false);

		} else if (rootView.getParent() != null) {  
			((ViewGroup) rootView.getParent()).removeView(rootView);  
		}
		return rootView;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);  
		// init must run first, since it binds the views and adapter that checkLogin and the page
		// setup use.
		init(view);
		System.out.println("showTutorial 1== " + showTutorial);
		if (showTutorial) {
			System.out.println("showTutorial 2== " + showTutorial);
			TutorialDialogFragment dialog = new TutorialDialogFragment();
			dialog.show(getFragmentManager(), "tutorial");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2781 is the request code used in onClick when opening AddChild. The new relation comes
		// back as the "userRelation" parcelable.
		if(requestCode == 2781 &&  data != null && data.getExtras() != null){
			UserRelation ur = data.getExtras().getParcelable("userRelation");
			headPagerAdapter.addUser(ur);
			// The transformer is removed around the jump so that the switch to the new last page
			// is not animated. It is put back straight after.
			headPager.setPageTransformer(true, null);//禁用动画效果
			headPager.setCurrentItem(headPagerAdapter.getCount() - 1, false);
			headPager.setPageTransformer(true, pageTransformer);
		}
	}

	
	private void init(View view){
		topbarLeft = (ImageButton)view.findViewById(R.id.top_bar_lefe);
		topbarRight = (ImageButton)view.findViewById(R.id.top_bar_right);
		topbarText = (TextView)view.findViewById(R.id.top_bar_text);
		
		topbarLeft.setOnClickListener(this);
		topbarRight.setOnClickListener(this);
		
		weightWrapper = view.findViewById(R.id.myweight_wrapper);
		weightText = (TextView)view.findViewById(R.id.myweight);
		heightWrapper = view.findViewById(R.id.myheight_wrapper);
		heightText = (TextView)view.findViewById(R.id.myheight);
		hw_wrapper = view.findViewById(R.id.hw_wrapper);
		weightWrapper.setOnClickListener(this);
		heightWrapper.setOnClickListener(this);
		
		itemBackgroundBehind = (ImageView)view.findViewById(R.id.item_background_behind);
		 itemBackgroundFront = (ImageView)view.findViewById(R.id.item_background_front);
		 itemWrapper = (LinearLayout)view.findViewById(R.id.item_wrapper);
		 itemScroll = (ScrollView)view.findViewById(R.id.scrollview);
		 itemBmi = (ItemView)view.findViewById(R.id.item_1);
		 itemHeight = (ItemView)view.findViewById(R.id.item_2);
		 itemWeight = (ItemView)view.findViewById(R.id.item_3);
		 itemPrediction = (ItemView)view.findViewById(R.id.item_4);
		 itemSuggest = (ItemView)view.findViewById(R.id.item_5);
		 itemBmi.setOnClickListener(this);
		 itemHeight.setOnClickListener(this);
		 itemWeight.setOnClickListener(this);
		 itemPrediction.setOnClickListener(this);
		 itemSuggest.setOnClickListener(this);

		circlepageindicator = (CirclePageIndicator)view.findViewById(R.id.circlepageindicator);
		
		headPager = (ViewPager)view.findViewById(R.id.head_pager);
		// ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
		headPager.setOffscreenPageLimit(0);
		// Besides the pages, the transformer receives both backgrounds, the item list and the
		// scroll view.
		pageTransformer = new ZoomOutSlideTransformer(itemBackgroundBehind, itemWrapper, itemBackgroundFront, itemScroll);
		headPager.setPageTransformer(true, pageTransformer);
		headPagerAdapter = new HeadPagerAdapter();
		headPager.setAdapter(headPagerAdapter);
		
		// Stays hidden while only the login user's page exists. Only the UserRelation overloads of
		// addUser and the remove methods change it.
		circlepageindicator.setVisibility(View.INVISIBLE);
		circlepageindicator.setViewPager(headPager);
		// The adapter hears page changes through the indicator, which is how onPageSelected
		// reaches setupPage.
		circlepageindicator.setOnPageChangeListener(headPagerAdapter);
		// Runs last because it fills the adapter and the views bound above.
		checkLogin();
	}

	@Override
	public void onClick(View v) {
		// The picker dialogs are built on first use and then reused. Each one is preset with the
		// current user's value before it is shown.
		switch(v.getId()){
		case R.id.top_bar_lefe:
			Intent toadd=new Intent(getActivity(), AddChild.class);
			startActivityForResult(toadd ,2781);
			break;
		case R.id.top_bar_right:
			Share.onekeyshare(getActivity(), null, false, null, null,null, null,null,true);
			break;
		case R.id.myheight_wrapper:
			if(heightPicker == null){
				heightPicker = new HeightPicker(getActivity());
				heightPicker.setCanceledOnTouchOutside(true);
				heightPicker.setOnPickListener(this);
			}
			heightPicker.setValue(GApplication.getCurrentUser().height);
			heightPicker.show();
			break;
		case R.id.myweight_wrapper:
			if(weightPicker == null){
				weightPicker = new WeightPicker(getActivity());
				weightPicker.setCanceledOnTouchOutside(true);
				weightPicker.setOnPickListener(this);
			}
			weightPicker.setValue(GApplication.getCurrentUser().weight);
			weightPicker.show();
			break;
		case R.id.item_1://BMI
			Intent intent = new Intent(getActivity(), HealthInstructionActivity.class);
			intent.putExtra("type", "bmi");
			startActivity(intent);
			break;
		case R.id.item_2://身高
			Intent intent2 = new Intent(getActivity(), HealthInstructionActivity.class);
			intent2.putExtra("type", "height");
			startActivity(intent2);
			break;
		case R.id.item_3://体重
			Intent intent3 = new Intent(getActivity(), HealthInstructionActivity.class);
			intent3.putExtra("type", "weight");
			startActivity(intent3);
			break;
		case R.id.item_4://身高预测
			Intent intent4 = new Intent(getActivity(), HeightForecastActivity.class);
			startActivity(intent4);
			break;
		case R.id.item_5://建议
			Intent intent5 = new Intent(getActivity(), SuggestActivity.class);
			// The user extra is added only when a current user exists, so SuggestActivity can
			// start without one.
			if(GApplication.getCurrentUser() != null)
				intent5.putExtra("user", GApplication.getCurrentUser());
			startActivity(intent5);
			break;
		}
	}

	/**
	 * The pager is filled from the login user first, whatever the login state, so the screen shows
	 * data at once. A silent login follows only when the stored login user is not marked as logged
	 * in. On success (code 0 with a result) the relations are synced again through loadUser. Code
	 * 1008 is handed to MainActivity.passwordError, and other codes are ignored.
	 */
	private void checkLogin(){
		initPagerData();

		if (GApplication.getLoginUser() != null && GApplication.getLoginUser().isLogin) {// 已经登陆了
			return;
		} 

		if(action == null)
			action = new UserAction(getActivity());

		action.login(false, GApplication.getLoginUser(), new Request.ResultListener<User>() {

			@Override
			public void onResult(ProgressDialog dialog, int errorCode, User result, Object extra) {

				if (errorCode == 0 && result != null) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					loadUser();
				}else if(errorCode == 1008){
					((MainActivity)getActivity()).passwordError();
				}
			}
		});
	}
	
	/**
	 * Rebuilds the pager from scratch, with the login user as page 0. setupPage gets stopScan
	 * false because createItem has just started a scan for that user's head, and it must keep
	 * running.
	 */
	private void initPagerData(){
		headPagerAdapter.clear();
		headPagerAdapter.addUser(GApplication.getLoginUser());
		headPagerAdapter.setupPage(0, false);
		initUIData(GApplication.getLoginUser());
		// Reads on a background thread the relations saved locally for the login user, then
		// appends them on the UI thread. A failed query is printed and yields null, which adds
		// nothing.
		new AsyncTask<Void, Void, List<UserRelation>>(){

			@Override
			protected List<UserRelation> doInBackground(Void... params) {
				List<UserRelation> userRelationList = null;
				try {
					Selector selector = Selector.from(UserRelation.class).where("userId", "=", GApplication.getLoginUser().userId);
					userRelationList = DatabaseHelper.getDbUtils().findAll(selector);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return userRelationList;
			}

			@Override
			protected void onPostExecute(List<UserRelation> result) {
				super.onPostExecute(result);
				if(result != null && result.size() > 0)
					headPagerAdapter.addUser(result);
			}
		}.execute();
		// Starts the server sync right away, without waiting for the local read above.
		loadUser();
	}
	
	/**
	 * Does nothing for a null user. The head is turned only when weight and height are both
	 * non-zero and a current head exists.
	 */
	private void initUIData(AbstractUser user){
		if(user != null){

			// 格式化数字
			if(numberFormat == null)
				numberFormat = DecimalFormat.getIntegerInstance();
			// The integer instance otherwise allows no fraction digits. With one allowed, 12.34
			// shows as "12.3" and 32.0 as "32". The output follows the device locale, for example
			// grouping 1234.5 as "1,234.5". The pickers in onClick start from the current user's
			// values, not from these texts.
			numberFormat.setMaximumFractionDigits(1);

			topbarText.setText(getString(R.string.home_title, user.name));
			weightText.setText(numberFormat.format(user.weight));
			heightText.setText(numberFormat.format(user.height));

			setBmiItem(user);
			setHeightItem(user);
			setWeightItem(user);
			heightPrediction(user);
			setSuggestItem(user);
			if(user.weight != 0 && user.height != 0 && currentHead != null){
				turn(currentHead, user);
			}

			// yearAge is compared strictly, so a user aged exactly 18 still sees the prediction
			// and suggestion items.
			if(user.yearAge() > 18){
				itemPrediction.setVisibility(View.GONE);
				itemSuggest.setVisibility(View.GONE);
			}else{
				itemPrediction.setVisibility(View.VISIBLE);
				itemSuggest.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Computes the BMI with Bmi.getBmi from the user's weight and height and passes it to the
	 * head's turn method.
	 */
	public void turn(CircleUserHead head, AbstractUser user){
		float BMI = Bmi.getBmi(user.weight, user.height);
		head.turn(BMI);
	}

	/**
	 * imageName must not be null. The tag is set only once the bitmap arrives, so a later call
	 * with the same name skips the download once a drawable is present.
	 */
	public void showImage(final String imageName, final CircleUserHead head){
		if(!imageName.equals(head.getTag()) || head.getHeadDrawable() == null)
			imageLoader.load("http://images.example/growth/FileCenter!showImage2.zk?type=nml&name=" + imageName)
			.asBitmap()
			.into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					head.setTag(imageName);
					head.setHeadBitmap(bitmap);
				}
			});
	}

	/**
	 * Month ages above 227 are looked up as 228. The first standard row for that age and the
	 * user's sex supplies the thresholds.
	 */
	private void setBmiItem(AbstractUser user){
		if(user != null){
			try {

				if(numberFormat == null)
					numberFormat = DecimalFormat.getIntegerInstance();
				numberFormat.setMaximumFractionDigits(1);
				//显示bmi相关数据
				Bmi bmiStandard = null;
				int age = user.monthAge();
				if(age > 227)
					age = 228;
				Selector selector = Selector.from(Bmi.class).where("age", "=", age).and("sex", "=", user.sex);
				List<Bmi> bmis = DatabaseHelper.getDbUtils().findAll(selector);
				if(bmis != null && bmis.size() > 0)
					bmiStandard = bmis.get(0);
				float BMI = Bmi.getBmi(user.weight, user.height);

				// A BMI of 0 shows "0" with no status. A non-zero BMI with no standard row leaves
				// the item as it was.
				if(BMI == 0){
					itemBmi.setText(numberFormat.format(BMI));
					itemBmi.setStatusText("");
				}else if(bmiStandard != null){

					// The first threshold the BMI falls below picks the label. With thin 15,
					// normal 18 and fat 20, a BMI of 17 is labelled normal, and 20 or more gets
					// bigfat. Any exception in the lookup is printed and the item is left
					// unchanged.
					if(BMI < bmiStandard.thin){
						itemBmi.setStatusText(getString(R.string.thin));
						itemBmi.setText(numberFormat.format(BMI));
					}else if(BMI < bmiStandard.normal){
						itemBmi.setStatusText(getString(R.string.normal));
						itemBmi.setText(numberFormat.format(BMI));
					}else if(BMI < bmiStandard.fat){
						itemBmi.setStatusText(getString(R.string.fat));
						itemBmi.setText(numberFormat.format(BMI));
					}else{
						itemBmi.setStatusText(getString(R.string.bigfat));
						itemBmi.setText(numberFormat.format(BMI));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The label and text depend on the last health record. A positive rise shows it with a plus
	 * sign: height 120.5 against a recorded 118 gives "+2.5cm". Otherwise the current height is
	 * shown.
	 */
	private void setHeightItem(AbstractUser user){
		if(user != null){
			try {

				if(numberFormat == null)
					numberFormat = DecimalFormat.getIntegerInstance();
				numberFormat.setMaximumFractionDigits(1);

				HealthRecord record = HealthRecord.lastRecord(user);
				if(record != null){
					float heightRise = user.height - record.height;
					if(heightRise > 0){
						itemHeight.setLabelText(R.string.height_rise);
						itemHeight.setText("+" + numberFormat.format(heightRise) + "cm");
					}else{
						itemHeight.setLabelText(R.string.height_my);
						itemHeight.setText(numberFormat.format(user.height) + "cm");
					}
				}else{
					itemHeight.setLabelText(R.string.height_my);
					itemHeight.setText(numberFormat.format(user.height) + "cm");
				}

				// The sex is "M" for boy, and any other value counts as girl. Month ages above 216
				// are used as 216.
				if(user.height > 0){
					//身高
					int sex = ChildData.SEX_BOY;
					if (user.sex.equals("M"))
						sex = ChildData.SEX_BOY;
					else
						sex = ChildData.SEX_GIRL;
					float month = user.monthAge();
					if (month > 216)
						month = 216;

					double scale = ChildData.getChildScaleByData(month, user.height, sex, ChildData.DATA_TYPE_HEIGHT);
					// Scales above 1 are shown as 0.99. NaN clears the status and returns. NaN
					// fails the > 1 test, so it always reaches that branch.
					if (scale > 1)
						scale = 0.99;
					else if(Double.isNaN(scale)){
						itemHeight.setStatusText("");
						return;
					}

					// The percent instance multiplies by 100, so a scale of 0.853 shows as "85.3%"
					// inside the surpass1 string.
					if(precentFormat == null)
						precentFormat = DecimalFormat.getPercentInstance();
					precentFormat.setMaximumFractionDigits(1);
					itemHeight.setStatusText(getString(R.string.surpass1, precentFormat.format(scale)));
				}else
					itemHeight.setStatusText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors setHeightItem for weight. For example, weight 25.3 against a recorded 24 shows
	 * "+1.3kg", and no rise shows the current weight.
	 */
	private void setWeightItem(AbstractUser user){
		if(user != null){
			try {

				if(numberFormat == null)
					numberFormat = DecimalFormat.getIntegerInstance();
				numberFormat.setMaximumFractionDigits(1);

				HealthRecord record = HealthRecord.lastRecord(user);
				if(record != null){
					float weightRise = user.weight - record.weight;
					if(weightRise > 0){
						itemWeight.setLabelText(R.string.weight_rise);
						itemWeight.setText("+" + numberFormat.format(weightRise) + "kg");
					}else{
						itemWeight.setLabelText(R.string.weight_my);
						itemWeight.setText(numberFormat.format(user.weight) + "kg");
					}
				}else{
					itemWeight.setLabelText(R.string.weight_my);
					itemWeight.setText(numberFormat.format(user.weight) + "kg");
				}


				// Uses the same sex mapping, the 216-month cap, the 0.99 cap and the NaN handling
				// as the height percentile.
				if(user.weight > 0){
					int sex = ChildData.SEX_BOY;
					if (user.sex.equals("M"))
						sex = ChildData.SEX_BOY;
					else
						sex = ChildData.SEX_GIRL;
		
					float month = user.monthAge();
					if (month > 216)
						month = 216;
					double scale = ChildData.getChildScaleByData(month, user.weight, sex, ChildData.DATA_TYPE_WEIGHT);
					if (scale > 1)
						scale = 0.99;
					else if(Double.isNaN(scale)){
						itemWeight.setStatusText("");
						return;
					}
					if(precentFormat == null)
						precentFormat = DecimalFormat.getPercentInstance();
					precentFormat.setMaximumFractionDigits(1);
					itemWeight.setStatusText(getString(R.string.surpass1, precentFormat.format(scale)));
				}else
					itemWeight.setStatusText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks ChildData.getFutureHeight for a predicted height from both parents' heights and the
	 * sex, and shows it with one decimal and "cm".
	 */
	private void heightPrediction(AbstractUser user){
		if(user != null){
			float fatherHeight = user.fatherHeight;
			float matherHeight = user.motherHeight;
			int sex = ChildData.SEX_BOY;
			if (user.sex.equals("M")) {
				sex = ChildData.SEX_BOY;
			} else
				sex = ChildData.SEX_GIRL;
			double futureHeight = ChildData.getFutureHeight(fatherHeight, matherHeight, sex);

			if(numberFormat == null)
				numberFormat = DecimalFormat.getIntegerInstance();
			numberFormat.setMaximumFractionDigits(1);
			itemPrediction.setText(numberFormat.format(futureHeight) + "cm");
			itemPrediction.setStatusText(getString(R.string.height_prediction_state));
		}
	}

	private void setSuggestItem(AbstractUser user){

	}

	/**
	 * Each action here is matched by name in updateReceiver.onReceive.
	 */
	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.growup.USER_UPDATE");
		filter.addAction("com.zaltarex.growup.USERRELATION_UPDATE");
		filter.addAction("com.zaltarex.growup.USERRELATION_DELETE");
		return filter;
	}

	/**
	 * Fetches the relation list from the server and reconciles it with the local rows of the login
	 * user on a background thread. The UI thread then adds or removes the matching pages. An empty
	 * or null server list changes nothing.
	 */
	private void loadUser(){
		if(action == null)
			action = new UserAction(getActivity());
		action.listRelation(false, new Request.ResultListener<ArrayList<UserRelation>>(){

			@Override
			public void onResult(ProgressDialog dialog, int errorCode, final ArrayList<UserRelation> result, Object extra) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				new AsyncTask<Void, Void, ArrayList<UserRelation>>(){

					@Override
					protected ArrayList<UserRelation> doInBackground(Void... params) {
						if (result != null) {
							int size = result.size();
							try {
								if (size > 0) {
									DatabaseHelper.getDbUtils().configDebug(true);
									Selector selector = Selector.from(UserRelation.class)
											.where("userId", "=", GApplication.getLoginUser().userId);

									long number = DatabaseHelper.getDbUtils().count(selector);
									// Equal counts skip the sync and return null. With no local
									// rows, everything is saved and reported as added.
									if (number != result.size()) {
										if (number == 0) {

											// type is a field, not a local. It carries the sync
											// direction from doInBackground to onPostExecute,
											// where 1 means add pages and -1 means remove them.
											type = 1;
											DatabaseHelper.getDbUtils().saveOrUpdateAll(result);
											return result;
										} else if (number < result.size()) {
											Selector selector1 = Selector.from(UserRelation.class)
													.where("userId", "=", GApplication.getLoginUser().userId);

											List<UserRelation> urs = DatabaseHelper.getDbUtils().findAll(selector1);
											ArrayList<UserRelation> list = new ArrayList<UserRelation>();
											for (UserRelation u : result) {
												boolean in = false;
												for (UserRelation u1 : urs) {
													if (u.id.equals(u1.id)) {
														in = true;
														break;
													}
												}
												if (!in)
													list.add(u);
											}
											type = 1;
											DatabaseHelper.getDbUtils().saveOrUpdateAll(list);
											return list;
										} else {
											Selector selector1 = Selector.from(UserRelation.class)
													.where("userId", "=", GApplication.getLoginUser().userId);

											List<UserRelation> urs = DatabaseHelper.getDbUtils().findAll(selector1);
											ArrayList<UserRelation> less = new ArrayList<UserRelation>();
											for (UserRelation u : urs) {
												boolean out = true;
												for (UserRelation u1 : result) {

													if (u.id.equals(u1.id)) {
														out = false;
														break;
													}
												}
												if (out)
													less.add(u);
											}
											type = -1;
											DatabaseHelper.getDbUtils().deleteAll(less);
											return less;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(ArrayList<UserRelation> result) {
						super.onPostExecute(result);

						if (result != null && result.size() > 0) {
							if (type == 1) {
								if (headPagerAdapter != null)
									headPagerAdapter.addUser(result);
							} else if (type == -1) {
								if (headPagerAdapter != null)
									headPagerAdapter.remove(result);
							}
						}
					}
				}.execute();
			}

		});
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates to int. At density 3, 45dp
	 * becomes 135px.
	 */
	private final int dp2px(int dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * users and userHeads are parallel lists: the head at index i belongs to the user at index i.
	 * Every add appends both through createItem, and every remove deletes both at the same index.
	 * The adapter also handles page selection.
	 */
	private class HeadPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
		ArrayList<AbstractUser> users;
		ArrayList<CircleUserHead> userHeads = new ArrayList<CircleUserHead>();

		/**
		 * Matches the user by id and copies the profile fields; weight and height are not among
		 * them. The UI is refreshed only when the match is the current user.
		 */
		public void update(AbstractUser user){
			for(AbstractUser u : users){
				if(u.getId().equals(user.getId())){
					u.update(user.name, user.headIcon, user.sex, user.birthday, user.fatherHeight, user.motherHeight);
					if(u.getId().equals(GApplication.getCurrentUser().getId()))
						initUIData(u);
					break;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * The users are appended in list order and createItem builds their heads in the same
		 * order, which keeps the two lists aligned.
		 */
		public void addUser(List<UserRelation> us){
			if(us != null && us.size() > 0){
				circlepageindicator.setVisibility(View.VISIBLE);
				if(users == null)
					users = new ArrayList<AbstractUser>();
				users.addAll(us);
				createItem(us);
				notifyDataSetChanged();
			}
		}
		
		public void addUser(UserRelation user){
			if(user != null){
				circlepageindicator.setVisibility(View.VISIBLE);
				if(users == null)
					users = new ArrayList<AbstractUser>();
				users.add(user);
				createItem(user);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Unlike the relation overloads, this does not show the indicator, so the login user alone
		 * keeps it hidden.
		 */
		public void addUser(User user){
			if(user != null){
				if(users == null)
					users = new ArrayList<AbstractUser>();
				users.add(user);
				createItem(user);
				notifyDataSetChanged();
			}
		}

		/**
		 * Each entry removes at most the first user with the same id. The transformer is off
		 * during removal so pages shift without animation, and the indicator is hidden when one
		 * page remains.
		 */
		public void remove(ArrayList<UserRelation> us){
			if( us != null && us.size() > 0){
				if(users != null && users.size() > 0){
					headPager.setPageTransformer(true, null);
					for(UserRelation u : us){
						for(int i = 0; i < users.size(); i++){
							if(u.id.equals(users.get(i).getId())){
								users.remove(users.get(i));
								userHeads.remove(i);
								break;
							}
						}
					}
					notifyDataSetChanged();
					if(users.size() == 1 )
						circlepageindicator.setVisibility(View.INVISIBLE);
					else 
						circlepageindicator.setVisibility(View.VISIBLE);
					headPager.setPageTransformer(true, pageTransformer);
				}
			}
		}

		public void remove(UserRelation user){
			if(user != null && users != null && users.size() > 0){
				headPager.setPageTransformer(true, null);
				for(int i = 0; i < users.size(); i++){
					if(users.get(i).getId().equals(user.id)){
						users.remove(users.get(i));
						userHeads.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
				if(users.size() == 1 )
					circlepageindicator.setVisibility(View.INVISIBLE);
				else 
					circlepageindicator.setVisibility(View.VISIBLE);
				headPager.setPageTransformer(true, pageTransformer);
			}
		}

		public void clear(){
			if(users != null ){
				users.clear();
				userHeads.clear();
			}
		}

		/**
		 * Returning POSITION_NONE makes ViewPager drop and re-instantiate every page on
		 * notifyDataSetChanged, so removals show at once.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}
		
		private void createItem(List<UserRelation> users){
			for(AbstractUser user : users)
				createItem(user);
		}
		
		/**
		 * Inflates a head and sizes it for the screen. Exactly 1080x1800 or 1080x1680 gets width
		 * 200 and a 45dp bar. Other screens whose height times 9 differs from width times 16 get
		 * width 160 and a 40dp bar. 1080x1920 (17280 both ways) keeps the layout defaults.
		 */
		private CircleUserHead createItem(AbstractUser user){
			CircleUserHead head = (CircleUserHead) View.inflate(getActivity(), R.layout.fragment_layout1_pager_item, null);
			
			//适配1080x1800、1080x1680分辨率
			int x = getResources().getDisplayMetrics().widthPixels;
			int y = getResources().getDisplayMetrics().heightPixels;
			if((x == 1080 && y == 1800) || (x == 1080 && y == 1680)){
				head.setRealWidth(200);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(45));
				lp.leftMargin = dp2px(65);
				lp.rightMargin = dp2px(65);
				lp.bottomMargin = dp2px(16);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				hw_wrapper.setLayoutParams(lp);
			}else if(y * 9 != x * 16){//非16:9的手机
				head.setRealWidth(160);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(40));
				lp.leftMargin = dp2px(60);
				lp.rightMargin = dp2px(60);
				lp.bottomMargin = dp2px(16);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				hw_wrapper.setLayoutParams(lp);
			}
			
			// The local BMI row for the capped month age and sex comes first. When there is none,
			// BmiUtil supplies one from the uncapped month age. Its six boundaries delimit the
			// five labelled and coloured bands, and any exception is printed without failing the
			// page.
			try {
				int age = user.monthAge();
				if(age > 227)
					age = 228;
				Selector selector = Selector.from(Bmi.class)
						.where("age", "=", age)
						.and("sex", "=", user.sex);

				Bmi bmi = DatabaseHelper.getDbUtils().findFirst(selector);
				if(bmi == null) bmi = BmiUtil.getBmi(getActivity(), user.monthAge(), user.sex);
				if(bmi != null)
					head.setCircleItem(
							new String[]{"营养不良", "偏瘦", "健康", "偏胖", "肥胖"},
							new int[]{0xff703593, 0xff4385f5, 0xff64b044, 0xfffbcb43, 0xffdc4437},
							new float[]{bmi.min(), bmi.malnu, bmi.thin, bmi.normal, bmi.fat, bmi.max()});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Only the login user's head, a User rather than a relation, starts the arc animation
			// and a scan. Starting the scan stops the idle jump timer.
			if(user instanceof User){//自己显示蓝牙扫描
				head.startArcScanAnimator();
				bluetoothProxy.startScan();
				cancelShake();
			}
			userHeads.add(head);
			return head;
		}
		
		/**
		 * Returns the head that was prebuilt for this position. destroyItem removes it from the
		 * container, so the same view can be added again later.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CircleUserHead head = userHeads.get(position);
			if(userHeads.size() <= position)
				head = createItem(users.get(position));
			container.addView(head);
			return head;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		/**
		 * The page object is the head view itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			setupPage(position, true);
		}

		/**
		 * Does nothing when no head exists at the position. With stopScan true, as on a user
		 * swipe, the previous head's scan and the module's scan are stopped first.
		 */
		private void setupPage(int position, boolean stopScan){
			if (userHeads.size() > position) {
				CircleUserHead head = userHeads.get(position);
				if (head != null) {
					if(stopScan && currentHead != null){
						currentHead.stopScan();
						bluetoothProxy.stopScan();
					}
					currentHead = head;
					// The selected user becomes the app-wide current user, which the pickers, the
					// item clicks and onWeight/onHeight act on.
					GApplication.setCurrentUser(users.get(position));
					// These raw texts show 32.0 as "32.0". initUIData below then overwrites them
					// with the formatted "32".
					weightText.setText(String.valueOf(users.get(position).weight));
					heightText.setText(String.valueOf(users.get(position).height));
					topbarText.setText(getString(R.string.home_title, users.get(position).name));
					head.setShowNumber(false);
					showImage(users.get(position).headIcon, head);
					initUIData(GApplication.getCurrentUser());
				}
			}
		}
	}


	/**
	 * A value equal to the last one received is ignored, so repeated identical readings are not
	 * saved or uploaded again. tempWeight starts at 0, so a first reading of 0 is ignored too. The
	 * model is updated before the items are recomputed, and saving and uploading come last.
	 */
	@Override
	public void onWeight(float weight) {
		if(tempWeight != weight){
			tempWeight = weight;
			weightText.setText(String.valueOf(weight));
			if(GApplication.getCurrentUser() != null){
				GApplication.getCurrentUser().weight = weight;
				setWeightItem(GApplication.getCurrentUser());
				heightPrediction(GApplication.getCurrentUser());
				setBmiItem(GApplication.getCurrentUser());
				turn(currentHead, GApplication.getCurrentUser());
				startWeightAnimation();
				HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
				HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
			}
		}
	}
	private float tempWeight = 0f;

	/**
	 * Same flow as onWeight for height, with its own last-value guard in tempHeight.
	 */
	@Override
	public void onHeight(float height) {
		if(tempHeight != height){
			tempHeight = height;
			heightText.setText(String.valueOf(height));
			if(GApplication.getCurrentUser() != null){
				GApplication.getCurrentUser().height = height;
				setHeightItem(GApplication.getCurrentUser());
				setBmiItem(GApplication.getCurrentUser());
				turn(currentHead, GApplication.getCurrentUser());
				startHeightAnimation();
				HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
				HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
			}
		}
	}
	private float tempHeight = 0f;


	/**
	 * Ends the scan animation on the current head and restarts the idle jump timer.
	 */
	@Override
	public void onStopScan() {
		if(currentHead != null){
			currentHead.stopScan();
		}
		startShake();//超时重新摇一摇
	}

	private int type = 0;
	/**
	 * Both update actions go to the adapter's update with the "user" extra. The delete action
	 * removes the matching page.
	 */
	BroadcastReceiver updateReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.zaltarex.growup.USER_UPDATE") || action.equals("com.zaltarex.growup.USERRELATION_UPDATE")){
				if(intent.getExtras() != null){
					AbstractUser user = intent.getExtras().getParcelable("user");
					headPagerAdapter.update(user);
				}
			}else if(action.equals("com.zaltarex.growup.USERRELATION_DELETE")){
				UserRelation user = intent.getExtras().getParcelable("user");
				headPagerAdapter.remove(user);
			}
		}
	};
	

	/**
	 * Ignored while a scan runs. Otherwise it vibrates for 500 ms, starts the scan and its arc
	 * animation, and stops the idle timer.
	 */
	@Override
	public void hearShake() {
		if(!bluetoothProxy.isScaning()){
			vibrator.vibrate(500);
			bluetoothProxy.startScan();
			currentHead.startArcScanAnimator();
			cancelShake();
		}
	}

	/**
	 * Picker path for height. It has no last-value guard, so every pick is saved and uploaded even
	 * when the value is unchanged. Its text is formatted with at most one decimal.
	 */
	@Override
	public void onHeightPick(float number) {
		if(numberFormat == null)
			numberFormat = DecimalFormat.getIntegerInstance();
		numberFormat.setMaximumFractionDigits(1);
		heightText.setText(numberFormat.format(number));
		if(GApplication.getCurrentUser() != null){
			GApplication.getCurrentUser().height = number;
			setHeightItem(GApplication.getCurrentUser());
			heightPrediction(GApplication.getCurrentUser());
			setBmiItem(GApplication.getCurrentUser());
			turn(currentHead, GApplication.getCurrentUser());
			startHeightAnimation();
			HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
			HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
		}
	}

	/**
	 * Picker path for weight. Every pick is saved and uploaded, and the text is formatted like the
	 * height text.
	 */
	@Override
	public void onWeightPick(float number) {
		if(numberFormat == null)
			numberFormat = DecimalFormat.getIntegerInstance();
		numberFormat.setMaximumFractionDigits(1);
		weightText.setText(numberFormat.format(number));
		if(GApplication.getCurrentUser() != null){
			GApplication.getCurrentUser().weight = number;
			setWeightItem(GApplication.getCurrentUser());
			setBmiItem(GApplication.getCurrentUser());
			turn(currentHead, GApplication.getCurrentUser());
			startWeightAnimation();
			HealthRecord.saveOrUpadte(GApplication.getCurrentUser());
			HealthRecord.upload(getActivity(), GApplication.getCurrentUser());
		}
	}

	public void startWeightAnimation(){
		if(textAnim == null)
			textAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.text_anim);
		weightWrapper.startAnimation(textAnim);

	}

	public void startHeightAnimation(){
		if(textAnim == null)
			textAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.text_anim);
		heightWrapper.startAnimation(textAnim);
	}

	
	/**
	 * Builds a 60-second timer that ticks about every 5 seconds and plays the jump animation on
	 * each tick. onFinish calls startShake again, so the cycle repeats until cancelShake.
	 */
	private void startShake(){
		if(shakeTimer != null){
			shakeTimer.cancel();
		}
		
		shakeTimer = new CountDownTimer(60 * 1000, 5 * 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				// 每5秒播放一次跳动动画
				playJumpAnimation();
			}

			@Override
			public void onFinish() {
				startShake();
			}
			
		};
		
		shakeTimer.start();
	}
	
	/**
	 * Only cancels the timer; the next startShake replaces the object.
	 */
	private void cancelShake(){
		if(shakeTimer != null){
			shakeTimer.cancel();
		}
	}
	
	/**
	 * Moves the head 10 px to the right and back. CycleInterpolator(5) makes it swing five times
	 * within the one-second duration.
	 */
	private void playJumpAnimation(){
			TranslateAnimation anim = new TranslateAnimation(0, 10, 0, 0);
			anim.setDuration(1000);
			anim.setRepeatMode(TranslateAnimation.REVERSE);
			anim.setInterpolator(new CycleInterpolator(5));
			if(currentHead != null)
				currentHead.startAnimation(anim);
	}
	
}
