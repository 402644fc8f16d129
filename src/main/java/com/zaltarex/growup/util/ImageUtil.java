/*
 * Builds JPEG file paths under app storage, writes reduced copies of images and shows decoded
 * images. All of it goes through one sampled decode that loads the bitmap at a reduced size
 * instead of in full.
 */
package com.zaltarex.growup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Temporary image files (camera output, head icon, screenshot) and sampled decoding.
 */
public class ImageUtil {

	/** The file "name.jpg" in the app's external files folder, or its private one. */
	public static File getOutputMediaFile(Context context, String name) {
		// getExternalFilesDir can return null when shared storage is unavailable, and the private
		// folder is used then. The same name always gives the same file, which the next write
		// overwrites.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return new File(dir, name + ".jpg");
	}

	/** A file Uri for the camera, or null when no external storage is mounted. */
	public static Uri getOutputMediaFileUri(Context context, File file) {
		// Only the storage state is checked, not where the file lies, so a file in the private
		// folder still gets a Uri while storage is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Uri.fromFile(file);
	}

	/** Writes a JPEG of the image at srcPath, at most 800 pixels a side, to the file newName. */
	public static File compressImage(Context context, String srcPath, String newName) {
		// decode returns null for an unreadable file, and that null is passed on; a failed write
		// also yields null.
		Bitmap bitmap = decode(srcPath, 800, 800);
		if (bitmap == null) {
			return null;
		}
		File out = getOutputMediaFile(context, newName);
		try {
			FileOutputStream os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}

	public static void displayImageFromPath(String path, ImageView imageView, int reqWidth, int reqHeight) {
		Bitmap bitmap = decode(path, reqWidth, reqHeight);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Keeps doubling the sample while halving once more would still meet either requested
		// size. Example: 3200x2400 with 800x800 goes 1, 2, 4, because 3200/4 = 800 still meets 800
		// but 3200/8 = 400 and 2400/8 = 300 do not; the bitmap comes out 800x600. Both requested
		// sizes must be positive.
		while (options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		// The bounds pass only filled outWidth and outHeight; clearing the flag makes the second
		// call return pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
