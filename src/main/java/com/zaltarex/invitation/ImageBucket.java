/*
 * Groups one album's images by id and tracks the latest added time among them as the album's
 * modified time. getImageList returns a copy sorted newest first. Three comparators order albums.
 * The first uses a name-keyword weight, then modified time. The second compares names character by
 * character. The third uses newest modified time, then the keyword weight.
 */
package com.zaltarex.invitation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 相册
 */
public class ImageBucket {
	
	/** 相册名称 */
	private String bucketName;
	
	/**
	 * -1 marks a bucket with no images yet, and getModified returns it until the first add.
	 */
	private long modified = -1;
	
	/** 相册图片列表  */
	public HashMap<Integer, Image> imageMap = new HashMap<Integer,Image>();
	
	public void add(Image image) {
		
		// Keeps the largest added value seen, so adds at 100, 300 and 200 leave 300.
		if(modified == -1) {
			modified = image.added;
		} else {
			modified = modified < image.added? image.added: modified;
		}
		
		// An image whose id is already present replaces the earlier entry, so getCount counts
		// distinct ids.
		imageMap.put(image.id, image);
	}
	
	public ArrayList<Image> getImageList() {
		
		ArrayList<Image> list = new ArrayList<Image>();
		
		if(imageMap.size() > 0) {
			// Copies the map's values into a new list and sorts them by ImageComparator, newest
			// added first.
			list.addAll(imageMap.values());
			Collections.sort(list, new Image.ImageComparator());
		}
		
		return list;
	}
	
	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	
	public int getCount() {
		return imageMap.size();
	}
	
	public long getModified() {
		return modified;
	}
	
	/** 系统默认相册排序 */
	public static class ImageBucketComparator implements Comparator<ImageBucket> {

		@Override
		public int compare(ImageBucket bucket1, ImageBucket bucket2) {
			
			int w1 = containsKey(bucket1.bucketName);
			int w2 = containsKey(bucket2.bucketName);
			
			// When neither name has a keyword (both weigh 8), the older modified bucket comes
			// first. Otherwise the lower weight wins, so "Camera" (1) against "Screenshots" (4)
			// returns -3.
			if(w1 == 8 && w2 == 8) {
				
				return bucket1.modified < bucket2.modified? -1: (bucket1.modified == bucket2.modified? 0:1);
			}
			
			return w1 - w2;
		}
		
		private int containsKey(String name) {
			
			// Keywords are tested in order and the first match wins, so "Camera Downloads" weighs
			// 1, not 6. The bucket name must be set before comparing.
			name = name.toLowerCase();
			
			int ret = 8;
			
			if(name.contains("camera")) {
				ret = 1;
			} else if(name.contains("photo")) {
				ret = 2;
			} else if(name.contains("picture")) {
				ret = 3;
			} else if(name.contains("screenshot")) {
				ret = 4;
			} else if(name.contains("screencapture")) {
				ret = 5;
			} else if(name.contains("download")) {
				ret = 6;
			} else if(name.contains("image")) {
				ret = 7;
			}
			
			return ret;
		}
	}

	/** 字母排序 */
	public static class ImageBucketComparator1 implements Comparator<ImageBucket> {

		@Override
		public int compare(ImageBucket bucket1, ImageBucket bucket2) {
			
			int len1 = bucket1.bucketName.length();
			int len2 = bucket2.getBucketName().length();
			int lim = Math.min(len1, len2);

			char v1[] = bucket1.bucketName.toCharArray();
			char v2[] = bucket2.getBucketName().toCharArray();

			int k = 0;
			// Walks the shared prefix. Where either character is a digit it returns c2 - c1 at
			// once, otherwise the first differing characters decide.
			while (k < lim) {
				
				char c1 = v1[k];
				char c2 = v2[k];
				
				if(Character.isDigit(c1) || Character.isDigit(c2)) {
					return c2 - c1;
				}else if (c1 != c2) {
					return c1 - c2;
				}
				
				k++;
			}
			
			// When one name is a prefix of the other, the shorter name sorts first.
			return len1 - len2;
		}
	}
	
	/** 最近修改的相册放在最前面 */
	public static class ImageBucketComparator2 implements Comparator<ImageBucket> {

			@Override
			public int compare(ImageBucket bucket1, ImageBucket bucket2) {
				
				int ret = 0;
				
				// A more recent modified time sorts first. On a tie, the lower keyword weight
				// decides.
				if(bucket1.modified < bucket2.modified) {
					ret = 1;
				}else if(bucket1.modified == bucket2.modified){
					
					int w1 = containsKey(bucket1.bucketName);
					int w2 = containsKey(bucket2.bucketName);
					ret = w1 - w2;
				}else{
					ret = -1;
				}
				
				return ret;
			}
			
			private int containsKey(String name) {
				
				// Uses the same keyword weights as ImageBucketComparator, from 1 for "camera" to 8
				// for no match.
				name = name.toLowerCase();
				
				int ret = 8;
				
				if(name.contains("camera")) {
					ret = 1;
				} else if(name.contains("photo")) {
					ret = 2;
				} else if(name.contains("picture")) {
					ret = 3;
				} else if(name.contains("screenshot")) {
					ret = 4;
				} else if(name.contains("screencapture")) {
					ret = 5;
				} else if(name.contains("download")) {
					ret = 6;
				} else if(name.contains("image")) {
					ret = 7;
				}
				
				return ret;
			}
		}

}
