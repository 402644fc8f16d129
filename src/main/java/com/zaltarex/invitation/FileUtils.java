/*
 * Creates target files for the camera and removes the compressed copies a draft no longer needs.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * 发帖用到的文件：拍照的目标文件，压缩副本的删除。
 */
public class FileUtils {

	/**
	 * 拍照的目标文件，放在应用的图片目录下，名称按时间生成且不与已有文件重名。
	 */
	public static File getOutputMediaFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long time = System.currentTimeMillis();
		File file = new File(dir, "IMG_" + time + ".jpg");
		// Counts up from the current millisecond until a free name turns up: if IMG_<t>.jpg
		// exists, IMG_<t+1>.jpg is tried next. The file itself is not created.
		while (file.exists()) {
			file = new File(dir, "IMG_" + (++time) + ".jpg");
		}
		return file;
	}

	public static void deleteFile(Context context, String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * 删除图片的压缩副本（extra），原图不动。
	 */
	public static void deleteFiles(ArrayList<Image> images) {
		if (images == null) {
			return;
		}
		for (Image image : images) {
			// Null lists and null entries are skipped. extra stays set afterwards and still names
			// the deleted path.
			if (image != null && image.extra != null) {
				new File(image.extra).delete();
			}
		}
	}
}
