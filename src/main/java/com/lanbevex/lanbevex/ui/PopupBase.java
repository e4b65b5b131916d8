package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a PopupWindow plus the content view a subclass gives it. A subclass
 * calls setContentView once its layout is inflated, then preShow before it places mWindow with
 * showAtLocation or update.
 */
public class PopupBase {
	protected Context mContext = null;
	protected PopupWindow mWindow = null;
	protected View mRootView = null;

	public PopupBase(Context context) {
		mContext = context;
		// One window per popup, reused for every show.
		mWindow = new PopupWindow(context);
	}

	/**
	 * Readies the window for a show: the content view's own background is the only one drawn,
	 * the window takes focus so its edit fields get the keyboard, and a touch outside or the back
	 * key closes it (a PopupWindow needs a background for those to work).
	 */
	protected void preShow() {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The window takes its size from the content view.
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// The content view is set again from mRootView. If setContentView was never called, the
		// window gets null content.
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * The listener runs on every dismiss, including outside touches and the back key.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	/**
	 * Closing a popup that is not showing does nothing.
	 */
	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}
}
