/*
 * Subclasses SeekBar, and each of its three constructors passes its arguments to the platform.
 * Each then calls init, which stores the Context and logs it.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanbevex.lanbevex.util.DebugBase;

public class SeekBarBase extends SeekBar
{
	private static final String TAG = "SeekBarBase";
	
	private Context mContext = null;

	public SeekBarBase(Context context)
	{
		super(context);
		
		init(context);
	}

	public SeekBarBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}

	public SeekBarBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		DebugBase.Log(TAG, "init mContext[" + mContext + "]");
	}
}
