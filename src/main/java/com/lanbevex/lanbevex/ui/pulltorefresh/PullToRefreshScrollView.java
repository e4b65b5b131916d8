package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView: pull down at the top, pull up at the bottom. The child given in the
 * layout file becomes the ScrollView's child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDirection() {
		return VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Counts as at the top only when the scroll is exactly 0.
		return 0 == getRefreshableView().getScrollY();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// No child counts as at the end. With a child of 1200 and a view of 800, the end is at 400
		// or more; a child shorter than the view is always at the end.
		return null == child || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
