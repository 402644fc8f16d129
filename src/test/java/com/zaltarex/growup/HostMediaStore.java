/*
 * Records each path passed to a scan_file call, in order, and answers with a content Uri whose id
 * is that path's position in the list counted from one. openFile reverses the mapping by taking
 * one from the Uri's id. register must run before the framework makes the call, so that the
 * external volume reads as mounted and the provider answers under the media authority.
 */
package com.zaltarex.growup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's media store in the Robolectric host, which has none. An app that targets SDK 23 and
 * starts ACTION_IMAGE_CAPTURE with a file:// EXTRA_OUTPUT makes the framework (Intent.maybeConvertFileToContentUri)
 * call MediaStore.scanFile, i.e. call("scan_file", path) on this authority, and hand the camera the content Uri in
 * the answer's EXTRA_STREAM. This answers that call with a Uri for the file and opens the file for that Uri.
 */
public class HostMediaStore extends ContentProvider {
	/**
	 * Entries are never removed, so ids stay fixed for the test's life; a path scanned twice gets
	 * two ids.
	 */
	private final List<File> files = new ArrayList<File>();

	/** registers the media store with the host, its external volume mounted, as the device has them */
	public static void register() {
		// Set before the provider exists, so code that checks the external storage state finds the
		// volume available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Only the scan call gets an answer; any other method gets null.
		if (!"scan_file".equals(method))
			return null;
		files.add(new File(arg));
		Bundle out = new Bundle();
		// The path is added before size is read, so the id equals the new entry's 1-based index:
		// the third scan answers with id 3.
		out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", files.size()));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The id minus one indexes the list; an id of 0 or above the list size throws
		// IndexOutOfBoundsException rather than FileNotFoundException.
		return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * Only call and openFile serve the camera flow; the other entry points return null or 0.
	 */
	public boolean onCreate() { return true; }
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String where, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
