/*
 * Holds one post: its id, owner, text and images, with the images kept both as a Java-escaped Gson
 * JSON string and as a parsed list. The constructor taking a list and setImageArray build the
 * string from the list. The constructor taking a string and getImageArray build the list from the
 * string. It is Parcelable, so it can travel in intents, and it writes and reads its fields in one
 * fixed order.
 */
package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class Invitation implements Parcelable {
	@Id
	private int id;
	private String userId;
	private String content;
	private String images;
	private String isDeleted;

	private ArrayList<Image> imageArray;

	@Transient
	private int state;

	public Invitation() {

	}

	public Invitation(int id) {
		this.id = id;
	}

	public Invitation(int id, String userId, String content, String images, String isDeleted) {
		this.id = id;
		this.userId = userId;
		this.content = content;
		this.images = images;
		this.imageArray = jArrayToList(images);
		this.isDeleted = isDeleted;
		this.state = 0;
	}

	public Invitation(String content, ArrayList<Image> imageArray) {
		this.content = content;
		this.imageArray = imageArray;
		this.images = StringEscapeUtils.escapeJava(new Gson().toJson(this.imageArray));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<Image> getImageArray() {
		// Rebuilds the list from the string when it is missing or empty, so an empty list is
		// parsed again on every call.
		if ((imageArray == null || imageArray.size() == 0) && images != null) {
			imageArray = jArrayToList(images);
		}
		return imageArray;
	}

	public void setImageArray(ArrayList<Image> imageArray) {
		this.imageArray = imageArray;
		this.images = StringEscapeUtils.escapeJava(new Gson().toJson(this.imageArray));
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Undoes the escaping applied when the string was built, then parses the result as a list of
	 * Image; any failure is printed and null is returned.
	 */
	private ArrayList<Image> jArrayToList(String json) {
		ArrayList<Image> list = null;
		try {
			String data = StringEscapeUtils.unescapeJava(json);
			Gson gson = new Gson();
			list = gson.fromJson(data, new TypeToken<ArrayList<Image>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// Null strings are written as empty strings, so they come back as "" rather than null.
		dest.writeString(userId == null ? "" : userId);
		dest.writeString(content == null ? "" : content);
		dest.writeString(images == null ? "" : images);
		// A null isDeleted, as on a new post, is written as "n" (not deleted).
		dest.writeString(isDeleted == null ? "n" : isDeleted);
		dest.writeList(imageArray);
		dest.writeInt(state);
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		@SuppressWarnings("unchecked")
		@Override
		public Invitation createFromParcel(Parcel source) {
			// Reads fields in exactly the order writeToParcel writes them; changing one side alone
			// misreads every later field.
			Invitation inv = new Invitation();
			inv.id = source.readInt();
			inv.userId = source.readString();
			inv.content = source.readString();
			inv.images = source.readString();
			inv.isDeleted = source.readString();
			// The list is created here, so an unparcelled Invitation never has a null imageArray,
			// only a possibly empty one.
			ArrayList<Image> imageArray = new ArrayList<Image>();
			source.readList(imageArray, Image.class.getClassLoader());
			inv.imageArray = imageArray;
			inv.state = source.readInt();
			return inv;
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}
