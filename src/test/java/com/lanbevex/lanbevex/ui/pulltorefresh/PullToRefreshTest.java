package com.lanbevex.lanbevex.ui.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.activity.AppHost;
import com.lanbevex.lanbevex.activity.LetterActivity;
import com.lanbevex.lanbevex.activity.StrollActivity;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.stub.StandInServer;

/**
 * Pull to refresh inside the screens that use it, against the server stand-in: the stroll grid
 * (pull down, three strolls all on screen) and the letter list (pull up, by login state).
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	private StandInServer mServer = null;

	@Before
	public void setUp() throws Exception {
		mServer = AppHost.startServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void strollGridRefreshesOnOpenAndWhenPulledDownPastTheThreshold() throws Exception {
		AppHost.startApp();
		AppHost.nextStartedActivity();
		StrollActivity activity = Robolectric.buildActivity(StrollActivity.class).setup().get();
		final PullToRefreshGridView grid = activity.findViewById(R.id.stroll_gridview);
		assertTrue(AppHost.runUntil(() -> !grid.isRefreshing() && grid.getRefreshableView().getCount() == 3));

		// A 40 px pull stays under the threshold: no refresh, and settle lets the header scroll
		// back to 0.
		drag(grid, 50, 90);
		settle();
		assertFalse(grid.isRefreshing());
		assertEquals(0, grid.getScrollY());

		// A 300 px pull passes the threshold, so the refresh has started by the time the finger
		// lifts, with no idling.
		drag(grid, 50, 350);
		assertTrue(grid.isRefreshing());
		assertTrue(shows(grid, R.string.ptr_refreshing_label));
		// The stand-in's reply completes the refresh and the header goes away.
		assertTrue(AppHost.runUntil(() -> !grid.isRefreshing()));
		assertFalse(shows(grid, R.string.ptr_refreshing_label));
		assertEquals(0, grid.getScrollY());
		assertEquals(3, grid.getRefreshableView().getCount());
	}

	@Test
	public void letterListPullsOnlyWhenLoggedInAndThenFromTheEndToo() throws Exception {
		AppHost.saveAccount("13800000001", "123456");
		AppHost.startApp();
		AppHost.nextStartedActivity();
		assertTrue(ApplicationBase.isLogin());

		LetterActivity activity = Robolectric.buildActivity(LetterActivity.class).setup().get();
		final PullToRefreshListView list = activity.findViewById(R.id.letter_list);
		assertTrue(AppHost.runUntil(() -> !list.isRefreshing()));
		// Finger moves up by 300 px, a pull from the end, which shows the from-end label.
		drag(list, 350, 50);
		assertTrue(list.isRefreshing());
		assertTrue(shows(list, R.string.ptr_from_end_refreshing_label));
		assertTrue(AppHost.runUntil(() -> !list.isRefreshing()));

		// Logging out turns pulling off on the open screen.
		ApplicationBase.logoutSuccess();
		// The condition is always true and the result is not asserted, so this call waits on
		// nothing.
		AppHost.runUntil(() -> true);
		drag(list, 50, 350);
		settle();
		assertFalse(list.isRefreshing());
		assertEquals(0, list.getScrollY());
	}

	/** Finger down at y0, five moves to y1, finger up. */
	private static void drag(View view, float y0, float y1) {
		long downTime = SystemClock.uptimeMillis();
		dispatch(view, downTime, downTime, MotionEvent.ACTION_DOWN, y0);
		for (int i = 1; i <= 5; i++) {
			// Evenly spaced moves, 10 ms apart; for 50 to 350 they land at 110, 170, 230, 290,
			// 350.
			dispatch(view, downTime, downTime + 10 * i, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 5);
		}
		// 10 ms after the last move, at the end point, so the release adds no extra distance.
		dispatch(view, downTime, downTime + 60, MotionEvent.ACTION_UP, y1);
	}

	/** Lets the scroll back animation finish. */
	private static void settle() {
		// Advances the paused main looper by 500 ms of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void dispatch(View view, long downTime, long eventTime, int action, float y) {
		// x is fixed at 100; only y matters for these vertical pulls.
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		// Obtained events come from a shared pool, so each goes back after dispatch.
		event.recycle();
	}

	/** Whether a view on screen (visible and attached) shows the string. */
	private static boolean shows(View root, int resId) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the string, ignoring case, hidden views included.
		root.findViewsWithText(found, root.getContext().getString(resId), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// False if the view or any ancestor is not VISIBLE, or it is not attached.
			if (view.isShown()) {
				return true;
			}
		}
		return false;
	}
}
