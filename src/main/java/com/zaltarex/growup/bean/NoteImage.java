package com.zaltarex.growup.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 帖子图片：服务器上的图片名，GIF 文件名（非空即为 GIF），宽高
 */
public class NoteImage implements Parcelable {

	private String name;
	private String gif;
	private int width;
	private int height;

	public String getName() {
		return name;
	}

	public String getGif() {
		return gif;
	}

	public boolean isGif() {
		return !TextUtils.isEmpty(gif);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(gif);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<NoteImage> CREATOR = new Parcelable.Creator<NoteImage>() {
		@Override
		public NoteImage createFromParcel(Parcel source) {
			NoteImage image = new NoteImage();
			image.name = source.readString();
			image.gif = source.readString();
			image.width = source.readInt();
			image.height = source.readInt();
			return image;
		}

		@Override
		public NoteImage[] newArray(int size) {
			return new NoteImage[size];
		}
	};
}
