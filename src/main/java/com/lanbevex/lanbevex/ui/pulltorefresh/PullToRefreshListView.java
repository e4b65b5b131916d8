package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView: pull down at the top, pull up at the bottom.
 *
 * The list's row 0 is a header row of its own (so adapter item i is at list position i + 1): while
 * refreshing from the top it shows the refreshing state in place of the outer header, so the
 * loading row scrolls with the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private LoadingLayout mListHeaderLayout = null;

	public PullToRefreshListView(Context context) {
		super(context);
		// Must follow super: field initializers run after the super constructor and would set this
		// field back to null.
		addListHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addListHeader(context);
	}

	private void addListHeader(Context context) {
		// 列表第0行：平时隐藏（高度为0），从顶部刷新时显示
		FrameLayout frame = new FrameLayout(context);
		mListHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, VERTICAL);
		mListHeaderLayout.setVisibility(View.GONE);
		frame.addView(mListHeaderLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// false makes row 0 unselectable.
		getRefreshableView().addHeaderView(frame, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected int getPullToRefreshScrollDirection() {
		return VERTICAL;
	}

	@Override
	void onRefreshing(boolean doScroll) {
		ListView listView = getRefreshableView();
		// 没有适配器时列表不显示第0行，由外层头部显示
		if (Mode.PULL_FROM_START != getCurrentMode() || null == listView.getAdapter()) {
			super.onRefreshing(doScroll);
			return;
		}

		// The outer header goes back to its pull state, since row 0 shows the refreshing state
		// now.
		getHeaderLayout().reset();
		mListHeaderLayout.setVisibility(View.VISIBLE);
		mListHeaderLayout.refreshing();
		if (doScroll) {
			// 第0行接替外层头部：内容先保持不动，再滑回原位
			setHeaderScroll(getCurrentScroll() + getHeaderSize());
			listView.setSelection(0);
			smoothScrollTo(0);
		}
	}

	@Override
	void onReset() {
		if (View.VISIBLE == mListHeaderLayout.getVisibility()) {
			mListHeaderLayout.setVisibility(View.GONE);
			// 第0行还在屏幕上时由外层头部接替它的位置，再随复位滑走，内容不跳动
			if (0 == getRefreshableView().getFirstVisiblePosition()) {
				setHeaderScroll(-getHeaderSize());
			}
		}
		// The base then resets both outer loading views and scrolls to 0.
		super.onReset();
	}

	@Override
	protected boolean isReadyForPullStart() {
		return Utils.isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return Utils.isLastItemVisible(getRefreshableView());
	}
}
