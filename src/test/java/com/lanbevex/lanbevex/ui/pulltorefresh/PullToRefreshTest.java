package com.lanbevex.lanbevex.ui.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ui.GridViewBase;

/**
 * Pull to refresh driven by touch events on a PullToRefreshListView of three items (all on screen,
 * so the list is at its top and at its bottom), and the emoji grid's GridViewBase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {

	private Activity mActivity;
	private PullToRefreshListView mListView;
	private int mPullDownCount = 0;
	private int mPullUpCount = 0;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mListView = new PullToRefreshListView(mActivity, null);
		mListView.getRefreshableView().setAdapter(new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_list_item_1, new String[] {"one", "two", "three"}));
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullDownCount++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullUpCount++;
			}
		});
		mActivity.setContentView(mListView);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mListView.getHeight() > 0);
	}

	@Test
	public void pullDownPastThresholdRefreshesUntilComplete() {
		drag(50, 350);
		assertEquals(1, mPullDownCount);
		assertEquals(0, mPullUpCount);
		assertTrue(mListView.isRefreshing());
		assertTrue(shows(R.string.ptr_refreshing_label));

		mListView.onRefreshComplete();
		settle();
		assertFalse(mListView.isRefreshing());
		assertFalse(shows(R.string.ptr_refreshing_label));
		assertEquals(0, mListView.getScrollY());
	}

	@Test
	public void shortPullCallsNothing() {
		drag(50, 90);
		assertEquals(0, mPullDownCount + mPullUpCount);
		assertFalse(mListView.isRefreshing());
		assertEquals(0, mListView.getScrollY());
	}

	@Test
	public void pullUpAtBottomInBothMode() {
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		drag(350, 50);
		assertEquals(0, mPullDownCount);
		assertEquals(1, mPullUpCount);
		assertTrue(shows(R.string.ptr_from_end_refreshing_label));
	}

	@Test
	public void gridViewBaseShowsAdapterItems() {
		GridViewBase grid = new GridViewBase(mActivity, null);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
				new String[] {"a", "b", "c", "d", "e"}));
		mActivity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(5, grid.getChildCount());
		assertEquals("e", ((TextView) grid.getChildAt(4)).getText().toString());
		// 3 columns: the fourth item starts the second row
		assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(3).getLeft());
		assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
	}

	/** Finger down at y0, five moves to y1, finger up; then lets the scroll animation finish. */
	private void drag(float y0, float y1) {
		long downTime = SystemClock.uptimeMillis();
		dispatch(downTime, downTime, MotionEvent.ACTION_DOWN, y0);
		for (int i = 1; i <= 5; i++) {
			dispatch(downTime, downTime + 10 * i, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 5);
		}
		dispatch(downTime, downTime + 60, MotionEvent.ACTION_UP, y1);
		settle();
	}

	private void dispatch(long downTime, long eventTime, int action, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 100, y, 0);
		mListView.dispatchTouchEvent(event);
		event.recycle();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Whether a view on screen (visible and attached) shows the string. */
	private boolean shows(int resId) {
		ArrayList<View> found = new ArrayList<View>();
		mListView.findViewsWithText(found, mActivity.getString(resId), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.isShown()) {
				return true;
			}
		}
		return false;
	}
}
