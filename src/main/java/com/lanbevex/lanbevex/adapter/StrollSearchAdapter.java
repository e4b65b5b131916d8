/*
 * Shows a caller-supplied list of views as the pages of a pager. instantiateItem attaches the view
 * at a position to the container and returns that same view as the page key, isViewFromObject
 * matches keys by identity, and destroyItem detaches the view again.
 */
package com.lanbevex.lanbevex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of already inflated pages, one view per tab.
 */
public class StrollSearchAdapter extends PagerAdapter {
	private ArrayList<View> mViewList = null;

	public StrollSearchAdapter(ArrayList<View> viewList) {
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		// A view can have only one parent, so destroyItem must detach it before this position is
		// instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
