/*
 * Pages a StrollList through a ViewPager six items at a time. Each page is a freshly inflated
 * home_stroll_page with a grid of square covers and titles. Item width and margin must be set
 * before pages are built, because instantiateItem reads them when sizing the covers. Each cover
 * shows the default background with its title until an image is available, and then hides the
 * title. Because getItemPosition always answers POSITION_NONE, notifyDataSetChanged makes the
 * pager rebuild every page from the list's current contents.
 */
package com.lanbevex.lanbevex.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.StrollList;
import com.lanbevex.lanbevex.util.Util;

public class HomeStrollPagerAdapter extends PagerAdapter implements E.DataBase {
	private static final String TAG = "HomeStrollPagerAdapter";
	/**
	 * Matches the six cover and title ids looked up in instantiateItem.
	 */
	public static final int ITEM_COUNT_PER_PAGE = 6;
	private StrollList mList = null;
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	/**
	 * Cover side length; it stays 0 until setItemWidth is called.
	 */
	private int mWidth = 0;
	private int mMargin = 0;

	public HomeStrollPagerAdapter(ActivityBase activity, StrollList list) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		mList = list;
	}

	public void setItemWidth(int width) {
		mWidth = width;
	}

	public void setItemMargin(int margin) {
		mMargin = margin;
	}

	@Override
	public int getCount() {
		if (mList.size() == 0) {
			return 1;
		} else {
			// This is ceiling division: 13 items give (13 + 5) / 6 = 3 pages. An empty list still
			// gives one blank page.
			return (mList.size() + ITEM_COUNT_PER_PAGE - 1) / ITEM_COUNT_PER_PAGE;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// 这个方法用来告诉PagerAdapter数据集已经改变
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	/**
	 * The key object is the page view itself, so it is removed from the pager directly.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.home_stroll_page, null);
		final StrollInfo[] stroll = new StrollInfo[ITEM_COUNT_PER_PAGE];
		final ImageViewBase[] cover = new ImageViewBase[ITEM_COUNT_PER_PAGE];
		final TextViewBase[] title = new TextViewBase[ITEM_COUNT_PER_PAGE];
		cover[0] = (ImageViewBase) view.findViewById(R.id.home_stroll_page_image1);
		// Every cover is a mWidth square. Indexes 1, 2 and 4 pass mMargin in the margin positions
		// shown and the rest pass none, which spaces the grid.
		Util.setRelativeLayoutParams(cover[0], mWidth, mWidth, 0, 0, 0, 0);
		cover[1] = (ImageViewBase) view.findViewById(R.id.home_stroll_page_image2);
		Util.setRelativeLayoutParams(cover[1], mWidth, mWidth, mMargin, 0, 0, 0);
		cover[2] = (ImageViewBase) view.findViewById(R.id.home_stroll_page_image3);
		Util.setRelativeLayoutParams(cover[2], mWidth, mWidth, 0, mMargin, 0, 0);
		cover[3] = (ImageViewBase) view.findViewById(R.id.home_stroll_page_image4);
		Util.setRelativeLayoutParams(cover[3], mWidth, mWidth, 0, 0, 0, 0);
		cover[4] = (ImageViewBase) view.findViewById(R.id.home_stroll_page_image5);
		Util.setRelativeLayoutParams(cover[4], mWidth, mWidth, 0, mMargin, 0, 0);
		cover[5] = (ImageViewBase) view.findViewById(R.id.home_stroll_page_image6);
		Util.setRelativeLayoutParams(cover[5], mWidth, mWidth, 0, 0, 0, 0);
		title[0] = (TextViewBase) view.findViewById(R.id.home_stroll_page_text1);
		title[1] = (TextViewBase) view.findViewById(R.id.home_stroll_page_text2);
		title[2] = (TextViewBase) view.findViewById(R.id.home_stroll_page_text3);
		title[3] = (TextViewBase) view.findViewById(R.id.home_stroll_page_text4);
		title[4] = (TextViewBase) view.findViewById(R.id.home_stroll_page_text5);
		title[5] = (TextViewBase) view.findViewById(R.id.home_stroll_page_text6);

		// Clearing every slot first leaves any slot without an item blank.
		for (int i=0; i<ITEM_COUNT_PER_PAGE; i++) {
			cover[i].setImageBitmap(null);
			title[i].setText("");
		}

		// Page 2 of 13 items starts at 12, so only stroll[0] is filled and the other five stay
		// null.
		int start = position * ITEM_COUNT_PER_PAGE;
		if (start>=0 && start<mList.size()) {
			for (int i=0; i<ITEM_COUNT_PER_PAGE; i++) {
				if (start+i < mList.size()) {
					stroll[i] = mList.get(start+i);
				} else {
					break;
				}
			}
		}

		for (int i=0; i<ITEM_COUNT_PER_PAGE; i++) {
			if (stroll[i] != null) {
				// The title stays visible while only the default background shows; the callback
				// hides it once a non-null bitmap arrives.
				Bitmap bm = ImageUtil.loadImage(mActivity, cover[i], R.drawable.stroll_item_default_bg, 4, stroll[i].getStrollCover(), mWidth, mWidth, null);
				if (bm == null) {
					cover[i].setImageResource(R.drawable.stroll_item_default_bg);
					title[i].setVisibility(View.VISIBLE);

					final ImageViewBase imageView = cover[i];
					final TextViewBase nameView = title[i];
					ImageUtil.loadImage(mActivity, cover[i], R.drawable.stroll_item_default_bg, 4, stroll[i].getStrollCover(), mWidth, mWidth, new LoadImageCallback() {

						@Override
						public void callback(String uri, Bitmap bitmap) {
							DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								nameView.setVisibility(View.GONE);
							}
						}

					});
				} else {
					cover[i].setImageBitmap(bm);
					title[i].setVisibility(View.GONE);
				}

				// The title text is set in both cases; only its visibility differs.
				title[i].setEmojiText(stroll[i].getStrollName());
				cover[i].setTag(stroll[i]);
				// This is overwritten for each filled slot, so the page's tag ends up as its last
				// item.
				view.setTag(stroll[i]);
			}
		}

		((ViewPager) container).addView(view, 0);

		// The same view was added to the pager at index 0 and is returned as the page key.
		return view;
	}

	/**
	 * Returns true only for a non-null page info whose sum image string is not empty, as
	 * Util.isEmptyString judges it.
	 */
	protected boolean hasImage(StrollPageInfo strollPageInfo) {
		if (strollPageInfo == null) {
			return false;
		} else {
			return !Util.isEmptyString(strollPageInfo.getStrollPageSumImg());
		}
	}

}
