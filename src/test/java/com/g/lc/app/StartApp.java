/*
 * Launches the app, waits for the news tab to fill with articles, and saves a PNG of the whole
 * window to target/start.png. It first writes and decodes a 1x1 PNG as a warm-up for native
 * graphics. Native graphics mode is what lets the decor view draw real pixels into the bitmap.
 */
package com.g.lc.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: the app from its launcher intent against the stub server, then a screenshot in target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		// Host set-up: native graphics must meet its first file decode on this thread, not on the image loader's.
		File warm = new File("target/warm.png");
		try (FileOutputStream out = new FileOutputStream(warm)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Decoding the file written just above is the warm-up itself; what the single pixel holds
		// does not matter.
		BitmapFactory.decodeFile(warm.getPath());
		Android11773GameActivity main = launch();
		InformationListActivity news = (InformationListActivity) main.activityGroup.getActivity("tabhome");
		// The shot waits until the news tab holds rows, so it shows a filled list rather than an
		// empty one.
		waitFor(() -> news.mInfoList.size() > 0);
		// The real-time sleep lets work on other threads finish. idleFor then runs whatever those
		// threads posted to the main looper within 100 ms of looper time.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View decor = main.getWindow().getDecorView();
		// The decor view must already be laid out, because a width or height of zero makes
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory, and target/ must already exist or
		// FileOutputStream throws.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
