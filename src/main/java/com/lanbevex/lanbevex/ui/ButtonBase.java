/*
 * A Button that can take its background from index 1 of the BaseControl styled attributes, and
 * that logs instead of throwing any failure while setting a background resource.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class ButtonBase extends Button{
	
	private static final String TAG = "ButtonBase";
	
	public ButtonBase(Context context){
		super(context);
	}
	
	public ButtonBase(Context context, AttributeSet attrs){
		super(context, attrs);
		
		TypedArray a =
			context.obtainStyledAttributes(
						attrs, R.styleable.BaseControl);
		
		// 读取自定义属性中的背景资源
		int resValue = a.getResourceId(1, 0);
		
		// 设置背景图片
		if( resValue != 0 ){
			setBackgroundResource(resValue);
		}
		
		// The TypedArray must be recycled once read so it can be reused.
		a.recycle();
	}
	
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
