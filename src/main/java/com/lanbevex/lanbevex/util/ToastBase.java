package com.lanbevex.lanbevex.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanbevex.lanbevex.sys.ApplicationBase;

/**
 * Short toasts on the application context. Callers on worker threads (uploads, network results)
 * are served too: the toast is posted to the main thread instead of being shown in place.
 */
public class ToastBase {
	private static final String TAG = "ToastBase";
	/**
	 * Bound to the main looper, so this class can be first used on any thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void show(int resId) {
		// The string is looked up on the caller's thread; only the toast is posted.
		show(ApplicationBase.getContext().getString(resId));
	}

	public static void show(final String text) {
		DebugBase.Log(TAG, "show text[" + text + "]");
		// On the main thread the toast shows at once, keeping call order with other main-thread
		// work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ApplicationBase.getContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(ApplicationBase.getContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
