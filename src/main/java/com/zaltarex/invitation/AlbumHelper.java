/*
 * Keeps one shared instance that scans the media store for images, attaches thumbnail rows and
 * groups the images by bucket id into ImageBucket objects. init must be called with a Context
 * before the first getImagesBucketList, because both queries use the stored resolver. The scan
 * runs on the first request and again only when refresh is true. Other calls reuse bucketList and
 * return a fresh sorted copy of its values.
 */
package com.zaltarex.invitation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 从系统媒体库读取图片和缩略图，按相册分组。
 */
public class AlbumHelper {

	/**
	 * Created on the first getHelper call and kept from then on.
	 */
	private static AlbumHelper instance;

	private ContentResolver resolver;

	/**
	 * Keyed by bucket id, then cleared and refilled by each scan, so lists returned earlier keep
	 * the old ImageBucket objects.
	 */
	private HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();

	private boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context's resolver is kept; later calls change nothing.
		if (resolver == null) {
			resolver = context.getContentResolver();
		}
	}

	/**
	 * 相册列表，按系统默认相册排序；refresh 为 true 时重新扫描媒体库。
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		List<ImageBucket> list = new ArrayList<ImageBucket>(bucketList.values());
		Collections.sort(list, new ImageBucket.ImageBucketComparator());
		return list;
	}

	private HashMap<Integer, Thumbnail> getThumbnails() {
		HashMap<Integer, Thumbnail> thumbnails = new HashMap<Integer, Thumbnail>();
		String[] columns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.KIND,
				MediaStore.Images.Thumbnails.WIDTH, MediaStore.Images.Thumbnails.HEIGHT };
		Cursor cur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur == null) {
			return thumbnails;
		}
		try {
			while (cur.moveToNext()) {
				Thumbnail t = new Thumbnail();
				t.id = cur.getInt(0);
				t.imageId = cur.getInt(1);
				t.data = cur.getString(2);
				t.kind = cur.getInt(3);
				t.width = cur.getInt(4);
				t.height = cur.getInt(5);
				// Keyed by image id. If an image has several thumbnail rows, the last row read
				// wins.
				thumbnails.put(t.imageId, t);
			}
		} finally {
			cur.close();
		}
		return thumbnails;
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		HashMap<Integer, Thumbnail> thumbnails = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.MIME_TYPE };
		Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur == null) {
			// Marked as built even when the query fails, so later calls without refresh return an
			// empty list instead of retrying.
			hasBuilt = true;
			return;
		}
		try {
			while (cur.moveToNext()) {
				Image image = new Image();
				image.id = cur.getInt(0);
				image.name = cur.getString(1);
				image.data = cur.getString(2);
				image.title = cur.getString(3);
				image.size = cur.getInt(4);
				image.bucketName = cur.getString(5);
				image.bucketId = cur.getString(6);
				image.picasaId = cur.getString(7);
				image.width = cur.getInt(8);
				image.height = cur.getInt(9);
				image.added = cur.getLong(10);
				image.modified = cur.getLong(11);
				image.mimeType = cur.getString(12);
				// The lookup gives null for images with no thumbnail row.
				image.thumbnail = thumbnails.get(image.id);
				// Rows without a file path or bucket id are left out of every bucket.
				if (image.data == null || image.bucketId == null) {
					continue;
				}
				ImageBucket bucket = bucketList.get(image.bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					// A null bucket name is stored as an empty string.
					bucket.setBucketName(image.bucketName == null ? "" : image.bucketName);
					bucketList.put(image.bucketId, bucket);
				}
				bucket.add(image);
			}
		} finally {
			cur.close();
		}
		hasBuilt = true;
	}
}
