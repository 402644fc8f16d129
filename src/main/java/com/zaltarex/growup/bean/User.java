/*
 * Represents the app's user, adding a string id and a login flag to the profile fields inherited
 * from AbstractUser. update merges another User into this one, taking only values that are
 * present. The Parcelable methods carry the inherited fields followed by userId.
 */
package com.zaltarex.growup.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 用户
 *
 */
public class User extends AbstractUser implements Parcelable {

	/**
	 * Gson maps the JSON key "id" to this field, and xUtils uses it as the table's primary key.
	 */
	@SerializedName("id")
	@Id
	public String userId;// 用户id

	//是否已经登录
	@Transient
	public boolean isLogin = false;

	public User(){

	}

	public User(String userId){
		this.userId = userId;
	}

	/**
	 * Copies a string only when it is non-empty and a number only when it is greater than 0, so
	 * empty or zero fields in alter keep the current value. For example, alter.height 0 keeps
	 * 120.0, while 125.5 replaces it. Fields passed to super.update follow whatever rule
	 * AbstractUser applies.
	 */
	public void update(User alter){
		super.update(alter.name,alter.headIcon,alter.sex,alter.birthday,alter.fatherHeight,alter.motherHeight);

		if(!TextUtils.isEmpty(alter.userId)) this.userId = alter.userId;
		if(!TextUtils.isEmpty(alter.areaCode)) this.areaCode = alter.areaCode;
		if(!TextUtils.isEmpty(alter.phone)) this.phone = alter.phone;
		if(!TextUtils.isEmpty(alter.password)) this.password = alter.password;

		if(isValid(alter.height)) this.height = alter.height;
		if(isValid(alter.weight)) this.weight = alter.weight;
		if(isValid(alter.fat)) this.fat = alter.fat;
		if(isValid(alter.bone)) this.bone = alter.bone;
		if(isValid(alter.water)) this.water = alter.water;
		if(isValid(alter.muscle)) this.muscle = alter.muscle;
		if(isValid(alter.bmi)) this.bmi = alter.bmi;

		if(isValid(alter.gpsX)) this.gpsX = alter.gpsX;
		if(isValid(alter.gpsY)) this.gpsY = alter.gpsY;

		if(!TextUtils.isEmpty(alter.address)) this.address = alter.address;

		if(!TextUtils.isEmpty(alter.gmtCreate)) this.gmtCreate = alter.gmtCreate;
		if(!TextUtils.isEmpty(alter.gmtModify)) this.gmtModify = alter.gmtModify;
		if(!TextUtils.isEmpty(alter.isDeleted)) this.isDeleted = alter.isDeleted;
	}

	/**
	 * Zero and negative values count as missing, and so does NaN, since NaN > 0 is false.
	 */
	private boolean isValid(float value){
		return value > 0;
	}

	private boolean isValid(double value){
		return value > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * super writes its fields first and userId goes last, so CREATOR must read in that same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userId);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			// Reads the inherited fields in the order AbstractUser.writeToParcel writes them, then
			// userId. isLogin is not carried, so it comes back false.
			User info = new User();
			info.areaCode = source.readString();
			info.phone = source.readString();
			info.password = source.readString();
			info.name = source.readString();
			info.headIcon = source.readString();
			info.sex = source.readString();
			info.birthday = source.readString();
			info.fatherHeight = source.readFloat();
			info.motherHeight = source.readFloat();
			info.height = source.readFloat();
			info.weight =source.readFloat();
			info.fat = source.readFloat();
			info.bone = source.readFloat();
			info.water =source.readFloat();
			info.muscle = source.readFloat();
			info.bmi = source.readFloat();
			info.gpsX = source.readDouble();
			info.gpsY = source.readDouble();
			info.address = source.readString();
			info.gmtCreate = source.readString();
			info.gmtModify = source.readString();
			info.isDeleted = source.readString();
			info.userId = source.readString();
			return info;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public String getUserId(){
		return userId;
	}

	/**
	 * The id of a User is its userId.
	 */
	@Override
	public String getId() {
		return userId;
	}
}
