/*
 * Draws a slide switch from an "on" background, an "off" background and a button bitmap, and sets
 * its state from touch. onTouch records the finger's x position and whether a slide is in
 * progress, then redraws. onDraw uses those values to pick the background and place the button. On
 * release or cancel, the switch turns on if the finger ended in the right half of the background,
 * and the listener is called only when the state actually changed. The view's size is the
 * on-background bitmap's size, so setImageResource, which init runs in every constructor, must
 * come before any measure or draw.
 */
package com.lanbevex.lanbevex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevex.lanbevex.R;

public class SlipSwitchBase extends View implements View.OnTouchListener {

	private Bitmap mSwitchOnBg, mSwitchOffBg, mSlipBtn;

	/**
	 * Resting button positions for the on and off states; onDraw reads only their left edges. The
	 * on position is measured from the off background's width.
	 */
	private Rect mOnRec, mOffRec;

	private boolean mIsSlipping = false;

	private boolean mIsSwitchOn = false;

	/**
	 * Becomes true once a listener is set, and from then on it gates the call in onTouch.
	 */
	private boolean mIsSwitchListenerOn = false;

	/**
	 * Last touch x. onDraw picks the background from this value even when no slide is in progress,
	 * so the value left by the last gesture still counts after release.
	 */
	private float mCurrentX;
	private float mPreviousX;

	private OnSwitchListener mOnSwitchListener;

	public SlipSwitchBase(Context context) {
		super(context);
		init();
	}

    public SlipSwitchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
		init();
    }

    public SlipSwitchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init();
    }

	private void init() {
		setOnTouchListener(this);
		setImageResource(R.drawable.slip_switch_bg,
				R.drawable.slip_switch_bg, R.drawable.slip_switch_btn);
	}

	/**
	 * Decodes all three bitmaps again on every call. Subclasses can call this to use other images.
	 */
	protected void setImageResource(int switchOnBkg,
			int switchOffBkg, int slipBtn) {
		// 读取图片
		mSwitchOnBg = BitmapFactory.decodeResource(this.getResources(),
				switchOnBkg);
		mSwitchOffBg = BitmapFactory.decodeResource(this.getResources(),
				switchOffBkg);
		mSlipBtn = BitmapFactory.decodeResource(this.getResources(),
				slipBtn);

		// 打开状态的区域
		mOnRec = new Rect(mSwitchOffBg.getWidth() - mSlipBtn.getWidth(), 0,
				mSwitchOffBg.getWidth(), mSlipBtn.getHeight());
		// 关闭状态的区域
		mOffRec = new Rect(0, 0, mSlipBtn.getWidth(), mSlipBtn.getHeight());
	}

	protected void setSwitchState(boolean switchState) {
		mIsSwitchOn = switchState;
	}

	protected boolean getSwitchState() {
		return mIsSwitchOn;
	}

	public void updateSwitchState(boolean switchState) {
		mIsSwitchOn = switchState;
		invalidate();
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float left_SlipBtn;

		// 画背景图，根据滑块位置选择关闭或打开时的背景图
		if (mCurrentX < (mSwitchOnBg.getWidth() / 2)) {
			canvas.drawBitmap(mSwitchOffBg, matrix, paint);
		} else {
			canvas.drawBitmap(mSwitchOnBg, matrix, paint);
		}

		if (mIsSlipping) { // 是否是在滑动状态
			// While sliding, the button is centred under the finger. Once the finger passes the
			// right edge of the background, the button is pinned flush right.
			if (mCurrentX > mSwitchOnBg.getWidth()) // 防止滑块划出边界
				left_SlipBtn = mSwitchOnBg.getWidth() - mSlipBtn.getWidth();
			else
				left_SlipBtn = mCurrentX - mSlipBtn.getWidth() / 2;

		} else {
			if (mIsSwitchOn) // 根据开关状态来设置滑块的位置
				left_SlipBtn = mOnRec.left;
			else
				left_SlipBtn = mOffRec.left;
		}

		// 对滑块位置进行异常判断
		if (left_SlipBtn < 0)
			left_SlipBtn = 0;
		else if (left_SlipBtn > (mSwitchOnBg.getWidth() - mSlipBtn
				.getWidth()))
			left_SlipBtn = this.mSwitchOnBg.getWidth() - mSlipBtn.getWidth();

		// 画滑块
		canvas.drawBitmap(mSlipBtn, left_SlipBtn, 0, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 控件大小取背景图的尺寸
		setMeasuredDimension(mSwitchOnBg.getWidth(), mSwitchOnBg.getHeight());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// A press outside the background is not consumed. It also skips the redraw and leaves
			// the slide state unchanged.
			if (event.getX() > mSwitchOnBg.getWidth()
					|| event.getY() > mSwitchOnBg.getHeight())
				return false;
			mIsSlipping = true;
			mPreviousX = event.getX();
			mCurrentX = mPreviousX;
			break;
		// 弹起
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsSlipping = false;
			boolean previousSwitchStatus = mIsSwitchOn;
			float checkEventX = event.getX();
			// A cancel event's x is not used; the position from the last move decides the state
			// instead.
			if (MotionEvent.ACTION_CANCEL == event.getActionMasked()) {
				checkEventX = mCurrentX;
			}
			// Uses the same threshold as the background choice: with width 100, a release at x 50
			// turns the switch on.
			if (checkEventX >= (mSwitchOnBg.getWidth() / 2)) {
				mIsSwitchOn = true;
			} else {
				mIsSwitchOn = false;
			}
			if (mIsSwitchListenerOn
					&& previousSwitchStatus != mIsSwitchOn) {
				mOnSwitchListener.onSwitched(mIsSwitchOn);
			}
			break;
		// 滑动
		case MotionEvent.ACTION_MOVE:
			mCurrentX = event.getX();
			break;
		default:
			break;
		}

		// Every handled event redraws, so the button follows each move.
		invalidate();

		return true;
	}

	/**
	 * 设置滑动监听器
	 */
	public void setOnSwitchListener(OnSwitchListener listener) {
		// Replaces any earlier listener. Once set, the listener flag is never cleared.
		mOnSwitchListener = listener;
		mIsSwitchListenerOn = true;
	}

	/**
	 * 滑动监听器
	 */
	public interface OnSwitchListener {
		public abstract void onSwitched(boolean isOn);
	}
}
