/*
 * A FrameLayout that, when built with attributes, applies an optional background from index 1 of
 * BaseControl, and that logs instead of throwing any error raised while setting a background
 * resource.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class FrameLayoutBase extends FrameLayout{
	
	private static final String TAG = "FrameLayoutBase";
	
	public FrameLayoutBase(Context context){
		super(context);
	}
	
	public FrameLayoutBase(Context context, AttributeSet attrs){
		super(context, attrs);
		
		TypedArray a =
			context.obtainStyledAttributes(
					attrs, R.styleable.BaseControl);
		
		// 设置background
		int resValue = a.getResourceId(1, 0);
		
		// getResourceId returns 0 when no resource was given, leaving the background as inherited.
		if( resValue != 0 ){
			setBackgroundResource(resValue);
		}
		
		a.recycle();
	}
	
	public FrameLayoutBase(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		
		TypedArray a =
			context.obtainStyledAttributes(
					attrs, R.styleable.BaseControl);
			
		// 设置background
		int resValue = a.getResourceId(1, 0);
		
		if( resValue != 0 ){
			setBackgroundResource(resValue);
		}
		
		a.recycle();
	}
	
	/**
	 * Any Throwable from the framework call is caught and logged, so a background resource that
	 * fails to load does not propagate out of the constructors or callers.
	 */
	public void setBackgroundResource(int resid){
		try{
			// 尝试设置背景图片，
			super.setBackgroundResource(resid);
		}catch(Throwable e){
			// 设置背景图片时发生异常，
			DebugBase.Log_e(TAG, "setBackgroundResource e["+ e.toString() +"]");
		}
	}
}
