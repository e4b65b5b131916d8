/*
 * Subclasses RadioGroup and only passes both constructors on to the platform class.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class RadioGroupBase extends RadioGroup
{
	public RadioGroupBase(Context context)
	{
		super(context);
	}

	public RadioGroupBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
