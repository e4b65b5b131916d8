package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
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
		// attrs go to the grid; the base then clears the grid's id and the outer view's padding.
		return new GridView(context, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDirection() {
		// Header above the grid, footer below.
		return VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Pulling down starts only while the first item is in sight.
		return Utils.isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return Utils.isLastItemVisible(getRefreshableView());
	}
}
