/*
 * Shows an anchored drop-down list of PopupListItem rows in a popup window, with an arrow pointing
 * at the anchor and a pull-to-refresh scroll view around the rows. The constructor inflates the
 * layout through setRootViewId. addItem inflates one row per item, inserts it into mList and
 * records the item in mItemList. show measures the list, places the window above or below the
 * anchor, positions the arrow and picks an enter animation. A row click toggles its checkbox and
 * reports to the OnItemClickListener; for a non-sticky item it also sets mDidAction and dismisses,
 * so onDismiss does not notify the OnDismissListener.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshScrollView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PopupList extends PopupBase implements PopupWindow.OnDismissListener {
	private static final String TAG = "PopupList";

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	/**
	 * mUp and mDown are the containers used when the popup sits below or above the anchor;
	 * showArrow makes one visible and the other GONE.
	 */
	private View mUp = null;
	private View mDown = null;
	private ImageViewBase mArrowUp = null;
	private ImageViewBase mArrowDown = null;
	private Animation mAnim = null;

	private LayoutInflater mInflater = null;
	private ViewGroup mList = null;

	private OnItemClickListener mItemClickListener = null;
	private OnDismissListener mDismissListener = null;
	private PullToRefreshScrollView mScrollView = null;

	/**
	 * Parallel to the child views of mList: index i here is the row added at child position i,
	 * until removeAll clears both.
	 */
	private List<PopupListItem> mItemList = new ArrayList<PopupListItem>();
	/**
	 * Set when a non-sticky row is clicked and reset by show; onDismiss uses it to tell a
	 * dismissal caused by picking a row from any other dismissal.
	 */
	private boolean mDidAction;

	/**
	 * Position where the next row goes in mList, equal to the number of rows added since
	 * construction or the last removeAll.
	 */
	private int mChildPos = 0;
	/**
	 * One of the ANIM_ constants; any other value makes setAnimationStyle set no style at all,
	 * since its switch has no default.
	 */
	private int mAnimStyle;
	/**
	 * When true, a show that opens the window plays mAnim on the list; a show that only updates an
	 * open window does not.
	 */
	private boolean mAnimateTrack;
	private Context mContext = null;

	public interface OnItemClickListener {
		public abstract void onItemClick(PopupList sender, int pos, int actionId, boolean checked);
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	public PopupList(Context context) {
		super(context);

		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAnim = AnimationUtils.loadAnimation(context, R.anim.rail);

		// The curve is 1.2 - (1.55t - 1.1)^2: about -0.01 at t=0, peaking at 1.2 near t=0.71 and
		// ending near 0.9975 at t=1, so the list overshoots before settling.
		mAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				final float inner = (1.55f * t) - 1.1f;
				return 1.2f - inner * inner;
			}
		});

		// Must come after the mInflater assignment, because setRootViewId inflates with it.
		setRootViewId(R.layout.popup_list);

		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;

		mChildPos = 0;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the rows added since the last
	 * removeAll.
	 */
	public PopupListItem getItem(int index) {
		PopupListItem item = mItemList.get(index);
		return item;
	}

	/**
	 * Rebinds every view field to the newly inflated layout and makes it the popup content; rows
	 * added earlier stay in the previous layout's list.
	 */
	public void setRootViewId(int id) {
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		mUp = mRootView.findViewById(R.id.popup_list_up);
		mDown = mRootView.findViewById(R.id.popup_list_down);
		mList = (ViewGroup) mRootView.findViewById(R.id.popup_list_list);
		mScrollView = (PullToRefreshScrollView) mRootView
				.findViewById(R.id.popup_list_scroll);
		mArrowDown = (ImageViewBase) mRootView
				.findViewById(R.id.popup_list_arrow_down);
		mArrowUp = (ImageViewBase) mRootView
				.findViewById(R.id.popup_list_arrow_up);

		mScrollView.setScrollingWhileRefreshingEnabled(true);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
	}

	/**
	 * Turns the track animation played by show on or off.
	 */
	public void mAnimateTrack(boolean animateTrack) {
		mAnimateTrack = animateTrack;
	}

	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	public void addItem(PopupListItem action) {
		addItem(action, false);
	}

	/**
	 * The row index captured below is mChildPos, which removeAll resets to 0 as it clears
	 * mItemList, so getItem(pos) in the click handler reads the item added for this row.
	 */
	public void addItem(final PopupListItem item, boolean checked) {
		mItemList.add(item);

		Drawable icon = null;

		String title = item.getTitle();
		int resId = item.getIcon();

		if (0 != resId) {
			Resources res = mContext.getResources();
			icon = res.getDrawable(resId);
		}

		View container = mInflater.inflate(R.layout.popup_list_item, null);
		final ImageViewBase img = (ImageViewBase) container
				.findViewById(R.id.popup_list_item_icon);
		final TextViewBase text = (TextViewBase) container
				.findViewById(R.id.popup_list_item_title);
		final CheckBoxBase checkbox = (CheckBoxBase) container
				.findViewById(R.id.popup_list_item_checkbox);
		ImageViewBase divider = (ImageViewBase) container
				.findViewById(R.id.popup_list_item_divider);
		// Only the first row after construction or removeAll hides its divider, so dividers fall
		// between rows and never above the top one.
		if (1 == mItemList.size()) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setEmojiText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		boolean isShowCheckBox = item.isShowCheckBox();
		if (isShowCheckBox) {
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setChecked(checked);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		// With the checkbox taking no clicks or focus, every tap lands on the container listener,
		// which toggles the box itself.
		checkbox.setClickable(false);
		checkbox.setFocusable(false);

		final int pos = mChildPos;
		final int id = item.getId();

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugBase.Log(TAG, "container onClick");
				// The toggle happens before the listener call, so the listener receives the new
				// state; a hidden checkbox still flips.
				checkbox.setChecked(!checkbox.isChecked());

				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(PopupList.this, pos, id,
							checkbox.isChecked());
				}

				if (!getItem(pos).isSticky()) {
					mDidAction = true;

					// Posting delays the dismiss until this click handler has returned.
					v.post(new Runnable() {
						public void run() {
							dismiss();
						}
					});
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);

		// Inserting at mChildPos appends, since mChildPos equals the child count of mList.
		mList.addView(container, mChildPos);

		item.setView(container);

		mChildPos++;
	}

	/**
	 * Clears views and items together and resets mChildPos, keeping row positions and mItemList
	 * indices aligned for later addItem calls.
	 */
	public void removeAll() {
		mList.removeAllViews();
		mItemList.clear();
		mChildPos = 0;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Recomputes placement from the anchor's current screen position on every call; if the window
	 * is already showing, it is moved and resized rather than reopened.
	 */
	public void show(View anchor) {
		preShow();
		mDidAction = false;

		int screenWidth = Util.getScreenWidth();
		int screenHeight = Util.getScreenHeight();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		DebugBase.Log(TAG,
				"show left[" + anchorRect.left + "] right["
						+ anchorRect.right + "] top[" + anchorRect.top
						+ "] bottom[" + anchorRect.bottom + "]");
		try {
			mList.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mArrowUp.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "show e[" + e.toString() + "]");
		}

		// The height allows for the list plus one arrow, using mArrowUp's measured height.
		int viewWidth = mList.getMeasuredWidth();
		int viewHeight = mList.getMeasuredHeight() + mArrowUp.getMeasuredHeight();
		int popW = viewWidth;
		int popH = viewHeight;
		// Centers the popup on the anchor: an anchor spanning x 100 to 300 with a 400-wide list
		// gives popX 0 and arrorX 200.
		int popX = anchorRect.centerX() - popW / 2;
		int popY = 0;
		int arrorX = 0;
		boolean onTop = false;

		// arrorX is computed before the clamp below: with a 500-wide list under that anchor, popX
		// is -50 and arrorX 250, and then popX becomes 0.
		arrorX = anchorRect.centerX() - popX;
		if (popX < 0) {
			popX = 0;
		}

		// Goes above when more screen lies above the anchor than below. On a 1920-high screen, an
		// anchor at y 1500 to 1600 has 1500 above versus 320 below, so onTop; a 1700-high view
		// gives popY -200, clamped to 0 with popH 1500.
		if (anchorRect.top > screenHeight - anchorRect.bottom) {
			onTop = true;
			popY = anchorRect.top - viewHeight;
			if (popY < 0) {
				popY = 0;
				popH = anchorRect.top;
			}
		} else {
			onTop = false;
			popY = anchorRect.bottom;
			// Below the anchor only the height is trimmed to the remaining screen, and popY stays
			// at the anchor's bottom.
			if (popY + viewHeight > screenHeight) {
				popH = screenHeight - popY;
			}
		}

		DebugBase.Log(TAG, "show screenWidth[" + screenWidth
				+ "] screenHeight[" + screenHeight + "] viewWidth[" + viewWidth
				+ "] viewHeight[" + viewHeight + "]");
		DebugBase.Log(TAG, "show popX[" + popX + "] popY[" + popY + "] popW["
				+ popW + "] popH[" + popH + "] onTop[" + onTop + "]");

		// Above the anchor the down arrow points at it; below it, the up arrow.
		showArrow(((onTop) ? R.id.popup_list_arrow_down
				: R.id.popup_list_arrow_up), arrorX);

		setAnimationStyle(screenWidth, arrorX, onTop);
		if (mWindow.isShowing()) {
			mWindow.update(popX, popY, popW, popH);
		} else {
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popX, popY);
			// The size is applied after showAtLocation, and only this first-show path starts the
			// track animation.
			mWindow.update(popW, popH);
			if (mAnimateTrack) {
				mList.startAnimation(mAnim);
			}
		}
	}

	/**
	 * Picks the window style from mAnimStyle and whether the popup is above the anchor. For
	 * ANIM_AUTO, arrowPos (the arrow's left edge inside the popup) is compared with quarters of
	 * the screen width: on a 1080-wide screen, up to 270 grows from the left, 271 to 809 from the
	 * center, and 810 or more from the right.
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;
		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_AUTO:
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < screenWidth / 4 * 3) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
			}

			break;
		}
	}

	/**
	 * Shows the container and arrow for the chosen side, hides the other container with GONE and
	 * the other arrow with INVISIBLE, and sets a left margin so the arrow's center lands at
	 * requestedX; mArrowUp's width, which show measures, is used for either arrow.
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View show = (whichArrow == R.id.popup_list_arrow_up) ? mUp
				: mDown;
		final View hide = (whichArrow == R.id.popup_list_arrow_up) ? mDown
				: mUp;
		final View showArrow = (whichArrow == R.id.popup_list_arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.popup_list_arrow_up) ? mArrowDown
				: mArrowUp;

		final int arrowWidth = mArrowUp.getMeasuredWidth();
		final int localX = requestedX - arrowWidth / 2;
		show.setVisibility(View.VISIBLE);
		hide.setVisibility(View.GONE);

		DebugBase.Log(TAG, "showArrow requestedX[" + requestedX + "]");
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();
		param.leftMargin = localX;
		showArrow.setLayoutParams(param);
		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Passing this, a PopupWindow.OnDismissListener rather than a PopupList.OnDismissListener,
	 * resolves to the inherited overload that takes that type, registering onDismiss below.
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		setOnDismissListener(this);
		mDismissListener = listener;
	}

	/**
	 * The listener hears only dismissals that were not caused by clicking a non-sticky row.
	 */
	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * The refresh methods delegate to the pull-to-refresh scroll view that wraps the rows.
	 */
	public void setOnRefreshListener(
			PullToRefreshBase.OnRefreshListener<ScrollView> listener) {
		mScrollView.setOnRefreshListener(listener);
	}

	public void setOnRefreshListener(
			PullToRefreshBase.OnRefreshListener2<ScrollView> listener) {
		mScrollView.setOnRefreshListener(listener);
	}

	public void onRefreshComplete() {
		mScrollView.onRefreshComplete();
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		mScrollView.setMode(mode);
	}

}
