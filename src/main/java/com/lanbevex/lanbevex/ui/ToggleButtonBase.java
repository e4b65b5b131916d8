/*
 * A ToggleButton that can take its background from the BaseControl attributes in a layout. Errors
 * thrown while setting any background are logged rather than raised.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class ToggleButtonBase extends ToggleButton {

	private final static String TAG = "ToggleButtonBase";

	public ToggleButtonBase(Context context) {
		super(context);
	}

    public ToggleButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		// Index 1 of BaseControl holds the background resource. 0 means the attribute is absent,
		// and the theme's background is kept.
		int bgId = typedArray.getResourceId(1, 0);
		if (bgId != 0) {
			setBackgroundResource(bgId);
		}
		typedArray.recycle();
    }

    public ToggleButtonBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		int bgId = typedArray.getResourceId(1, 0);
		if (bgId != 0) {
			setBackgroundResource(bgId);
		}
		typedArray.recycle();
    }

    @SuppressWarnings("deprecation")
	@Override
	public void setBackgroundResource(int resid) {
		// Any Throwable, errors included, is logged here instead of propagating, so inflating or
		// setting up the view continues.
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}
}
