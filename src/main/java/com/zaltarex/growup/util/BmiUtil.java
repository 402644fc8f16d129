/*
 * Looks up BMI reference values for a month age and sex by reading the raw bmi resource line by
 * line, splitting each line on '@'. The first line whose computed month equals the age becomes a
 * Bmi holding only that sex's four values; no match or a bad line gives null.
 */
package com.zaltarex.growup.util;

import android.content.Context;

import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Bmi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BmiUtil {
	/**
	 * 根据BMI参照表查找指定月龄和性别的BMI参考值
	 * 
	 * @param c
	 * @param monthAge 月龄，超过227时按228处理
	 * @param sex 性别："M"为男，其他按女处理
	 * @return 匹配的Bmi，没有匹配或读取出错时返回null
	 */

	public static Bmi getBmi(Context c, int monthAge, String sex) {
		int indexID = 0;
		// Older children are looked up as 228 months.
		if (monthAge > 227) {
			monthAge = 228;
		}

		int yue = 0;
		float mPer5 = 0;
		float mPer5_15 = 0;
		float mPer15_85 = 0;
		float mPer85 = 0;
		float fPer5 = 0;
		float fPer5_15 = 0;
		float fPer15_85 = 0;
		float fPer85 = 0;
		InputStream in = c.getResources().openRawResource(R.raw.bmi);
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr);
		String line = "";
		Bmi bmi = null;
		int row = 0;
		try {
			while ((line = br.readLine()) != null) {
				// 一行一行地读取文件
				String[] result = line.split("@");
				// Column 0 is offset by whole years of rows already read: row 13 with column 0
				// equal to 1 gives 1 + 12 = 13.
				yue = Integer.valueOf(result[0]) + (row / 12 * 12);
				// 取得前边月龄，如果月龄不匹配，继续循环
				if (monthAge != yue) {
					// A match on row n therefore carries indexID 2n.
					indexID += 2;
					row++;
					continue;
				} else {
					// 第1-4列为男童参考值，第5-8列为女童参考值
					mPer5 = Float.valueOf(result[1]);
					mPer5_15 = Float.valueOf(result[2]);
					mPer15_85 = Float.valueOf(result[3]);
					mPer85 = Float.valueOf(result[4]);

					fPer5 = Float.valueOf(result[5]);
					fPer5_15 = Float.valueOf(result[6]);
					fPer15_85 = Float.valueOf(result[7]);
					fPer85 = Float.valueOf(result[8]);
					// The test is case-sensitive, so only exactly "M" picks the boy columns.
					if (sex.equals("M")) {
						bmi = new Bmi(indexID, yue, sex, mPer5, mPer5_15,mPer15_85, mPer85);
					} else {
						bmi = new Bmi(indexID, yue, sex, fPer5, fPer5_15,fPer15_85, fPer85);
					}
					break;
				}
			}
		} catch (Exception e) {
			// A non-numeric field or a line with fewer than nine fields ends the lookup with null.
			e.printStackTrace();
			return null;
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bmi;
	}

}
