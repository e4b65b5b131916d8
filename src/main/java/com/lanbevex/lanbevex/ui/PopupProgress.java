/*
 * Shows a full-screen overlay with a progress bar, a percentage label and two buttons whose click
 * handlers and control label the caller supplies. setProgress moves the bar and label together,
 * while uploadStart and uploadFail switch the label and control button between the running and
 * failed states.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

public class PopupProgress extends PopupBase {
	private static final String TAG = "PopupProgress";

	private ViewGroup mRootView = null;
	private ProgressBarBase mProgressBar = null;
	private ButtonBase mBackground = null;
	private ButtonBase mControl = null;
	private TextViewBase mProgress = null;
	
	public PopupProgress(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) inflater.inflate(R.layout.popup_progressbar, null);
		mProgressBar = (ProgressBarBase) mRootView.findViewById(R.id.popup_progressbar_progressbar);
		mBackground = (ButtonBase) mRootView.findViewById(R.id.popup_progressbar_background);
		mControl = (ButtonBase) mRootView.findViewById(R.id.popup_progressbar_control);
		mProgress = (TextViewBase) mRootView.findViewById(R.id.popup_progressbar_progress);
		setContentView(mRootView);

		// Swallow clicks on the overlay so they do not reach views underneath
		RelativeLayoutBase layout = (RelativeLayoutBase) mRootView.findViewById(R.id.popup_progressbar_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void show(View view) {
		// Any Throwable while showing is logged and swallowed, so the caller carries on without
		// the overlay.
		try {
			preShow();

			int screenWidth = Util.getScreenWidth();
			int screenHeight = Util.getScreenHeight();

			int popW = screenWidth;
			int popH = screenHeight;
			int popX = 0;
			int popY = 0;

			if (mWindow.isShowing()) {
				mWindow.update(popX, popY, popW, popH);
			} else {
				mWindow.showAtLocation(view, Gravity.NO_GRAVITY, popX, popY);
				mWindow.update(popW, popH);
			}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "show e[" + e.toString() + "]");
		}
	}

	/**
	 * The label is the raw value plus a percent sign (42 gives 42%) with no scaling, so it matches
	 * the bar only when the bar's maximum is 100.
	 */
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		mProgress.setText(progress + "%");
	}

	public void setBackgroundOnClick(View.OnClickListener l) {
		mBackground.setOnClickListener(l);
	}
	
	public void setControlOnClick(View.OnClickListener l) {
		mControl.setOnClickListener(l);
	}
	
	public void setControlText(int id) {
		mControl.setText(id);
	}
	
	public void uploadStart() {
		// Restores the percentage label from the bar's current value, replacing text such as the
		// failure message set by uploadFail.
		mProgress.setText(mProgressBar.getProgress() + "%");
	}
	
	public void uploadFail() {
		// The control button becomes a retry button, and the bar keeps its last value.
		mProgress.setText(R.string.upload_fail);
		mControl.setText(R.string.retry);
	}
}
