/*
 * Opens files from the app's cache folder for other apps through a content URI, and answers the
 * other provider calls with nothing: no rows, no inserted URI, a count of zero.
 */
package com.velvovan.DCPortableGameClient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the photo that GoogleServicesWrapper writes to the cache folder for a Google+ share, read
 * only, at content://<package>.share/photo/<file>.
 */
public class SharePhotoProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File cache = getContext().getCacheDir();
		// Only the last segment builds the file, so the checks below decide whether the whole URI
		// matched; for photo/.. the file's parent equals the cache folder, and only the
		// leading-dot rule rejects it.
		File file = new File(cache, uri.getLastPathSegment());
		// Only "photo/<file>", and only a file directly in the cache folder.
		if (uri.getPathSegments().size() != 2 || !"photo".equals(uri.getPathSegments().get(0))
				|| !cache.equals(file.getParentFile()) || file.getName().startsWith(".")) {
			throw new FileNotFoundException(uri.toString());
		}
		// The mode the caller asks for is not used; the descriptor is read only in every case.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports this type without the file being looked at.
		return "image/*";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
