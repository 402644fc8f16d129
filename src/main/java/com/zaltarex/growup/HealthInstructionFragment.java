/*
 * Shows where a child's BMI, height or weight falls on a four-band colour bar, using reference
 * values for the child's age in months and sex. The constructor copies weight, height, month age
 * and sex from the user. The same values and the type go through the saved-state bundle so a
 * recreated page shows the same figures. onCreateView inflates a layout chosen by type and caches
 * it, then onViewCreated runs the matching init method. That method works out the band limits,
 * labels the segments and animates the bar to the child's position. BMI and weight read a
 * reference row from the database, while height uses ChildData scale values.
 */
package com.zaltarex.growup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.bean.AbstractUser;
import com.zaltarex.growup.bean.Bmi;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.util.ChildData;
import com.zaltarex.growup.view.ColorBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class HealthInstructionFragment extends Fragment {
	/**
	 * The type picks both the layout and the init method; any other value gets an empty View and
	 * no init.
	 */
	public final static int TYPE_BMI = 0;
	public final static int TYPE_HEIGHT = 1;
	public final static int TYPE_WEIGHT = 2;
	
	private int mType = TYPE_BMI;
	private float mWeight = 0;
	private float mHeight = 0;
	private int monthAge = 0;
	private String mSex = "M";
	View rootView;
	NumberFormat numberFormat;
	/**
	 * With a null user the defaults stay: zero weight and height, month age 0 and sex "M".
	 */
	public HealthInstructionFragment(int type,AbstractUser user){
		mType = type;
		if(user != null){
			mWeight = user.weight;
			mHeight = user.height;
			monthAge = user.monthAge();
			mSex = user.sex;
		}
	}

	/**
	 * Used when the fragment manager re-creates the page; onCreate then restores the values.
	 */
	public HealthInstructionFragment(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys must match those written in onSaveInstanceState; with no bundle the constructor's
		// values are kept.
		if(savedInstanceState != null){
			mType = savedInstanceState.getInt("type");
			mWeight = savedInstanceState.getFloat("weight");
			mHeight = savedInstanceState.getFloat("height");
			monthAge = savedInstanceState.getInt("monthAge");
			mSex = savedInstanceState.getString("sex");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", mType);
		outState.putFloat("weight", mWeight);
		outState.putFloat("height", mHeight);
		outState.putInt("monthAge", monthAge);
		outState.putString("sex", mSex);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept across view recreation. On reuse it is detached from
		// its old parent, if it still has one, so it can be returned and attached again.
		if(rootView == null){
			switch (mType) {
			case TYPE_BMI:
				rootView = inflater.inflate(R.layout.fragment_health_instruction_bmi, container, false);
				break;
			case TYPE_HEIGHT:
				rootView = inflater.inflate(R.layout.fragment_health_instruction_height, container, false);
				break;
			case TYPE_WEIGHT:
				rootView = inflater.inflate(R.layout.fragment_health_instruction_weight, container, false);
				break;
			default:
				rootView = new View(getActivity());
				break;
			}
		}else if(rootView.getParent() != null){
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		
		return rootView;
	}
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs every time a view is handed back, including the cached rootView, so each init
		// method clears the bar's items before adding them again.
		switch (mType) {
		case TYPE_BMI:
			initBim(view);
			break;
		case TYPE_HEIGHT:
			initHeight(view);
			break;
		case TYPE_WEIGHT:
			initWeight(view);
			break;
		default:
			break;
		}
	}
	
	/*************Bmi start**********************************************/
	private void initBim(View view){
		ColorBar progressBar = (ColorBar)view.findViewById(R.id.health_progressbar);
		
		try{
			int age = monthAge;
			// Ages above 227 months are looked up as 228, so older children share one reference
			// row.
			if(age>227){
				age = 228;
			}
			// Only the first matching row is used; if none matches, the bar is left untouched.
			Selector selector = Selector.from(Bmi.class).where("age", "=", age).and("sex", "=", mSex);
			List<Bmi> bims = DatabaseHelper.getDbUtils().findAll(selector);
			if(bims!=null&&bims.size()>0){
				Bmi bmi =bims.get(0);

				// Clearing first keeps a reused bar from piling up duplicate segments when the
				// view is initialised again.
				progressBar.clearItem();
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFF3586f8, 1,getString(R.string.bmi_level1),""+bmi.thin));
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFF67af3c, 1,getString(R.string.bmi_level2),""+bmi.normal));
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFFfdcb35, 1,getString(R.string.bmi_level3),""+bmi.fat));
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFFde4a36, 1,getString(R.string.bmi_level4),""));
				
				float currentBmi = Bmi.getBmi(mWeight, mHeight);
				if(numberFormat == null)
					numberFormat = DecimalFormat.getNumberInstance();
				numberFormat.setMaximumFractionDigits(1);
				// Formatting to one decimal and parsing back makes the value used for positioning
				// equal to the one displayed; for example 17.46 becomes "17.5" and then 17.5.
				currentBmi = numberFormat.parse(numberFormat.format(currentBmi)).floatValue();
				progressBar.setProgressString(numberFormat.format(currentBmi));
				// Each band maps linearly onto a quarter of the bar. With thin 14 and normal 18, a
				// BMI of 16 gives 0.25 + 0.25*2/4 = 0.375. The top band runs from fat up to
				// 2*normal, so with normal 18 and fat 20 a BMI of 24 gives 0.75 + 0.25*4/16 =
				// 0.8125.
				float per = 0;
				if(currentBmi<=bmi.thin){
					per = 0.25f * currentBmi/bmi.thin ;
				}else if(currentBmi <= bmi.normal){
					float start = 0.25f;
					per = start+ 0.25f*(currentBmi - bmi.thin)/(bmi.normal - bmi.thin); 
				}else if(currentBmi<=bmi.fat){
					float start = 0.5f;
					per = start+ 0.25f*(currentBmi - bmi.normal)/(bmi.fat - bmi.normal);
				}else{
					float start = 0.75f;
					per = start+ 0.25f*(currentBmi - bmi.fat)/(2*bmi.normal - bmi.fat);
				}
				// A value past the top band is held just below the full bar.
				if(per>1){
					per = 0.99f;
				}
				// The fraction is passed as a percentage, so 0.375 becomes 37.5.
				progressBar.startProgressAnimator(0, per*100, currentBmi,"",2000);
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*************Height start***************************************************/
	private void initHeight(View view){
		try{
			ColorBar progressBar = (ColorBar)view.findViewById(R.id.health_progressbar);
			int age = monthAge;
			// Ages above 216 months use the 216-month values.
			if(age>216){
				age = 216;
			}
			// Any sex other than "M" maps to SEX_GIRL.
			int sex = mSex.equals("M") ? ChildData.SEX_BOY : ChildData.SEX_GIRL;
			// The three band limits are the reference heights at scales 0.5, 0.75 and 0.9, each
			// rounded to one decimal below so the labels and the comparison use the same numbers.
			float low = (float) ChildData.getChildDataByScale(age, 0.5, sex, ChildData.DATA_TYPE_HEIGHT);
			float normal = (float)ChildData.getChildDataByScale(age, 0.75, sex, ChildData.DATA_TYPE_HEIGHT);
			float high = (float)ChildData.getChildDataByScale(age, 0.9, sex, ChildData.DATA_TYPE_HEIGHT);
			
			if(numberFormat == null)
				numberFormat = DecimalFormat.getNumberInstance();
			numberFormat.setMaximumFractionDigits(1);
			low = numberFormat.parse(numberFormat.format(low)).floatValue();
			normal = numberFormat.parse(numberFormat.format(normal)).floatValue();
			high = numberFormat.parse(numberFormat.format(high)).floatValue();
			
			progressBar.clearItem();
			progressBar.addItem(new ColorBar.HealthInstructionItem(0xFFde4a36, 1,getString(R.string.height_level1),numberFormat.format(low)+"cm"));
			progressBar.addItem(new ColorBar.HealthInstructionItem(0xFF67af3c, 1,getString(R.string.height_level2),numberFormat.format(normal)+"cm"));
			progressBar.addItem(new ColorBar.HealthInstructionItem(0xFF3586f8, 1,getString(R.string.height_level3),numberFormat.format(high)+"cm"));
			progressBar.addItem(new ColorBar.HealthInstructionItem(0xFFfdcb35, 1,getString(R.string.height_level4),""));
			
			progressBar.setProgressString(numberFormat.format(mHeight)+"cm");
			float per = 0;
			// If the lowest reference height is zero or less, per stays 0 and the bar animates to
			// the start.
			if(low>0){
				if(mHeight<=low){
					per = 0.25f * mHeight/low ;
				}else if(mHeight <= normal){
					float start = 0.25f;
					per = start+ 0.25f*(mHeight - low)/(normal - low); 
				}else if(mHeight<=high){
					float start = 0.5f;
					per = start+ 0.25f*(mHeight - normal)/(high - normal);
				}else{
					float start = 0.75f;
					per = start+ 0.25f*(mHeight - high)/(2*normal - high);
				}
			}
			
			progressBar.startProgressAnimator(0, per*100, mHeight,"cm",2000);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*************Weight start*****************************************************/
	private void initWeight(View view){
		ColorBar progressBar = (ColorBar)view.findViewById(R.id.health_progressbar);
		
		try{
			int age = monthAge;
			if(age>227){
				age = 228;
			}
			Selector selector = Selector.from(Bmi.class).where("age", "=", age).and("sex", "=", mSex);
			List<Bmi> bims = DatabaseHelper.getDbUtils().findAll(selector);
			if(bims!=null&&bims.size()>0){
				Bmi bmi =bims.get(0);
				// The weight limits come from the same age and sex row, turned into kilograms for
				// the child's current height.
				float low = bmi.getWeightThin(mHeight);
				float normal = bmi.getWeightNormal(mHeight);
				float high  = bmi.getWeightFat(mHeight);
				
				if(numberFormat == null)
					numberFormat = DecimalFormat.getNumberInstance();
				numberFormat.setMaximumFractionDigits(1);
				low = numberFormat.parse(numberFormat.format(low)).floatValue();
				normal = numberFormat.parse(numberFormat.format(normal)).floatValue();
				high = numberFormat.parse(numberFormat.format(high)).floatValue();
				
				progressBar.clearItem();
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFF3586f8, 1,getString(R.string.weight_level1),numberFormat.format(low)+"kg"));
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFF67af3c, 1,getString(R.string.weight_level2),numberFormat.format(normal)+"kg"));
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFFfdcb35, 1,getString(R.string.weight_level3),numberFormat.format(high)+"kg"));
				progressBar.addItem(new ColorBar.HealthInstructionItem(0xFFde4a36, 1,getString(R.string.weight_level4),""));

				progressBar.setProgressString(numberFormat.format(mWeight)+"kg");
				float per = 0;
				// The banding is the same as for BMI. With low 12, normal 15 and weight 13.5, the
				// result is 0.25 + 0.25*1.5/3 = 0.375.
				if(mWeight<=low){
					per = 0.25f * mWeight/low ;
				}else if(mWeight <= normal){
					float start = 0.25f;
					per = start+ 0.25f*(mWeight - low)/(normal - low); 
				}else if(mWeight<=high){
					float start = 0.5f;
					per = start+ 0.25f*(mWeight - normal)/(high - normal);
				}else{
					float start = 0.75f;
					per = start+ 0.25f*(mWeight - high)/(2*normal - high);
				}
				
				if(per>1){
					per = 0.99f;
				}
				progressBar.startProgressAnimator(0, per*100, mWeight,"kg",2000);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
