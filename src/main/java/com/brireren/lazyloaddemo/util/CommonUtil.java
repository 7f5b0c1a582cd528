/*
 * Chooses the base folder for the app's saved files: external storage when it is mounted and
 * writable, otherwise the JVM temporary directory.
 */
package com.brireren.lazyloaddemo.util;

import android.os.Environment;

import java.io.File;

public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Ends with a separator. Without an SD card the app may write to, this is java.io.tmpdir, which
	 * Android points at the app's own cache folder.
	 */
	public static String getRootFilePath() {
		// Mounted storage is not enough on its own: the root must also be writable.
		if (hasSDCard() && Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}
		return System.getProperty("java.io.tmpdir") + File.separator;
	}
}
