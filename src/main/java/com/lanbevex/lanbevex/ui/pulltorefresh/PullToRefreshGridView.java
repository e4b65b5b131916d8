package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Pull-to-refresh GridView: pull down at the top, pull up at the bottom. The layout's GridView
 * attributes (numColumns, spacing...) apply to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDirection() {
		return VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		if (0 < gridView.getFirstVisiblePosition()) {
			return false;
		}
		View first = gridView.getChildAt(0);
		return null == first || first.getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		if (gridView.getLastVisiblePosition() < gridView.getCount() - 1) {
			return false;
		}
		View last = gridView.getChildAt(gridView.getChildCount() - 1);
		return null == last || last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
	}
}
