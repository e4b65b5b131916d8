/*
 * A CheckBox whose three constructors pass their arguments straight to CheckBox and add no
 * behavior of their own.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxBase extends CheckBox{

	public CheckBoxBase(Context context){
		super(context);
	}
	
	public CheckBoxBase(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public CheckBoxBase(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
}
