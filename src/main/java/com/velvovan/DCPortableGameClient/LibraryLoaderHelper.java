package com.velvovan.DCPortableGameClient;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library that the installer failed to unpack: it copies the library out of the APK
 * into the app's own folder and loads it from there.
 */
public class LibraryLoaderHelper {

	private static final String TAG = "LibraryLoaderHelper";
	private static final String WORKAROUND_DIR = "lib_workaround";

	/**
	 * True when the library was copied out of the APK and loaded; false on any failure.
	 */
	public static boolean tryLoadLibraryUsingWorkaround(Context context, String library) {
		String fileName = System.mapLibraryName(library);
		File libFile = new File(context.getDir(WORKAROUND_DIR, Context.MODE_PRIVATE), fileName);
		try {
			ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
			try {
				for (String abi : Build.SUPPORTED_ABIS) {
					ZipEntry entry = apk.getEntry("lib/" + abi + "/" + fileName);
					if (entry == null) {
						continue;
					}
					InputStream in = apk.getInputStream(entry);
					try {
						OutputStream out = new FileOutputStream(libFile);
						try {
							byte[] buffer = new byte[16 * 1024];
							for (int n; (n = in.read(buffer)) > 0; ) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					System.load(libFile.getAbsolutePath());
					return true;
				}
			} finally {
				apk.close();
			}
			Log.e(TAG, fileName + " is not in the APK");
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.e(TAG, "Failed to load " + fileName, e);
		}
		return false;
	}

	/**
	 * The loaded copies are no longer needed once loaded; the next launch may load normally.
	 */
	public static void deleteWorkaroundLibrariesAsynchronously(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] files = context.getDir(WORKAROUND_DIR, Context.MODE_PRIVATE).listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}, TAG).start();
	}
}
