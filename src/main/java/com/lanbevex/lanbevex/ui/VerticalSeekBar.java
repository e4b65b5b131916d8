package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanbevex.lanbevex.util.DebugBase;

/**
 * SeekBar drawn rotated by 90 degrees; width and height are swapped when measuring, sizing and
 * drawing, and touch y maps to progress.
 */
public class VerticalSeekBar extends SeekBarBase {

	private static final String TAG = "VerticalSeekBar";

	private Context mContext = null;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

	public VerticalSeekBar(Context context) {
		super(context);
		init(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		DebugBase.Log(TAG, "init mContext[" + mContext + "]");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// width and height are swapped for the vertical orientation
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs exchanged, then reports the result swapped
		// back so the view stands vertically.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotation plus translating by the width places the horizontally drawn bar inside the
		// vertical bounds; the order must stay rotate then translate.
		canvas.rotate(90);
		canvas.translate(0, - this.getWidth());
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isEnabled()) {
			return false;
		}

		int action = event.getActionMasked();
		float y = event.getY();
		DebugBase.Log(TAG, "onTouchEvent y[" + y + "] action[" + action + "]");
		// Touches other than a lift at the very top or within 20 pixels of the bottom are ignored
		// but still consumed, so no progress change fires there; a lift there is clamped into the band.
		if ((y > 0 && y < getHeight() - 20) || action == MotionEvent.ACTION_UP) {
			if (action == MotionEvent.ACTION_UP) {
				y = Math.max(0, Math.min(y, getHeight() - 20));
			}

            // Progress is proportional to y: max 100, height 400 and y 200 give 50.
            int progress = computeProgress(y);
    		switch (action) {
    		case MotionEvent.ACTION_DOWN:
    			setPressed(true);
    			onStartTrackingTouch(progress);
    			// The thumb is shifted by -y to follow the finger along the rotated axis.
    			setThumbOffset( (int) -y);
    			break;
    		case MotionEvent.ACTION_UP:
    			setThumbOffset( (int) -y);
    			onStopTrackingTouch(progress);
    			setPressed(false);
    			break;
    		case MotionEvent.ACTION_MOVE:
    			onProgressChanged(progress);
    			setThumbOffset( (int) -y);
    			break;
    		// Cancel only clears the pressed state; no stop notification is sent to the listener.
    		case MotionEvent.ACTION_CANCEL:
    			setPressed(false);
    			break;
    		}
		}

		// Always claims the event while enabled, even outside the active band, so parents never
		// get it.
		return true;
	}

    private int computeProgress(float y) {
        return (int) (getMax() * y / getHeight());
    }

    /**
     * Set the listener to be notified when the progress level has changed.
     * @param l The OnSeekBarChangeListener to use.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * set notification on touch event started
     *
     * @param progress the current progress level. This will be in the range
     *            0..max where max was set by setMax(int).
     */
    private void onStartTrackingTouch(int progress) {
    	if (mOnSeekBarChangeListener != null) {
    		mOnSeekBarChangeListener.onStartTrackingTouch(progress);
    	}
    }

    /**
     * set notification on touch event stopped
     *
     * @param progress the current progress level. This will be in the range
     *            0..max where max was set by setMax(int).
     */
    private void onStopTrackingTouch(int progress) {
    	if (mOnSeekBarChangeListener != null) {
    		mOnSeekBarChangeListener.onStopTrackingTouch(progress);
    	}
    }

    /**
     * set notification on progress change
     *
     * @param progress the current progress level. This will be in the range
     *            0..max where max was set by setMax(int).
     */
    private void onProgressChanged(int progress) {
    	if (mOnSeekBarChangeListener != null) {
    		mOnSeekBarChangeListener.onProgressChanged(progress);
    	}
    }

    /**
     * Own listener type reporting only progress values, unlike the framework SeekBar listener.
     */
    public interface OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed.
         *
         * @param progress the current progress level. This will be in the range
         *            0..max where max was set by setMax(int). (The default value
         *            for max is 100.)
         */
        void onProgressChanged(int progress);

        /**
         * Notification that the touch has started.
         *
         * @param progress the current progress level. This will be in the range
         *            0..max where max was set by setMax(int). (The default value
         *            for max is 100.)
         */
        void onStartTrackingTouch(int progress);

        /**
         * Notification that the touch gesture has ended.
         *
         * @param progress the current progress level. This will be in the range
         *            0..max where max was set by setMax(int). (The default value
         *            for max is 100.)
         */
        void onStopTrackingTouch(int progress);
    }
}
