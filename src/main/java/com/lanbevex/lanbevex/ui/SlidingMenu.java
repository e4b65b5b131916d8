package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lanbevex.lanbevex.util.DebugBase;

/**
 * A side menu over the content: the children given in the layout are the content, and the view
 * given to setMenu is a panel along the left edge that slides in over them and out again.
 * Showing and hiding take effect at once (visibility and isMenuShowing); the slide is only drawn.
 */
public class SlidingMenu extends FrameLayout {
	private static final String TAG = "SlidingMenu";

	// 滑动动画时长(毫秒)
	private static final long SLIDE_DURATION = 250;

	// 菜单面板
	private View mMenu = null;

	// 菜单是否显示
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the menu panel over the content, hidden. A panel without layout params fills the
	 * height and takes its own width; a panel set before replaces the old one.
	 */
	public void setMenu(View menu) {
		if (null != mMenu) {
			removeView(mMenu);
		}
		mMenu = menu;
		// menu must not be null: it is dereferenced here.
		if (null == mMenu.getLayoutParams()) {
			mMenu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A new panel always starts hidden, so the flag is cleared with it.
		mMenu.setVisibility(View.GONE);
		mMenuShowing = false;
		// 最后加入, 画在内容之上
		addView(mMenu);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		DebugBase.Log(TAG, "showMenu mMenuShowing[" + mMenuShowing + "]");
		// Does nothing before setMenu, and a second call while showing does not restart the slide.
		if (null != mMenu && !mMenuShowing) {
			mMenuShowing = true;
			mMenu.setVisibility(View.VISIBLE);
			// -1.0 starts the panel one own width to the left, fully off the left edge.
			mMenu.startAnimation(slide(-1.0f, 0.0f));
		}
	}

	public void showContent() {
		DebugBase.Log(TAG, "showContent mMenuShowing[" + mMenuShowing + "]");
		if (null != mMenu && mMenuShowing) {
			mMenuShowing = false;
			// A gone child is still drawn while its animation runs, so the panel slides out.
			mMenu.startAnimation(slide(0.0f, -1.0f));
			mMenu.setVisibility(View.GONE);
		}
	}

	// 水平滑动, 以面板自身宽度为单位
	private Animation slide(float fromX, float toX) {
		// Only X moves; RELATIVE_TO_SELF makes 1.0 equal to the panel's own width.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF,
				toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(SLIDE_DURATION);
		return animation;
	}
}
