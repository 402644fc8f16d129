/*
 * Shows one randomly chosen growth suggestion for a child as this TextView's text. setSuggest
 * stores the sex and turns the birthday timestamp into a years/months/days age with calculate. It
 * then maps that age to a raw text resource with getSuggestRawId and hands it to setRawRes.
 * setRawRes gathers entries from optional BMI and height tip files plus the age file, keeps or
 * drops age-file lines by sex markers, and displays one entry at random. The sex field must be set
 * before setRawRes runs, which setSuggest does first.
 */
package com.zaltarex.growup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltarex.growup.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class SuggestView extends TextView {
	
	/**
	 * Values a caller passes as bmiRes to setRawRes; any other value adds no BMI tip.
	 */
	public static final  int BMI_FAT  = 2 ;
	public static final int BMI_THIN  = 1 ;
	/**
	 * The heightRes value that adds the small-height tip; other values add nothing.
	 */
	public static final int HEIGHT_SMALL =1;
	/**
	 * Candidate texts for the current call, rebuilt on each setRawRes call with a non-zero
	 * resource, so entries do not carry over between calls.
	 */
	ArrayList<String> suggests;
	Random random;
	/**
	 * Set by setSuggest; "M" or "F" selects which line markers setRawRes keeps or drops.
	 */
	String sex;
	public SuggestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public SuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public SuggestView(Context context) {
		super(context);
	}
	
	/**
	 * A resId of 0, which getSuggestRawId returns for ages past its range, leaves the current text
	 * untouched. Each entry starts with four tabs, and every -n marker becomes a newline plus four
	 * tabs, so all lines of a tip share one indent.
	 */
	public void setRawRes(int resId , int bmiRes , int heightRes){
		if (resId != 0) {
			this.suggests = new ArrayList<String>();
			this.random = new Random();
		}else {
			return;
		}
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader in2 = null;
		
		String noSex=null,otherSex=null;
		
		String sexKey=null,otherKey=null;
		
		
		// For M, lines starting with -f or -of are dropped, a -m line becomes a shared header, and
		// -om is stripped from the rest; F mirrors this with the letters swapped.
		try {
			if (sex.equals("M")) {
				noSex="-f";
				otherSex="-of";
				sexKey = "-m";
				otherKey="-om";
			}
			if (sex.equals("F")) {
				noSex="-m";
				otherSex="-om";
				sexKey = "-f";
				otherKey="-of";
			}
			
			StringBuilder sb = new StringBuilder();
			// The BMI and height files each contribute only their first line, as one entry, and
			// these entries come before the age entries.
			if (bmiRes == BMI_FAT) {
				in = getResources().openRawResource(R.raw.bmi_fat);
				isr = new InputStreamReader(in);
				in2 = new BufferedReader(isr);
				String temp = in2.readLine();
				if (temp != null) {
					temp = temp.replaceAll("-n", "\n\t\t\t\t");
					sb.append("\t\t\t\t");
					sb.append(temp);
					suggests.add(sb.toString());
					sb.delete(0, sb.length());
				}
			}else if (bmiRes == BMI_THIN) {
				in = getResources().openRawResource(R.raw.bmi_thin);
				isr = new InputStreamReader(in);
				in2 = new BufferedReader(isr);
				String temp = in2.readLine();
				if (temp != null) {
					temp = temp.replaceAll("-n", "\n\t\t\t\t");
					sb.append("\t\t\t\t");
					sb.append(temp);
					suggests.add(sb.toString());
					sb.delete(0, sb.length());
				}
			}
			if (heightRes==HEIGHT_SMALL) {
				in = getResources().openRawResource(R.raw.height_small);
				isr = new InputStreamReader(in);
				in2 = new BufferedReader(isr);
				String temp = in2.readLine();
				if (temp != null) {
					temp = temp.replaceAll("-n", "\n\t\t\t\t");
					sb.append("\t\t\t\t");
					sb.append(temp);
					suggests.add(sb.toString());
					sb.delete(0, sb.length());
				}
			}
			String generalStr = null;
			
			in = getResources().openRawResource(resId);
			isr = new InputStreamReader(in);
			in2 = new BufferedReader(isr);
			// Every kept age-file line becomes one entry; a header line adds no entry itself but
			// sets the prefix for the lines after it, until the next header replaces it.
			while (true) {
				String temp= in2.readLine();
				
				if (temp == null) {
					break;
				}
		
				if ((noSex != null && temp.startsWith(noSex)) 
						||(otherSex != null)&&temp.startsWith(otherSex)) {
					continue;
				}
				
				if (temp.startsWith(sexKey)) {
					// replaceAll removes every occurrence of the key, not just the leading one;
					// the trailing newline and indent put the following tip on its own line.
					temp = temp.replaceAll(sexKey, "");
					generalStr = temp+"\n\t\t\t\t";
					continue;
				}
				if (generalStr != null) {
					temp = generalStr+temp.replace(otherKey, "").replaceAll("-n", "\n\t\t\t\t");
				}else {
					temp = temp.replace(otherKey, "").replaceAll("-n", "\n\t\t\t\t");
				}
				sb.append("\t\t\t\t");
				sb.append(temp);
				suggests.add(sb.toString());
				sb.delete(0, sb.length());
			}
			// With no entries, nextInt(0) throws IllegalArgumentException, which the catch below
			// prints, and the text stays as it was.
			setText(suggests.get(random.nextInt(suggests.size())));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (in2 != null) {
					in2.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing when birthday or sex is null. birthday must be a millisecond timestamp string,
	 * since calculate parses it with Long.valueOf. Under one month old, the age in days picks the
	 * file; otherwise total months do, e.g. 2 years 1 month gives 25 and the a_025 file.
	 */
	public void setSuggest(String birthday,String sex ,int bmi,int height){
		if (birthday == null||sex==null) {
			return ;
		}
		this.sex = sex ;
		int[] ages = calculate(birthday);
		if (ages[0] == 0&&ages[1]== 0) {
			int rawId = this.getSuggestRawId(0,ages[2]);
			this.setRawRes(rawId, bmi, height);
		}else {
			int months=ages[0]*12+ages[1];
			int rawId = this.getSuggestRawId(months,0);
			this.setRawRes(rawId, bmi, height);
		}
	}
	/**
	 * 返回0：年，1：月；2：天
	 * @return [Y,M,D]
	 */
	private int[] calculate(String birthday){
		// When today's day precedes the birth day, one month is borrowed, and when the month then
		// precedes the birth month, one year is borrowed. Example: born 15 March 2020, today 10
		// May 2022: 10 < 15, so the month drops to 4 and days = 10 + 31 - 15 = 26; 4 >= 3 gives 1
		// month and 2 years, so [2, 1, 26].
		int Payear, Tyear, Pamonth, Tmonth, Packyear, Packmonth, Padate, Tdate, Packdate, NumberofLunaryear_Tyear;
		Calendar calendar = Calendar.getInstance();
		Tyear = calendar.get(Calendar.YEAR);
		Tmonth = calendar.get(Calendar.MONTH)+1;
		Tdate = calendar.get(Calendar.DAY_OF_MONTH);
		// Read before the calendar is moved to the birthday, so the borrowed month is as long as
		// the current month.
		NumberofLunaryear_Tyear = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		calendar.setTimeInMillis(Long.valueOf(birthday));
		Payear = calendar.get(Calendar.YEAR);
		Pamonth = calendar.get(Calendar.MONTH)+1;
		Padate = calendar.get(Calendar.DAY_OF_MONTH);
		
		int[] ages = {0,0,0};
		
		if (Tdate >= Padate) {
			Packdate = Tdate - Padate;
			if (Tmonth >= Pamonth) {
				Packmonth = Tmonth - Pamonth;
				Packyear = Tyear - Payear;
			}else {
				Tyear--;
				Packmonth = Tmonth + 12 - Pamonth;
				Packyear = Tyear - Payear;
			}
		}else {
			Tmonth--;
			Packdate = Tdate + NumberofLunaryear_Tyear - Padate;
			if (Tmonth >= Pamonth) {
				Packmonth = Tmonth - Pamonth;
				Packyear = Tyear - Payear;
			}else {
				Tyear--;
				Packmonth = Tmonth + 12 - Pamonth;
				Packyear = Tyear - Payear;
			}
		}
		
		ages[0]=Packyear;
		ages[1]=Packmonth;
		ages[2]=Packdate;
		
		return ages;
	}
	
	/**
	 * age is in months; when it is 0, age2 in days picks one of four weekly files (up to 7, 14,
	 * 21, then later). Months 1 to 35 each have their own file, and beyond that ranges share one,
	 * e.g. 50 months falls in 48 to 54 and gives a_048. Above 216 months it returns 0.
	 */
	public int getSuggestRawId(int age , int age2){
		if (age == 0) {
			if (age2 <= 7) {
				return R.raw.a_000_1;
			}else if (age2 <= 14) {
				return R.raw.a_000_2;
			}else if (age2 <= 21) {
				return R.raw.a_000_3;
			}else {
				return R.raw.a_000_4;
			}
		}
		
		if (age == 1) {
			return R.raw.a_001;
		}
		if (age == 2) {
			return R.raw.a_002;
		}
		if (age == 3) {
			return R.raw.a_003;
		}
		if (age == 4) {
			return R.raw.a_004;
		}
		if (age == 5) {
			return R.raw.a_005;
		}
		if (age == 6) {
			return R.raw.a_006;
		}
		if (age == 7) {
			return R.raw.a_007;
		}
		if (age == 8) {
			return R.raw.a_008;
		}
		if (age == 9) {
			return R.raw.a_009;
		}
		if (age == 10) {
			return R.raw.a_010;
		}
		if (age == 11) {
			return R.raw.a_011;
		}
		if (age == 12) {
			return R.raw.a_012;
		}
		if (age == 13) {
			return R.raw.a_013;
		}
		if (age == 14) {
			return R.raw.a_014;
		}
		if (age == 15) {
			return R.raw.a_015;
		}
		if (age == 16) {
			return R.raw.a_016;
		}
		if (age == 17) {
			return R.raw.a_017;
		}
		if (age == 18) {
			return R.raw.a_018;
		}
		if (age == 19) {
			return R.raw.a_019;
		}
		if (age == 20) {
			return R.raw.a_020;
		}
		if (age == 21) {
			return R.raw.a_021;
		}
		if (age == 22) {
			return R.raw.a_022;
		}
		if (age == 23) {
			return R.raw.a_023;
		}
		if (age == 24) {
			return R.raw.a_024;
		}
		if (age == 25) {
			return R.raw.a_025;
		}
		if (age == 26) {
			return R.raw.a_026;
		}
		if (age == 27) {
			return R.raw.a_027;
		}
		if (age == 28) {
			return R.raw.a_028;
		}
		if (age == 29) {
			return R.raw.a_029;
		}
		if (age == 30) {
			return R.raw.a_030;
		}
		if (age == 31) {
			return R.raw.a_031;
		}
		if (age == 32) {
			return R.raw.a_032;
		}
		if (age == 33) {
			return R.raw.a_033;
		}
		if (age == 34) {
			return R.raw.a_034;
		}
		if (age == 35) {
			return R.raw.a_035;
		}
		if (age < 40) {
			return R.raw.a_036;
		}
		if (age < 45) {
			return R.raw.a_040;
		}
		if (age < 48) {
			return R.raw.a_045;
		}
		if (age < 55) {
			return R.raw.a_048;
		}
		if (age < 60) {
			return R.raw.a_055;
		}
		if (age < 67) {
			return R.raw.a_060;
		}
		if (age < 72) {
			return R.raw.a_067;
		}
		if (age < 84) {
			return R.raw.a_072;
		}
		if (age < 96) {
			return R.raw.a_084;
		}
		if (age < 108) {
			return R.raw.a_096;
		}
		if (age < 120) {
			return R.raw.a_108;
		}
		if (age < 132) {
			return R.raw.a_120;
		}
		if (age < 144) {
			return R.raw.a_132;
		}
		if (age < 156) {
			return R.raw.a_144;
		}
		if (age < 192) {
			return R.raw.a_156;
		}
		if (age <= 216) {
			return R.raw.a_192;
		}
		return  0;
	}

}
