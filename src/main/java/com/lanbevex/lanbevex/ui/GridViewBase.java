/*
 * A GridView that, when inflated from a layout, takes its background from the BaseControl
 * attribute read at index 1, and logs any failure to set a background resource instead of throwing
 * it.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

/**
 * GridView whose background can be set from a BaseControl layout attribute; the chat screen's
 * emoji panel.
 */
public class GridViewBase extends GridView {

	private final static String TAG = "GridViewBase";

	public GridViewBase(Context context) {
		super(context);
	}

	public GridViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		// An id of 0 means the attribute is absent, so the view keeps its default background.
		int bgId = typedArray.getResourceId(1, 0);
		if (bgId != 0) {
			setBackgroundResource(bgId);
		}
		typedArray.recycle();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Catches any Throwable, errors included, so a bad background resource cannot abort
		// inflation of the layout.
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}
}
