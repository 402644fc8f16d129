/*
 * Stand-in for the ACache file cache (org.afinal.simplecache), written from this app's calls only. One file per key
 * in the given directory; when the files pass maxSize bytes or maxCount entries, the least recently used go first.
 */
package org.afinal.simplecache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

public class ACache {

	private final File dir;
	private final long maxSize;
	private final int maxCount;

	private ACache(File dir, long maxSize, int maxCount) {
		this.dir = dir;
		this.maxSize = maxSize;
		this.maxCount = maxCount;
	}

	public static ACache get(File cacheDir, long maxSize, int maxCount) {
		cacheDir.mkdirs();
		return new ACache(cacheDir, maxSize, maxCount);
	}

	private File file(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public synchronized void put(String key, byte[] value) {
		File f = file(key);
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			f.delete();
			return;
		}
		trim();
	}

	/** The bytes stored under key, or null. */
	public synchronized byte[] getAsBinary(String key) {
		File f = file(key);
		if (!f.isFile())
			return null;
		try {
			RandomAccessFile in = new RandomAccessFile(f, "r");
			try {
				byte[] data = new byte[(int) in.length()];
				in.readFully(data);
				f.setLastModified(System.currentTimeMillis());
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long size = 0;
		for (File f : files)
			size += f.length();
		int count = files.length;
		for (int i = 0; i < files.length - 1 && (size > maxSize || count > maxCount); i++) {
			size -= files[i].length();
			count--;
			files[i].delete();
		}
	}
}
