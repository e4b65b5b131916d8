/*
 * A VideoView that records its MediaController and consumes touches only when one is attached. In
 * that case only ACTION_DOWN is passed to VideoView's own handling. Every other event, and every
 * touch while no controller is set, returns false, so the event is left for other handlers.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanbevex.lanbevex.util.DebugBase;

public class VideoViewBase extends VideoView {

	private static final String TAG = "VideoViewBase";

	private MediaController mMediaController = null;

	public VideoViewBase(Context context) {
		super(context);
	}

	public VideoViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
		// Stored so that onTouchEvent can tell whether a controller is attached.
		mMediaController = controller;
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Starts as false, so a press with no controller is not consumed, and the rest of that
    	// gesture can go to views behind this one.
    	boolean result = false;
    	if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMediaController != null) {
    		super.onTouchEvent(ev);
    		result = true;
    	}
    	DebugBase.Log(TAG, "onTouchEvent result[" + result + "] mMediaController[" + mMediaController + "]");
    	return result;
    }
}
