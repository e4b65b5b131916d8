/*
 * Subclasses RectF, taking int or float edges, or none at all, and passing them straight to the
 * platform.
 */
package com.lanbevex.lanbevex.ui;

import android.graphics.RectF;

public class RectBase extends RectF
{
	public RectBase(int left, int top, int right, int bottom)
	{
		super(left, top, right, bottom);
	}
	
	public RectBase(float left, float top, float right, float bottom)
	{
		super(left, top, right, bottom);
	}

	public RectBase()
	{
		super();
	}
}
