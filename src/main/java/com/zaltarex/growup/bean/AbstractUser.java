/*
 * Holds a person's profile and latest body measurements for account types whose ids come from
 * getId and getUserId. Ages come from calculate, which compares the stored birthday with the
 * current clock and returns years, months and days. monthAge, month, yearAge and ageString each
 * present that result differently. update merges only supplied values, and writeToParcel flattens
 * the fields in a fixed order for Android parceling.
 */
package com.zaltarex.growup.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public abstract class AbstractUser implements Parcelable{

	public String areaCode;

	public String phone;

	@SerializedName("pwd") public String password;

	public String name;

	public String headIcon;

	public String sex;

	public String birthday;

	public float fatherHeight;

	public float motherHeight;

	public float height;// centimeter
	
	public float weight;// KG

	public float fat;

	public float bone;

	public float water;

	public float muscle;
	
	public float bmi;

	public double gpsX;

	public double gpsY;

	public String address;
	
	public String gmtCreate;
	
	public String gmtModify;
	
	public String isDeleted;

	public abstract String getId();
	
	public abstract String getUserId();
	
	/**
	 * A field is overwritten only by non-empty text or a height above zero, so passing null, "" or
	 * 0 keeps the current value; this method cannot clear a field.
	 */
	public void update(String name,String headIcon,String sex,String birthday,float fatherHeight,float motherHeight){
		if(!TextUtils.isEmpty(name)){
			this.name=name;
		}
		if(!TextUtils.isEmpty(headIcon)){
			this.headIcon=headIcon;
		}
		if(!TextUtils.isEmpty(sex)){
			this.sex=sex;
		}
		if(!TextUtils.isEmpty(birthday)){
			this.birthday=birthday;
		}
		if(fatherHeight>0){
			this.fatherHeight=fatherHeight;
		}
		if(motherHeight>0){
			this.motherHeight=motherHeight;
		}
	}
	
	/**月龄 = 年*12 + 月（整月）*/
	public int monthAge() {
		// Negative parts, as from a birthday in the future, are skipped rather than subtracted;
		// {1,9,21} gives 12+9 = 21 whole months.
		int[] diff = calculate();
		int age = 0;
		if (diff[0] > 0) {
			age += diff[0] * 12;
		}
		if (diff[1] > 0) {
			age += diff[1];
		}
		return age;
	}

	/**月龄= 月 + 日/30*/
	public float month() {
		// Adds the day part as a fraction of a 30-day month, so {1,9,21} gives 12+9+0.7 = 21.7.
		int[] diff = calculate();
		float age = 0;
		if (diff[0] > 0) {
			age += diff[0] * 12f;
		}
		if (diff[1] > 0) {
			age += diff[1];
		}
		if (diff[2] > 0) {
			age += diff[2] / 30.0f;
		}
		return age;
	}
	
	public int yearAge(){
		int[] diff = calculate();
		return diff[0];
	}
	
	public String ageString(String yearStr,String monthStr,String dayStr){
		StringBuilder sb=new StringBuilder("");
		// Zero parts are omitted, and a null monthStr or dayStr drops that part: {1,9,21} with
		// "y", "m", null gives "1y9m".
		int[] diff=calculate();
		if(diff[0]>0){
			sb.append(diff[0]+yearStr);
		}
		if(monthStr!=null&&diff[1]>0){
			sb.append(diff[1]+monthStr);
		}
		if(dayStr!=null&&diff[2]>0){
			sb.append(diff[2]+dayStr);
		}
		return sb.toString();
	}
	
	/**
	 * 基于生日计算年龄、月龄和日龄
	 * @return 返回的数组中有三项，第一项是年龄，第二项是月龄,第三项是日龄
	 */
	private int[] calculate() {
		// Reads today's year, 1-based month and day from the device clock.
		Calendar ca = Calendar.getInstance();
		int y1 = ca.get(Calendar.YEAR); // 获取年份
		int z = ca.get(Calendar.MONTH) + 1;
		int r = ca.get(Calendar.DATE);
		// r2 is the current month's length, which a day borrow adds below; birthday must hold
		// epoch milliseconds as decimal text, or Long.valueOf throws.
		int r2 = ca.getActualMaximum(Calendar.DATE);
		// 将生日的毫秒转换为日历
		ca.setTimeInMillis(Long.valueOf(birthday));
		int y2 = ca.get(Calendar.YEAR);
		int n = ca.get(Calendar.MONTH) + 1;
		int t = ca.get(Calendar.DATE);
		
		int y = 0;
		int m = 0;
		int d = 0;
		
		// Example: today is day 10 of month 3 in a 31-day month, and the birth was day 20 of month
		// 5 two years earlier; the else branch sets z to 2 and d to 10+31-20 = 21, then z < n
		// gives m = 12+2-5 = 9 and y = 1, so the result is {1,9,21}.
		if (r >= t) {
			d = r - t;
			if (z >= n) {
				m = z - n;
				y = y1 - y2;
			} else {
				// The birth month is not reached yet this year, so one year is taken and 12 months
				// are added.
				y1--;
				m = 12 + z - n;
				y = y1 - y2;
			}
		} else {
			// The birth day is not reached yet this month, so one month is borrowed and r2 days
			// are added.
			z--;
			d = r + r2 - t;
			if (z >= n) {
				m = z - n;
				y = y1 - y2;
			} else {
				y1--;
				m = 12 + z - n;
				y = y1 - y2;
			}
		}
		int[] result = { y, m, d };
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order and types form the parcel layout; a reader must read them back in
		// exactly this sequence.
		dest.writeString(areaCode);
		dest.writeString(phone);
		dest.writeString(password);
		dest.writeString(name);
		dest.writeString(headIcon);
		dest.writeString(sex);
		dest.writeString(birthday);
		dest.writeFloat(fatherHeight);
		dest.writeFloat(motherHeight);
		dest.writeFloat(height);
		dest.writeFloat(weight);
		dest.writeFloat(fat);
		dest.writeFloat(bone);
		dest.writeFloat(water);
		dest.writeFloat(muscle);
		dest.writeFloat(bmi);
		dest.writeDouble(gpsX);
		dest.writeDouble(gpsY);
		dest.writeString(address);
		
		dest.writeString(gmtCreate);
		dest.writeString(gmtModify);
		dest.writeString(isDeleted);
	}
	
}
