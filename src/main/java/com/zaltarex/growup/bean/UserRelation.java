/*
 * A child profile (子女) that inherits the profile fields from AbstractUser and adds its own id, a
 * userId and the relationship text. Parceling appends these three strings after the inherited
 * fields.
 */
package com.zaltarex.growup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 子女
 *
 */
public class UserRelation extends AbstractUser {
	/**
	 * Gson reads the JSON key "id" into this field, and xUtils treats it as the primary key. It is
	 * separate from userId.
	 */
	@SerializedName("id")
	@Id
	public String id;//内部id

	public String userId; //user_id

	public String userRelation;//亲缘关系

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeString(userId);
		dest.writeString(userRelation);
	}

	public static final Parcelable.Creator<UserRelation> CREATOR = new Parcelable.Creator<UserRelation>() {
		@Override
		public UserRelation createFromParcel(Parcel source) {
			// Must mirror writeToParcel: inherited fields first, then id, userId and userRelation
			// in that order.
			UserRelation info = new UserRelation();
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
			info.id = source.readString();
			info.userId = source.readString();
			info.userRelation = source.readString();
			return info;
		}

		@Override
		public UserRelation[] newArray(int size) {
			return new UserRelation[size];
		}
	};

	@Override
	public String getUserId(){
		return userId;
	}

	/**
	 * Unlike User, the id here is the record's own id, not userId.
	 */
	@Override
	public String getId() {
		return id;
	}
}
