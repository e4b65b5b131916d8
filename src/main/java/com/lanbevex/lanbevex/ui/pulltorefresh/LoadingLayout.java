/*
 * Builds the loading view in code and switches its text and icons as a pull goes on. The
 * constructor stacks the icon and the spinner in one slot, next to or above a column with a main
 * and a sub line. It places that content on the frame by pull direction and edge, picks the edge's
 * labels, then calls reset. PullToRefreshBase moves the view through reset, pullToRefresh,
 * releaseToRefresh and refreshing from its setState. The ILoadingLayout setters change labels,
 * drawable and typeface between these calls.
 */
package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;

/**
 * Header or footer of a pull-to-refresh view: a label (pull / release / refreshing), an optional
 * indicator drawable and a spinner shown while refreshing. The content sits at the edge facing
 * the refreshable view, so it is the first part to come into sight when pulled.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private LinearLayout mInnerLayout = null;
	private ImageView mHeaderImage = null;
	private ProgressBar mHeaderProgress = null;
	private TextView mHeaderText = null;
	private TextView mSubHeaderText = null;

	/** 拉动方向：LinearLayout.VERTICAL 或 HORIZONTAL */
	private final int mScrollDirection;

	private CharSequence mPullLabel = null;
	private CharSequence mRefreshingLabel = null;
	private CharSequence mReleaseLabel = null;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, int scrollDirection) {
		super(context);
		mScrollDirection = scrollDirection;

		float density = getResources().getDisplayMetrics().density;
		// Ten density-independent pixels turned into pixels, for example 10 × 2.0 = 20 px, or 10 ×
		// 1.5 = 15 px.
		int padding = Math.round(10 * density);

		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setGravity(Gravity.CENTER);
		mInnerLayout.setPadding(padding, padding, padding, padding);

		// 图标和进度圈占同一个位置：拉动时显示图标，刷新时显示进度圈
		mHeaderImage = new ImageView(context);
		mHeaderImage.setVisibility(View.GONE);
		mInnerLayout.addView(mHeaderImage);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mInnerLayout.addView(mHeaderProgress);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		textLayout.setPadding(padding, 0, padding, 0);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTypeface(Typeface.DEFAULT_BOLD);
		textLayout.addView(mHeaderText);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setGravity(Gravity.CENTER);
		mSubHeaderText.setVisibility(View.GONE);
		textLayout.addView(mSubHeaderText);
		mInnerLayout.addView(textLayout);

		// Only PULL_FROM_END counts as the end edge; every other mode gets the start edge's
		// gravity and labels.
		boolean fromEnd = PullToRefreshBase.Mode.PULL_FROM_END == mode;
		FrameLayout.LayoutParams lp = null;
		if (LinearLayout.VERTICAL == scrollDirection) {
			// 上下拉动：图标在文字左边，头部的内容贴底，尾部的内容贴顶
			mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | (fromEnd ? Gravity.TOP : Gravity.BOTTOM));
		} else {
			// 左右拉动：图标在文字上边，窄列里文字折行，头部的内容贴右，尾部的内容贴左
			mInnerLayout.setOrientation(LinearLayout.VERTICAL);
			// Caps both text lines at 64 dp, for example 64 × 3.0 = 192 px, so long labels wrap
			// inside the narrow side column instead of widening it.
			mHeaderText.setMaxWidth(Math.round(64 * density));
			mSubHeaderText.setMaxWidth(Math.round(64 * density));
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_VERTICAL | (fromEnd ? Gravity.LEFT : Gravity.RIGHT));
		}
		addView(mInnerLayout, lp);

		if (fromEnd) {
			mPullLabel = context.getString(R.string.ptr_from_end_pull_label);
			mRefreshingLabel = context.getString(R.string.ptr_from_end_refreshing_label);
			mReleaseLabel = context.getString(R.string.ptr_from_end_release_label);
		} else {
			mPullLabel = context.getString(R.string.ptr_pull_label);
			mRefreshingLabel = context.getString(R.string.ptr_refreshing_label);
			mReleaseLabel = context.getString(R.string.ptr_release_label);
		}

		// Shows the pull label with the icon hidden, since no drawable has been set yet.
		reset();
	}

	/**
	 * Length of the visible content along the pull direction: pulling further than this (after
	 * friction) means "release to refresh".
	 */
	int getContentSize() {
		// Both sizes are 0 before the first layout pass. In PullToRefreshBase.pullEvent a zero
		// size makes any non-zero pull count as release to refresh.
		return LinearLayout.VERTICAL == mScrollDirection ? mInnerLayout.getHeight() : mInnerLayout.getWidth();
	}

	void reset() {
		mHeaderText.setText(mPullLabel);
		// Undoes the 180 degree turn from releaseToRefresh. The spinner is hidden before showImage
		// so the icon can take the shared slot again.
		mHeaderImage.setRotation(0);
		mHeaderProgress.setVisibility(View.GONE);
		showImage();
	}

	void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		// Turning the icon back lets a drag that goes past the threshold and returns show the pull
		// state again.
		mHeaderImage.setRotation(0);
	}

	void releaseToRefresh() {
		// 图标掉头，提示松手
		mHeaderText.setText(mReleaseLabel);
		mHeaderImage.setRotation(180);
	}

	void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		// The icon only comes back through showImage, from reset or from setLoadingDrawable once
		// the spinner is hidden.
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	private void showImage() {
		// With no drawable the icon is gone, so it leaves no empty gap beside the text.
		mHeaderImage.setVisibility(null != mHeaderImage.getDrawable() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// TextUtils.isEmpty treats both null and "" as empty, so either one hides the sub line.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
		// 刷新中显示的是进度圈，图标等复位时再出现
		if (View.VISIBLE != mHeaderProgress.getVisibility()) {
			showImage();
		}
	}

	/** Takes effect the next time the pull state is shown. */
	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	/** Takes effect the next time the refreshing state is shown. */
	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	/** Takes effect the next time the release state is shown. */
	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// Replaces the bold typeface the constructor gave the main line, and sets the same one on
		// the sub line.
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}
}
