package com.zaltarex.growup.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 运动视频，来自 VideoAction!list.zk 的 videos 数组。videoLength 单位为秒，cover 为 FileCenter 图片名。
 */
public class Video implements Parcelable {

	private String title;
	private long videoLength;
	private String cover;
	private String videoUrl;

	public String getTitle() {
		return title;
	}

	public long getVideoLength() {
		return videoLength;
	}

	public String getCover() {
		return cover;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeLong(videoLength);
		dest.writeString(cover);
		dest.writeString(videoUrl);
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

		@Override
		public Video createFromParcel(Parcel in) {
			Video video = new Video();
			video.title = in.readString();
			video.videoLength = in.readLong();
			video.cover = in.readString();
			video.videoUrl = in.readString();
			return video;
		}

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
}
