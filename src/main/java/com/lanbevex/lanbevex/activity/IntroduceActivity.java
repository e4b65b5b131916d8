/*
 * Shows the introduction layout with a no-op handler; the start button opens the home screen and
 * then finishes this screen, so pressing back from home does not return to the introduction. A
 * failed inflation is only logged.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.util.DebugBase;

/**
 * Shown once, on the first start: a short introduction of the app, then on to the home screen.
 */
public class IntroduceActivity extends ActivityBase {
	private static final String TAG = "IntroduceActivity";

	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);

		if (!setContentViewCatchException(R.layout.introduce)) {
			DebugBase.Log(TAG, "onCreate exception");
		}
	}

	public static void showActivity(Context from) {
		Intent it = new Intent(from, IntroduceActivity.class);
		from.startActivity(it);
	}

	// 开始使用: 进入首页
	public void startOnClick(View view) {
		HomeActivity.showActivity(this);
		// Finished right after home is started, which takes this screen off the back stack.
		finish();
	}
}
