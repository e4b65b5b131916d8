/*
 * Subclasses RelativeLayout, and when inflated with attributes, with or without a default style,
 * it applies the background resource from the BaseControl attribute at index 1. Errors from
 * setting a background are logged instead of thrown.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class RelativeLayoutBase extends RelativeLayout
{
	private static final String TAG = "RelativeLayoutBase";
	public RelativeLayoutBase(Context context)
	{
		super(context);
	}

	public RelativeLayoutBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		
		// A resource id of 0 means the attribute is absent, so the background is left unchanged.
		int bgId = a.getResourceId(1, 0);
		if(bgId != 0)
		{
			setBackgroundResource(bgId);
		}

		// Returns the TypedArray to the system once the value is read.
		a.recycle();
	}
	public RelativeLayoutBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		
		int bgId = a.getResourceId(1, 0);
		if(bgId != 0)
		{
			setBackgroundResource(bgId);
		}

		a.recycle();
	}

	/**
	 * Catches any Throwable from the platform call and only logs it, so a bad id leaves the old
	 * background in place.
	 */
	public void setBackgroundResource(int resid)
	{
		try
		{
			super.setBackgroundResource(resid);
		}
		catch (Throwable e)
		{
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}
}
