package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.lanbevex.lanbevex.util.DebugBase;

/**
 * LinearLayout of a header loading view, the refreshable view and a footer loading view. The
 * loading views lie outside the visible area (negative margins); a drag that starts while the
 * refreshable view is at its start edge (or end edge) scrolls the header (or footer) into sight,
 * and a release past the loading view's content size starts a refresh.
 *
 * Views given as children in a layout file go into the refreshable view, and the layout's
 * attributes (numColumns, divider, padding...) are handed to the refreshable view too.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final String TAG = "PullToRefreshBase";

	/** 手指移动距离与内容移动距离之比 */
	static final float FRICTION = 2.0f;

	/** 回弹动画时长（毫秒） */
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	public static enum Mode {
		/** 不能拉动刷新 */
		DISABLED,
		/** 从开始端拉：列表在顶部时下拉，第一页时向右拉 */
		PULL_FROM_START,
		/** 从结束端拉：列表在底部时上拉，最后一页时向左拉 */
		PULL_FROM_END,
		/** 两端都可以 */
		BOTH;

		boolean permitsPullToRefresh() {
			return DISABLED != this;
		}

		boolean showHeaderLoadingLayout() {
			return PULL_FROM_START == this || BOTH == this;
		}

		boolean showFooterLoadingLayout() {
			return PULL_FROM_END == this || BOTH == this;
		}
	}

	/**
	 * RESET, PULL_TO_REFRESH and RELEASE_TO_REFRESH follow the drag; REFRESHING is left only
	 * through onRefreshComplete.
	 */
	private static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** Called with either edge. */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the edge that was pulled: the start edge is "down", the end edge "up". */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView = null;
	private LoadingLayout mHeaderLayout = null;
	private LoadingLayout mFooterLayout = null;

	/** 未在布局或代码里设置时两端都可以拉 */
	private Mode mMode = Mode.BOTH;
	/** 正在拉动或刷新的一端 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	private boolean mScrollingWhileRefreshingEnabled = false;
	private boolean mIsBeingDragged = false;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionX, mInitialMotionY;
	private int mTouchSlop;

	private ValueAnimator mScrollAnimator = null;

	private OnRefreshListener<T> mOnRefreshListener = null;
	private OnRefreshListener2<T> mOnRefreshListener2 = null;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Runs inside the constructor, before subclass fields are assigned, so implementations
		// must not depend on them.
		setOrientation(getPullToRefreshScrollDirection());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Same rule: called from the super constructor, so it may use only its arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		// 布局属性也给了内层视图：id 和可见性只属于外层，内边距只属于内层
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		// The padding attributes already went to the inner view through attrs.
		setPadding(0, 0, 0, 0);

		int direction = getPullToRefreshScrollDirection();
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START, direction);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END, direction);

		// 加载视图的长度和负外边距在 onMeasure 里按本视图的长度算
		if (VERTICAL == direction) {
			// A size of 0 is a placeholder until onMeasure sets the real one.
			addViewInternal(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			// Weight 1 gives the refreshable view all the length between the loading views.
			addViewInternal(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
			addViewInternal(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		} else {
			addViewInternal(mHeaderLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
			addViewInternal(mRefreshableView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			addViewInternal(mFooterLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** The view that holds the content: callers set its adapter, listeners and so on. */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	/**
	 * Read on every touch event; a drag already under way stops at the next event when set to
	 * DISABLED.
	 */
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return State.REFRESHING == mState;
	}

	/**
	 * By default the refreshable view takes no touches while refreshing; true lets it scroll. A
	 * new pull never starts while refreshing.
	 */
	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/**
	 * Only one kind of listener is kept; setting one clears the other.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Starts a refresh from the start edge as if the header had been pulled and released: the
	 * header shows its refreshing state and the listener is called (onRefresh or
	 * onPullDownToRefresh).
	 *
	 * @param doScroll	true scrolls the header into sight; false leaves the content where it is
	 */
	public final void setRefreshing(boolean doScroll) {
		// Ignored while already refreshing, so the listener is never called twice for one refresh.
		if (!isRefreshing()) {
			mCurrentMode = Mode.PULL_FROM_START;
			setState(State.REFRESHING, doScroll);
		}
	}

	/** Ends the refresh: the loading views go back to their pull state and out of sight. */
	public final void onRefreshComplete() {
		// Ignored unless refreshing.
		if (isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	/** Builds the refreshable view from the layout's attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** LinearLayout.VERTICAL or LinearLayout.HORIZONTAL. */
	protected abstract int getPullToRefreshScrollDirection();

	/** Whether the refreshable view shows its first content, so a pull from the start may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its last content, so a pull from the end may begin. */
	protected abstract boolean isReadyForPullEnd();

	/** Children from a layout file go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		// Calls the superclass directly to get past the redirect in addView; -1 appends.
		super.addView(child, -1, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 加载视图各占本视图长度的 1/FRICTION（也就是最远能拉的距离），负外边距把它们放到可见区外
		LayoutParams header = (LayoutParams) mHeaderLayout.getLayoutParams();
		LayoutParams footer = (LayoutParams) mFooterLayout.getLayoutParams();
		if (VERTICAL == getOrientation()) {
			// With a height of 800 and FRICTION 2, header and footer are 400 px each, with margins
			// of -400.
			int size = Math.round(MeasureSpec.getSize(heightMeasureSpec) / FRICTION);
			header.height = footer.height = size;
			header.topMargin = footer.bottomMargin = -size;
		} else {
			int size = Math.round(MeasureSpec.getSize(widthMeasureSpec) / FRICTION);
			header.width = footer.width = size;
			header.leftMargin = footer.rightMargin = -size;
		}
		// The params must be set before the superclass measures with them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// DISABLED lets every touch pass through to the refreshable view.
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}

		final int action = event.getActionMasked();
		// Up or cancel always ends the drag and is never intercepted.
		if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, all further events go to onTouchEvent.
		if (MotionEvent.ACTION_DOWN != action && mIsBeingDragged) {
			return true;
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = mInitialMotionX = event.getX();
				mLastMotionY = mInitialMotionY = event.getY();
				// A new gesture never inherits the last gesture's drag.
				mIsBeingDragged = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// 刷新中不开始新的拉动；不许滚动时把事件拦下来
				if (isRefreshing()) {
					return !mScrollingWhileRefreshingEnabled;
				}

				final float x = event.getX(), y = event.getY();
				final float diff, oppositeDiff;
				if (VERTICAL == getOrientation()) {
					// The last position is updated here only on down, so diff is the whole
					// movement since the finger went down.
					diff = y - mLastMotionY;
					oppositeDiff = x - mLastMotionX;
				} else {
					diff = x - mLastMotionX;
					oppositeDiff = y - mLastMotionY;
				}

				// 沿拉动方向移动超过 touch slop，且多于另一方向，才算拉动
				if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
					// A finger moving down or right pulls the header; up or left, the footer.
					if (diff >= 1f && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
						startDrag(Mode.PULL_FROM_START, x, y);
					} else if (diff <= -1f && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
						startDrag(Mode.PULL_FROM_END, x, y);
					}
				}
				break;
		}

		return mIsBeingDragged;
	}

	private void startDrag(Mode edge, float x, float y) {
		DebugBase.Log(TAG, "startDrag edge[" + edge + "]");
		// 拉动从这一点算起
		mLastMotionX = mInitialMotionX = x;
		mLastMotionY = mInitialMotionY = y;
		mIsBeingDragged = true;
		mCurrentMode = edge;
		// Stops a running bounce-back so it does not fight the finger.
		if (null != mScrollAnimator) {
			mScrollAnimator.cancel();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		// Swallows events so nothing scrolls while a refresh is running.
		if (isRefreshing() && !mScrollingWhileRefreshingEnabled) {
			return true;
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionX = event.getX();
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// 拉过了头且有人接听才刷新，否则弹回去
					if (State.RELEASE_TO_REFRESH == mState
							&& (null != mOnRefreshListener || null != mOnRefreshListener2)) {
						setState(State.REFRESHING, true);
					} else {
						// A release short of the content size, or with no listener, just bounces
						// back.
						setState(State.RESET, false);
					}
					return true;
				}
				break;
		}

		return false;
	}

	/** Moves the content by the pull distance and switches between "pull" and "release". */
	private void pullEvent() {
		final float initialMotionValue, lastMotionValue;
		if (VERTICAL == getOrientation()) {
			initialMotionValue = mInitialMotionY;
			lastMotionValue = mLastMotionY;
		} else {
			initialMotionValue = mInitialMotionX;
			lastMotionValue = mLastMotionX;
		}

		final int newScrollValue;
		final int itemDimension;
		if (Mode.PULL_FROM_END == mCurrentMode) {
			// Footer: from 500 to 300 gives (500 - 300) / 2 = 100; moving the other way clamps at
			// 0. The header branch gives negatives: from 300 to 500 is -100.
			newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		} else {
			newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
		}

		setHeaderScroll(newScrollValue);

		// A scroll of 0 leaves the state as it is.
		if (0 != newScrollValue) {
			// Exactly the content size still counts as pull; only going beyond it means release.
			if (itemDimension >= Math.abs(newScrollValue)) {
				if (State.PULL_TO_REFRESH != mState) {
					setState(State.PULL_TO_REFRESH, false);
				}
			} else if (State.RELEASE_TO_REFRESH != mState) {
				setState(State.RELEASE_TO_REFRESH, false);
			}
		}
	}

	private void setState(State state, boolean doScroll) {
		DebugBase.Log(TAG, "setState state[" + state + "] edge[" + mCurrentMode + "]");
		// The state is set first, so a listener sees isRefreshing true and may end the refresh at
		// once.
		mState = state;
		switch (state) {
			case RESET:
				onReset();
				break;
			case PULL_TO_REFRESH:
				getCurrentLoadingLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				getCurrentLoadingLayout().releaseToRefresh();
				break;
			case REFRESHING:
				onRefreshing(doScroll);
				// 界面先到位，再通知（接听方可能马上就调 onRefreshComplete）
				callRefreshListener();
				break;
		}
	}

	/** Shows the pulled edge's loading view refreshing; doScroll brings it fully into sight. */
	void onRefreshing(boolean doScroll) {
		getCurrentLoadingLayout().refreshing();
		if (doScroll) {
			// Scrolls by the content size, not the whole loading view: negative for the header,
			// positive for the footer.
			smoothScrollTo(Mode.PULL_FROM_END == mCurrentMode ? getFooterSize() : -getHeaderSize());
		}
	}

	/** Puts both loading views back to their pull state and scrolls them out of sight. */
	void onReset() {
		// A reset always ends any drag.
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		// Does nothing when already at 0.
		smoothScrollTo(0);
	}

	private void callRefreshListener() {
		if (null != mOnRefreshListener) {
			mOnRefreshListener.onRefresh(this);
		} else if (null != mOnRefreshListener2) {
			if (Mode.PULL_FROM_END == mCurrentMode) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	final Mode getCurrentMode() {
		return mCurrentMode;
	}

	final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	private LoadingLayout getCurrentLoadingLayout() {
		return Mode.PULL_FROM_END == mCurrentMode ? mFooterLayout : mHeaderLayout;
	}

	final int getHeaderSize() {
		return mHeaderLayout.getContentSize();
	}

	final int getFooterSize() {
		return mFooterLayout.getContentSize();
	}

	/** Scroll along the pull direction: negative shows the header, positive the footer. */
	final int getCurrentScroll() {
		return VERTICAL == getOrientation() ? getScrollY() : getScrollX();
	}

	/** Scrolls to value, no further than the loading views reach. */
	final void setHeaderScroll(int value) {
		// Clamped to the loading view's full size, not its content size: with a size of 400, -500
		// becomes -400.
		int max = VERTICAL == getOrientation() ? mHeaderLayout.getHeight() : mHeaderLayout.getWidth();
		value = Math.min(max, Math.max(-max, value));
		if (VERTICAL == getOrientation()) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	final void smoothScrollTo(int value) {
		// Only one animator writes the scroll at a time.
		if (null != mScrollAnimator) {
			mScrollAnimator.cancel();
		}
		int oldValue = getCurrentScroll();
		// No animator is started when already there; the previous one stays cancelled.
		if (oldValue == value) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(oldValue, value);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.setInterpolator(new DecelerateInterpolator());
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame goes through the same clamp as a drag.
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}
}
