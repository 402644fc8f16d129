/*
 * Represents one dated height and weight measurement together with its growth values, read from
 * JSON where the timestamp arrives as gmtCreate. It formats that timestamp with a formatter that
 * is created once and cached. It computes a child's age at the measurement time rather than at the
 * present, by borrowing days and months between calendar fields.
 */
package com.zaltarex.growup.bean;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Transient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HealthData {
	
	public float height;
	
	public float weight;
	
	public float precent;
	
	/**
	 * Epoch milliseconds of the measurement.
	 */
	@SerializedName("gmtCreate")
	public long date;
	
	@Transient
	SimpleDateFormat df;

	public float heightIncrease;

	public float weightIncrease;
	
	public HealthData(){}
	
	public HealthData(float height, float weight, float precent, long date,
			float heightIncrease, float weightIncrease) {
		this.height = height;
		this.weight = weight;
		this.precent = precent;
		this.date = date;
		this.heightIncrease = heightIncrease;
		this.weightIncrease = weightIncrease;
	}

	public String date(){
		if(df==null){
			df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}
		return df.format(new Date(date));
	}
	
	public String date(String format){
		// The pattern takes effect only when no formatter exists yet; after any earlier date call,
		// the cached formatter is reused and the format passed here is ignored.
		if(df==null){
			if(format!=null){
				df = new SimpleDateFormat(format, Locale.getDefault());
			}else{
				df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			}
		}
		return df.format(new Date(date));
	}
	
	public int yearAge(long birthday){
		int[] diff = calculate(birthday);
		return diff[0];
	}
	
	/**月龄 = 年*12 + 月（整月）*/
	public int monthAge(long birthday) {
		int[] diff = calculate(birthday);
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
	public float month(long birthday) {
		int[] diff = calculate(birthday);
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
	
	/**
	 * 基于生日计算年龄、月龄和日龄
	 * @return 返回的数组中有三项，第一项是年龄，第二项是月龄,第三项是日龄
	 */
	private int[] calculate(long birthday) {
		Calendar ca = Calendar.getInstance();
		// Uses the measurement time as the present, so the age is the age on this record's date.
		ca.setTimeInMillis(date);
		int y1 = ca.get(Calendar.YEAR); // 获取年份
		int z = ca.get(Calendar.MONTH) + 1;
		int r = ca.get(Calendar.DATE);
		int r2 = ca.getActualMaximum(Calendar.DATE);
		// 将生日的毫秒转换为日历
		ca.setTimeInMillis(birthday);
		int y2 = ca.get(Calendar.YEAR);
		int n = ca.get(Calendar.MONTH) + 1;
		int t = ca.get(Calendar.DATE);
		
		int y = 0;
		int m = 0;
		int d = 0;
		
		// A day not yet reached borrows the length of the measurement month; a month not yet
		// reached borrows 12 months from the year.
		if (r >= t) {
			d = r - t;
			if (z >= n) {
				m = z - n;
				y = y1 - y2;
			} else {
				y1--;
				m = 12 + z - n;
				y = y1 - y2;
			}
		} else {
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
	public String toString() {
		// Shows the date through the cached formatter, which is yyyy-MM-dd unless date(format)
		// created it first.
		return date()+"";
	}
	
}
