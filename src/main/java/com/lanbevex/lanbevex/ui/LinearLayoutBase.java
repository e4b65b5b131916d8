/*
 * A LinearLayout that takes its background from index 1 of the BaseControl attributes, and logs
 * background errors instead of throwing them.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class LinearLayoutBase extends LinearLayout {
	private static final String TAG = "LinearLayoutBase";
	
	public LinearLayoutBase(Context context) {
		super(context);
	}
	
	public LinearLayoutBase(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.BaseControl);
		int nResIdBg = a.getResourceId(1, 0);
		// A value of 0 means no background was given.
		if (nResIdBg != 0)
			setBackgroundResource(nResIdBg);
		a.recycle();
	}
	
	public LinearLayoutBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.BaseControl);
		int nResIdBg = a.getResourceId(1, 0);
		if (nResIdBg != 0)
			setBackgroundResource(nResIdBg);
		a.recycle();
	}
	
	/**
	 * A failure here, such as running out of memory, is only logged.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}
}
