/*
 * A ViewPager subclass with no behavior of its own; both constructors pass the context and XML
 * attributes straight to ViewPager.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerBase extends ViewPager {
    public ViewPagerBase(Context context) {
        super(context);
    }

    public ViewPagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
