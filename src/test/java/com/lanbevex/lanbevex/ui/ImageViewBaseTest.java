/*
 * Robolectric tests for ImageViewBase: one writes a frameless, forever-looping GIF and checks that
 * threads started while loading it leave no ImageViewBase code running; the other drags across a
 * view with no image and checks its matrix stays untouched.
 */
package com.lanbevex.lanbevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageViewBaseTest {

	@Test
	public void aGifWithNoFrameThatLoopsForeverEndsItsPlayback() throws Exception {
		// A 1x1 GIF89a with a NETSCAPE block that repeats forever (0) and no image.
		File file = File.createTempFile("empty", ".gif");
		FileOutputStream out = new FileOutputStream(file);
		out.write("GIF89a".getBytes("US-ASCII"));
		out.write(new byte[] {1, 0, 1, 0, 0, 0, 0, 0x21, (byte) 0xFF, 11});
		out.write("NETSCAPE2.0".getBytes("US-ASCII"));
		out.write(new byte[] {3, 1, 0, 0, 0, 0x3B});
		out.close();

		// Snapshotting the live threads first lets the set difference isolate threads started by
		// setImageFileName.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ImageViewBase view = new ImageViewBase(RuntimeEnvironment.getApplication());
		view.setImageFileName(file.getPath());
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		try {
			for (Thread thread : started) {
				// Each new thread gets up to 2000 ms to end; if still alive, any stack frame from
				// ImageViewBase or its inner classes fails the test.
				thread.join(2000);
				for (StackTraceElement frame : thread.getStackTrace()) {
					assertFalse(frame.getClassName().startsWith(ImageViewBase.class.getName()));
				}
			}
		} finally {
			// Runs even when an assertion fails, so playback is stopped before the next test.
			view.stopGif();
		}
	}

	@Test
	public void aDragBeforeAnyImageIsSetMovesNothing() {
		ImageViewBase view = new ImageViewBase(RuntimeEnvironment.getApplication());
		view.enableGesture(true);
		long now = SystemClock.uptimeMillis();
		// Down at (10,10) then move to (40,30) is a 30 by 20 pixel drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
		// A new Matrix is the identity, so equality means the drag applied no translation.
		assertEquals(new Matrix(), view.getImageMatrix());
	}
}
