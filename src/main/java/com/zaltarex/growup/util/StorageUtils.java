/*
 * Picks a cache folder and falls back to the internal one whenever external is not requested, not
 * mounted or unavailable.
 */
package com.zaltarex.growup.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录：优先使用外部存储上的应用缓存目录，不可用时使用内部缓存目录。
 */
public class StorageUtils {

	public static File getCacheDirectory(Context context, boolean preferExternal) {
		File cacheDir = null;
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even while storage is mounted.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}
}
