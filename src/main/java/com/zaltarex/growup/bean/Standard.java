/*
 * Maps one row of the standard table, keyed by sex and age and holding height and weight values,
 * and passes it between Android components as a Parcelable. writeToParcel and CREATOR must use the
 * same field order. select looks up rows for a sex and age, ranked by closeness in height and then
 * in weight.
 */
package com.zaltarex.growup.bean;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zaltarex.growup.database.DatabaseHelper;
import com.zaltarex.growup.util.StringUtil;

import java.util.List;
import java.util.Locale;

public class Standard implements Parcelable {
	public int id;// id

	public int scale;// 标准id

	public String sex;// 性别

	public float age;// 年龄

	public float height;// 身高

	public float weight;// 体重

	public String gmtCreate;// 创建时间

	public String gmtModify;// 修改时间

	public String isDeleted;// 是否被删除

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the parcel format. createFromParcel reads the same nine values in
	 * exactly this order, so adding a field means changing both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(scale);
		dest.writeString(sex);
		dest.writeFloat(age);
		dest.writeFloat(height);
		dest.writeFloat(weight);
		dest.writeString(gmtCreate);
		dest.writeString(gmtModify);
		dest.writeString(isDeleted);
	}

	public static final Parcelable.Creator<Standard> CREATOR = new Parcelable.Creator<Standard>() {
		@Override
		public Standard createFromParcel(Parcel source) {
			Standard info = new Standard();
			info.id = source.readInt();
			info.scale = source.readInt();
			info.sex = source.readString();
			info.age = source.readFloat();
			info.height = source.readFloat();
			info.weight = source.readFloat();
			info.gmtCreate = source.readString();
			info.gmtModify = source.readString();
			info.isDeleted = source.readString();
			return info;
		}

		@Override
		public Standard[] newArray(int size) {
			return new Standard[size];
		}
	};

	/**
	 * Locale.US makes %f write a dot as the decimal separator, so the formatted SQL stays
	 * parseable in locales that use commas.
	 */
	public static Standard select(String sex, float age, float weight, float height){
		// sex is bound as a parameter, the numeric values are formatted in
		String sql = String.format(Locale.US, "select * from standard where sex = ? and  age = %f order by abs(height-%f) asc , abs(weight - %f) asc"
				, age, height, weight);
		SQLiteDatabase db = DatabaseHelper.getDbUtils().getDatabase();
		// Ranks rows with the same sex and exact age by absolute height difference, using weight
		// difference only to break ties. For height 100, rows at 98 and 103 come back as 98 and
		// then 103.
		Selector selector = Selector.from(Standard.class).where("sex","=",sex).and("age","=",age).orderBy("abs(height-"+height+")").orderBy("abs(weight-"+weight+")");
		try {
			List<Standard> standards = DatabaseHelper.getDbUtils().findAll(selector);
			for(Standard standard : standards){
				StringUtil.toString(standard, true);;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		db.rawQuery(sql, new String[]{sex}).close();
		return null;
	}
}
