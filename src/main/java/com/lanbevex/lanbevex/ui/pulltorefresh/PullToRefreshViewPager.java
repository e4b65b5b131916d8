package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pull-to-refresh ViewPager, pulled sideways: to the right on the first page (the start edge,
 * onPullDownToRefresh) and to the left on the last page (the end edge, onPullUpToRefresh).
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDirection() {
		// Header on the left, footer on the right.
		return HORIZONTAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ViewPager viewPager = getRefreshableView();
		PagerAdapter adapter = viewPager.getAdapter();
		// With no adapter, both edges may be pulled.
		return null == adapter || 0 == viewPager.getCurrentItem();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager viewPager = getRefreshableView();
		PagerAdapter adapter = viewPager.getAdapter();
		// With 5 pages, ready at page 4; an empty adapter gives -1, so it is always ready.
		return null == adapter || viewPager.getCurrentItem() >= adapter.getCount() - 1;
	}
}
