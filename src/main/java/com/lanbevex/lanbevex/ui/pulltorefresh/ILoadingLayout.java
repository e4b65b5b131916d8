/*
 * Setters through which callers change a loading indicator's four text labels, its drawable and
 * the typeface of its text.
 */
package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
