/*
 * Holds the post draft in static fields shared by every screen of the process, and prepares the
 * chosen images for upload. compressImage walks the images once. It skips an image whose extra
 * still names an existing file, reads size and type with a bounds-only decode, and then writes
 * either a downsampled JPEG or a raw copy into cache/compress, recording that path in extra.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发帖草稿：已选图片和正文（各界面共用）。
 */
public class Bimp {

	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;

	public static ArrayList<Image> images = new ArrayList<Image>();

	public static CharSequence content = "";

	/**
	 * 为每张还没有压缩副本的图片写一份压缩副本，路径记入 extra；同时补上宽、高和 MIME 类型。
	 * GIF 原样复制，保留动画。
	 */
	public static void compressImage(Context context) throws IOException {
		// Loops over a copy, so it works on the list as it was at the call. An IOException stops
		// the loop; images handled before it keep their new extra.
		for (Image image : new ArrayList<Image>(images)) {
			if (image.extra != null && new File(image.extra).isFile()) {
				continue;
			}
			File src = new File(image.data);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(src, opts);
			if (opts.outMimeType != null) {
				image.mimeType = opts.outMimeType;
			}
			if (image.width <= 0 || image.height <= 0) {
				image.width = opts.outWidth;
				image.height = opts.outHeight;
			}

			File dir = new File(context.getCacheDir(), "compress");
			dir.mkdirs();
			// createTempFile gives every copy a unique name; GIF copies also get the .jpg suffix.
			File out = File.createTempFile("img", ".jpg", dir);
			Bitmap bmp = null;
			if (!"image/gif".equalsIgnoreCase(image.mimeType)) {
				int sample = 1;
				// Finds the smallest power of two that brings the longest side to 1280 or below.
				// 4000x3000 goes 1, 2, 4 and decodes to about 1000x750.
				while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
					sample *= 2;
				}
				// A new Options object clears inJustDecodeBounds from the first pass.
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
				bmp = decode(src, opts);
			}
			if (bmp != null) {
				FileOutputStream os = new FileOutputStream(out);
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
				} finally {
					os.close();
					bmp.recycle();
				}
			} else {
				// Reached for GIFs and for files that fail to decode, so the original bytes are
				// kept.
				org.apache.commons.io.FileUtils.copyFile(src, out);
			}
			image.extra = out.getAbsolutePath();
		}
	}

	private static Bitmap decode(File file, BitmapFactory.Options opts) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
}
