/*
 * Subclasses RadioButton, and inflating it from XML with attributes applies the background
 * resource given by the BaseControl attribute at index 1. Any error from setting a background is
 * logged, not thrown.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class RadioButtonBase extends RadioButton
{
	private static final String TAG = "RadioButtonBase";

	public RadioButtonBase(Context context)
	{
		super(context);
	}

	public RadioButtonBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		
		// A result of 0 means the attribute is absent, and then the background stays as the
		// platform set it.
		int bgId = a.getResourceId(1, 0);
		if(bgId != 0)
		{
			setBackgroundResource(bgId);
		}

		// Returns the TypedArray to the system after the one value is read.
		a.recycle();
	}

	public RadioButtonBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Catches any Throwable from the platform call and only logs it, so a bad resource id leaves
	 * the old background in place.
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
