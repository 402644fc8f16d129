/*
 * Holds one image's metadata in public fields and carries it between Android components through a
 * Parcel. The File constructor fills only the path, name, title and a fixed JPEG type, and the
 * full constructor sets every field except modified. writeToParcel and CREATOR write and read the
 * same fields in the same order. ImageComparator orders images newest first by their added time.
 */
package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;

/**
 * 图片
 */
public class Image implements Parcelable {

	/** 图片ID */
	public int id;

	/** 图片名称 */
	public String name;

	/** 文件路径  */
	public String data;

	public String extra;

	/** 图片title  */
	public String title;

	/** 文件大小 */
	public int size;

	/** 图片相册名称 */
	public String bucketName;

	/** 图片相册ID */
	public String bucketId;

	public String picasaId;

	/** 图片宽  */
	public int width;

	/** 图片高  */
	public int height;

	/** 添加时间 */
	public long added;

	public long modified;

	public String mimeType;

	public Thumbnail thumbnail;

	/** 是否选中 */
	public boolean isSelected = false;

	public Image() {

	}

	public Image(File file) {

		data = file.getAbsolutePath();

		// The title is the file name up to its first dot, so "a.b.jpg" gives title "a" and name
		// "a.b.jpg".
		int index = file.getName().indexOf(".");
		title = file.getName().substring(0, index);
		name = file.getName();
		// The type is JPEG whatever the file's extension is.
		mimeType = "image/jpeg";
	}

	public Image(int id, String name, String data, String extra, String title, int size, String bucketName,
			String bucketId, String picasaId, int width, int height, long added,
			String mimeType, Thumbnail thumbnail, boolean isSelected) {

		super();
		this.id = id;
		this.name = name;
		this.data = data;
		this.extra = extra;
		this.title = title;
		this.size = size;
		this.bucketName = bucketName;
		this.bucketId = bucketId;
		this.picasaId = picasaId;
		this.width = width;
		this.height = height;
		this.added = added;
		this.mimeType = mimeType;
		this.thumbnail = thumbnail;
		this.isSelected = isSelected;
	}

	public String thumbnailPath() {
		
		// Returns null when no thumbnail is attached, otherwise the thumbnail's own data value.
		return thumbnail == null? null:thumbnail.data;
	}
	
	/**
	 * Returns the subtype after the slash, so "image/png" gives "png", and null when mimeType is
	 * null. A non-null mimeType must contain a slash.
	 */
	public String mimeType() {

		String[] arr = mimeType == null ? null : mimeType.split("/");
		return arr == null ? null : arr[1];
	}

	@Override
	public String toString() {
		return "{" + " name:" + name + " data:" + data + " extra:" + extra + " title:" + title + " size:" + size
				+ " bucketName:" + bucketName + " bucketId:" + bucketId + " width:" + width + " height:" + height
				+ "added:" + added + " mimeType:" + mimeType + " thumbnail:" + thumbnail + " isSelected:" + isSelected + " }";
	}
	
	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Parcel values are read back by position, so this order must match createFromParcel
		// exactly. modified is not written, so it comes back as 0 on the other side.
		dest.writeInt(id);
		dest.writeString(name); 
		dest.writeString(data);
		dest.writeString(extra); 
		dest.writeString(title);
		dest.writeInt(size);
		dest.writeString(bucketName);
		dest.writeString(bucketId);
		dest.writeString(picasaId);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeLong(added);
		dest.writeString(mimeType); 
		dest.writeParcelable(thumbnail, 0);
		dest.writeInt(isSelected? 1:0);
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

		@Override
		public Image createFromParcel(Parcel in) {

			Image image = new Image();
			
			image.id = in.readInt();
			image.name = in.readString();
			image.data = in.readString();
			image.extra = in.readString(); 
			image.title = in.readString();
			image.size = in.readInt();
			image.bucketName = in.readString();
			image.bucketId = in.readString();
			image.picasaId = in.readString();
			image.width = in.readInt();
			image.height = in.readInt();
			image.added = in.readLong();
			image.mimeType = in.readString(); 
			// Passing the Thumbnail class loader lets the nested Parcelable be rebuilt.
			image.thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
			// The boolean travels as an int, with 1 meaning true.
			image.isSelected = (in.readInt() == 1);
			
			return image;
		}

		@Override
		public Image[] newArray(int size) {

			return new Image[size];
		}
	};
	
	public static class ImageComparator implements Comparator<Image> {

		@Override
		public int compare(Image image1, Image image2) {

			// This gives descending order by added time: added 200 against 100 returns -1, so the
			// image added at 200 sorts first.
			return image1.added < image2.added? 1: (image1.added == image2.added? 0:-1);
		}
	}
}
