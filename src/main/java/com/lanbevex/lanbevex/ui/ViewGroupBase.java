/*
 * A ViewGroup that can take its background from the BaseControl attributes in a layout. Errors
 * thrown while setting any background are logged rather than raised. Every constructor runs init
 * last, after any background from attributes has been applied. The class does not position its
 * children itself.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;

public class ViewGroupBase extends ViewGroup {

	private final static String TAG = "ViewGroupBase";

    public ViewGroupBase(Context context) {
        super(context);

        init(context);
    }

    public ViewGroupBase(Context context, AttributeSet attrs) {
        super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		// Index 1 of BaseControl holds the background resource. 0 means the attribute is absent,
		// and nothing is changed.
		int bgId = typedArray.getResourceId(1, 0);
        if (bgId != 0) {
            setBackgroundResource(bgId);
        }
        typedArray.recycle();

        init(context);
    }

	public ViewGroupBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseControl);
		int bgId = typedArray.getResourceId(1, 0);
        if (bgId != 0) {
            setBackgroundResource(bgId);
        }
        typedArray.recycle();

        init(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundResource(int resid) {
		// Catching Throwable also covers errors raised while loading the resource. The failure is
		// only logged, so the caller is not told of it.
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}

	/**
	 * Places no children, so a child keeps its default bounds unless a subclass overrides this
	 * method.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	private void init(Context context) {

	}
}
