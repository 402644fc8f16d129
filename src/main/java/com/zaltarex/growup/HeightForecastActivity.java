/*
 * Plots reference height curves against age in years and overlays the child's own recorded
 * heights. onCreate sets up the top bar and the chart axes. It shows an adult height worked out
 * from the parents' heights, adds four filled curves and a base line, then calls loadMonth.
 * loadMonth sends a data request with monthListener as its callback. The listener thins the
 * returned records to entries about six months apart, and setLine plots them as points. sexInt is
 * set from the current user before any curve is drawn, and each curve reads it whenever it is
 * evaluated.
 */
package com.zaltarex.growup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.growup.action.DataAction;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.HealthData;
import com.zaltarex.growup.bean.User;
import com.zaltarex.growup.dialog.ProgressDialog;
import com.zaltarex.growup.manager.Request;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.util.Share;
import com.zaltarex.growup.view.FunctionsView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class HeightForecastActivity extends Activity {
	ImageButton backBtn,topbarRight;
	TextView tvInfo;
	ImageView child;
	FunctionsView functionView;
	/**
	 * Stays SEX_BOY when there is no current user; the curve functions read it lazily, so its
	 * value at draw time decides which reference data is plotted.
	 */
	int sexInt = ChildData.SEX_BOY;
	DataAction dataAction;
	boolean isLoadMonth = false;
	/**
	 * Page size and index are sent with the load request; the index moves forward after each
	 * non-empty result.
	 */
	int pageSize = 500;
	int mpageIndex = 1;
	ArrayList<HealthData> monthList;
	/**
	 * Set in loadMonth from the user's birthday and used by setLine to turn record dates into
	 * month ages.
	 */
	long birthday;
	/**
	 * Created in onCreate only when a current user exists; setLine depends on it, and records are
	 * only requested when loadMonth also gets a user.
	 */
	NumberFormat numberFormat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_height_forecast);
		backBtn = (ImageButton)findViewById(R.id.top_bar_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView = (TextView)findViewById(R.id.top_bar_text);
		textView.setText(R.string.title_height_forecast);
		
		topbarRight = (ImageButton)findViewById(R.id.top_bar_right);
		topbarRight.setImageResource(R.drawable.top_bar_share);
		// Converts 12 dp to pixels for the current screen density.
		int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12, getResources().getDisplayMetrics());
		topbarRight.setPadding(pad, pad, pad, pad);
		topbarRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Share.onekeyshare(HeightForecastActivity.this, null, false, null, getString(R.string.share_content), null, null, null, true);
			}
		});
		
		tvInfo = (TextView)findViewById(R.id.height_forecast_info);
		child = (ImageView)findViewById(R.id.height_child);
		functionView = (FunctionsView)findViewById(R.id.height_function);
		
		functionView.setBackgroundColor(Color.WHITE);
		// The x axis is age in years from 0 to 18 and the y axis is height in cm from 40 to 200.
		functionView.setStartX(0);
		functionView.setEndX(18);
		functionView.setxPerPage(12/10d);
		functionView.setStartY(40);
		functionView.setEndY(200);
		functionView.setyPerPage(35);
		functionView.setUnitX("岁");
		functionView.setUnitY("cm");
		functionView.setTickX(0.2);
		functionView.setTickY(5d);
		functionView.setCoordinateColor(Color.parseColor("#cecece"));
		
		if(GApplication.getCurrentUser()!=null){
			if(GApplication.getCurrentUser().sex.equals("M")){
				sexInt = ChildData.SEX_BOY;
				child.setImageResource(R.drawable.d_head_child);
			}else{
				sexInt = ChildData.SEX_GIRL;
				child.setImageResource(R.drawable.d_head_child1);
			}
			// The predicted adult height comes from both parents' heights and the child's sex,
			// shown with at most one decimal.
			double height = ChildData.getFutureHeight(GApplication.getCurrentUser().fatherHeight, GApplication.getCurrentUser().motherHeight, sexInt);
			if(numberFormat == null){
				numberFormat = DecimalFormat.getNumberInstance();
			}
			numberFormat.setMaximumFractionDigits(1);
			tvInfo.setText(getResources().getString(R.string.height_calculate,GApplication.getCurrentUser().name,numberFormat.format(height)));
		}
		
		// The chart gives x in years, so it is multiplied by 12 for the month-based lookup; x =
		// 2.5 asks for 30 months.
		FunctionsView.MathFunction up = new FunctionsView.MathFunction() {	
			@Override
			public double function(double x) {
				return ChildData.getChildDataByScale(x*12, 0.95, sexInt, ChildData.DATA_TYPE_HEIGHT);
			}
		};
		up.lineColor = Color.parseColor("#de4a36");
		up.color = Color.parseColor("#CCde4a36");
		up.isFill= true;
		up.isShowTag = true;
		up.tagColor = Color.parseColor("#de4936");
		up.tagString = "95%";
		
		FunctionsView.MathFunction up2 = new FunctionsView.MathFunction() {	
			@Override
			public double function(double x) {
				return ChildData.getChildDataByScale(x*12, 0.75, sexInt, ChildData.DATA_TYPE_HEIGHT);
			}
		};
		up2.lineColor = Color.parseColor("#fdcb35");
		up2.color = Color.parseColor("#CCfdcb35");
		up2.isFill= true;
		up2.isShowTag = true;
		up2.tagColor = Color.parseColor("#fdcb35");
		up2.tagString = "75%";
		
		FunctionsView.MathFunction normal = new FunctionsView.MathFunction() {	
			@Override
			public double function(double x) {
				return ChildData.getChildDataByScale(x*12, 0.5, sexInt, ChildData.DATA_TYPE_HEIGHT);
			}
		};
		normal.lineColor = Color.parseColor("#67af3c");
		normal.color = Color.parseColor("#CC67af3c");
		normal.isFill= true;
		normal.isShowTag = true;
		normal.tagColor = Color.parseColor("#67af3c");
		normal.tagString = "50%";
		
		FunctionsView.MathFunction down = new FunctionsView.MathFunction() {		
			@Override
			public double function(double x) {
				return ChildData.getChildDataByScale(x*12, 0.3, sexInt, ChildData.DATA_TYPE_HEIGHT);
			}
		};
		down.lineColor = Color.parseColor("#3586f8");
		down.color = Color.parseColor("#CC3586f8");
		down.isFill= true;
		down.isShowTag = true;
		down.tagColor = Color.parseColor("#3586f8");
		down.tagString = "30%";
		
		// The base line follows the same 0.5 scale as the "50%" curve.
		FunctionsView.MathFunction baseLineMathFunction = new FunctionsView.MathFunction() {
			@Override
			public double function(double x) {
				return ChildData.getChildDataByScale(x*12, 0.5, sexInt, ChildData.DATA_TYPE_HEIGHT);
			}
		};
		
		functionView.addFunction(up);
		functionView.addFunction(up2);
		functionView.addFunction(normal);
		functionView.addFunction(down);
		functionView.setBaseLineFunction(baseLineMathFunction);
		
		functionView.notifyDataChange();
		
		// With no current user nothing is requested and only the curves are shown.
		loadMonth(GApplication.getCurrentUser());
	}
	
	Request.ResultListener<ArrayList<HealthData>> monthListener = new Request.ResultListener<ArrayList<HealthData>>() {

		@Override
		public void onResult(ProgressDialog dialog, int errorCode, ArrayList<HealthData> result,
				Object extra) {
			// The first record is always kept. A later record is kept only if its date is at least
			// 180 days before the last kept one; for example, dates on days 400, 300, 210 and 100
			// keep 400 and 210.
			if(result!=null&&result.size()>0){
				if(monthList == null){
					monthList = new ArrayList<HealthData>();
				}
				long lastTime = 0;
				// The trailing L makes the final multiply long; 180*24*3600 still fits in an int,
				// but times 1000 it would not.
				long sixMonth = 180 * 24*3600*1000L;
				for(int i = 0 ; i <result.size();i++){
					if(i==0){
						monthList.add(result.get(i));
						lastTime = result.get(i).date;
					}else{
						if(result.get(i).date<=(lastTime-sixMonth)){
							monthList.add(result.get(i));
							lastTime = result.get(i).date;
						}
					}
				}
				setLine(monthList);
				mpageIndex++;
			}
		}
	};
	
	private void setLine(ArrayList<HealthData> list){
		// Points are added from the last kept record back to the first. The first kept record is
		// drawn with a pink point and a visible tag on a transparent background, and each x value
		// is the record's month age divided by 12.
		for(int i=list.size()-1;i>=0;i--){
			if(i==0){
				FunctionsView.LineSegmentPoing current = new FunctionsView.LineSegmentPoing(list.get(i).monthAge(birthday)*1f/12, list.get(i).height);
				current.setShowLineTag(true);
				current.setLineSegmentTagText(numberFormat.format(list.get(i).height)+"cm");
				current.setLineSegmentTagBgColor(0x00FFFFFF);
				current.setLineSegmentTagTextColor(0xFFFF4081);
				current.setLineSegmentPointColor(0xFFFF4081);
				functionView.addPoint(current);
			}else{
				FunctionsView.LineSegmentPoing current = new FunctionsView.LineSegmentPoing(list.get(i).monthAge(birthday)*1f/12, list.get(i).height);
				current.setLineSegmentTagText(numberFormat.format(list.get(i).height)+"cm");
				functionView.addPoint(current);
			}
			functionView.notifyDataChange();
		}		
	}

	private void loadMonth(AbstractUser user){
		if(user!=null){
			String childId = null;
			// user.birthday must be a numeric string; otherwise Long.valueOf throws.
			birthday = Long.valueOf(user.birthday);
			// A User sends a null child id, and any other AbstractUser sends its own id.
			if(!(user instanceof User)){
				childId = user.getId();
			}
			if(dataAction == null)
				dataAction = new DataAction(this);
			isLoadMonth = true;
			dataAction.load("m", childId, mpageIndex, pageSize,monthListener);
		}
	}
}
