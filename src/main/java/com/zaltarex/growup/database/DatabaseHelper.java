package com.zaltarex.growup.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zaltarex.growup.R;
import com.zaltarex.growup.bean.Bmi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app database and holds it. On first run the Bmi table is filled from R.raw.bmi, in the
 * format BmiUtil reads: field 0 plus twelve per full twelve rows is the month, fields 1-4 are the
 * boys' malnu, thin, normal, fat and fields 5-8 the girls'.
 */
public class DatabaseHelper {
	private static final String DB_NAME = "growup.db";
	private static DbUtils dbUtils;

	public static void init(Context context) {
		dbUtils = DbUtils.create(context.getApplicationContext(), DB_NAME);
		try {
			if (dbUtils.count(Selector.from(Bmi.class)) == 0) {
				List<Bmi> list = new ArrayList<Bmi>();
				BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.bmi)));
				String line;
				int row = 0;
				while ((line = br.readLine()) != null) {
					String[] f = line.split("@");
					int month = Integer.valueOf(f[0]) + (row / 12 * 12);
					list.add(new Bmi(0, month, "M", Float.valueOf(f[1]), Float.valueOf(f[2]), Float.valueOf(f[3]), Float.valueOf(f[4])));
					list.add(new Bmi(0, month, "F", Float.valueOf(f[5]), Float.valueOf(f[6]), Float.valueOf(f[7]), Float.valueOf(f[8])));
					row++;
				}
				br.close();
				dbUtils.saveOrUpdateAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DbUtils getDbUtils() {
		return dbUtils;
	}
}
