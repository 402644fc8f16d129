/*
 * Holds one thumbnail record with its id, data string, image id, kind, width and height, and moves
 * it across parcels. writeToParcel and CREATOR handle the fields in the same order, and toString
 * lists every field except id.
 */
package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;

public class Thumbnail implements Parcelable {
	private static final long serialVersionUID = 5332289819082211334L;

	public int id;
	public String data;
	public int imageId;
	public int kind;
	public int width;
	public int height;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		sb.append("data:" + data);
		sb.append(" imageId:" + imageId);
		sb.append(" kind:" + kind);
		sb.append(" width:" + width);
		sb.append(" height:" + height);
		sb.append(" }");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(data);
		dest.writeInt(imageId);
		dest.writeInt(kind);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<Thumbnail> CREATOR = new Parcelable.Creator<Thumbnail>() {
		@Override
		public Thumbnail createFromParcel(Parcel source) {
			Thumbnail img = new Thumbnail();
			img.id = source.readInt();
			// Must follow writeToParcel's order: id, data, imageId, kind, width, height; a
			// mismatch shifts every later value.
			img.data = source.readString();
			img.imageId = source.readInt();
			img.kind = source.readInt();
			img.width = source.readInt();
			img.height = source.readInt();
			return img;
		}

		@Override
		public Thumbnail[] newArray(int size) {
			return new Thumbnail[size];
		}
	};
}
