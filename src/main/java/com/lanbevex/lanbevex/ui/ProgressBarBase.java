/*
 * Subclasses ProgressBar and passes each of its three constructors straight to the platform
 * constructor, adding no behaviour of its own.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarBase extends ProgressBar
{
	public ProgressBarBase(Context context)
	{
		super(context);
	}

	public ProgressBarBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ProgressBarBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
