/*
 * A Spinner that can take its background from the BaseControl attributes in a layout. Errors
 * thrown while setting any background are logged rather than raised. Only the constructor that
 * takes attributes reads the background attribute.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class SpinnerBase extends Spinner {

	private final static String TAG = "SpinnerBase";

    public SpinnerBase(Context context) {
        super(context);
    }

    public SpinnerBase(Context context, AttributeSet attrs) {
        super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		// Reads the resource at index 1 of BaseControl. The default of 0 means the attribute is
		// absent, and then the theme's background is kept.
		int bgId = typedArray.getResourceId(1, 0);
        if (bgId != 0) {
            setBackgroundResource(bgId);
        }
        typedArray.recycle();
    }

    @Override
    public void setBackgroundResource(int resid) {
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
    }
}
