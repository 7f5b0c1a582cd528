/*
 * Small UI helpers shared by the app's screens. toastMessage can be called from a background
 * thread. showResultDialog keeps its dialog in a static field so dismissDialog can close it later,
 * and bmpToByteArray encodes a bitmap as PNG.
 */
package com.g.lc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class Util {
	/**
	 * Holds only the newest dialog: a second showResultDialog replaces the reference, so
	 * dismissDialog reaches only the one shown last.
	 */
	private static AlertDialog dialog;

	/**
	 * Safe from any thread: the toast is shown on the activity's UI thread.
	 */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Dismisses the dialog showResultDialog showed, if it is still showing.
	 */
	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static void showResultDialog(Context context, String message, String title) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.qd_app_inf), null).show();
	}

	/**
	 * PNG bytes of the bitmap, which is recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens after compress has written every byte, so the bitmap must not be
			// used by the caller afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
