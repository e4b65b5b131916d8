/*
 * Shows a popup of page-viewer buttons (copy, favorite, recommend, contribute) anchored at the top
 * left of the screen. refreshButton sets which buttons are enabled according to ownership, and
 * refreshFavoriteState switches the favorite image between two drawables.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.util.Util;

public class PopupPageViewMore extends PopupBase {
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	private RelativeLayoutBase mButtonCopy = null;
	private RelativeLayoutBase mButtonFavorite = null;
	private RelativeLayoutBase mButtonRecommend = null;
	private RelativeLayoutBase mButtonContribute = null;
	private ImageViewBase mFavorite = null;

	public PopupPageViewMore(ActivityBase activity) {
		super(activity);

		mActivity = activity;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) mInflater.inflate(
				R.layout.popup_page_viewer_button, null);
		setContentView(mRootView);

		mButtonCopy = (RelativeLayoutBase) mRootView
				.findViewById(R.id.popup_page_viewer_copy);
		mButtonFavorite = (RelativeLayoutBase) mRootView
				.findViewById(R.id.popup_page_viewer_favorite);
		mButtonRecommend = (RelativeLayoutBase) mRootView
				.findViewById(R.id.popup_page_viewer_recommend);
		mButtonContribute = (RelativeLayoutBase) mRootView
				.findViewById(R.id.popup_page_viewer_contribute);
		mFavorite = (ImageViewBase) mRootView
				.findViewById(R.id.popup_page_viewer_favorite_img);
	}

	public void show(View view) {
		preShow();

		int screenWidth = Util.getScreenWidth();
		int screenHeight = Util.getScreenHeight();
		int popX = 0;
		int popY = 0;
		int popW = screenWidth;
		// The height leaves out the anchor view's height: a 1920-high screen and a 150-high anchor
		// give a 1770-high window starting at y 0.
		int popH = screenHeight - view.getHeight();
		if (mWindow.isShowing()) {
			mWindow.update(popX, popY, popW, popH);
		} else {
			mWindow.showAtLocation(view, Gravity.NO_GRAVITY, popX, popY);
			mWindow.update(popW, popH);
		}
	}

	/**
	 * Favorite and recommend are enabled in every case; copy and contribute only when owner is
	 * true.
	 */
	public void refreshButton(boolean owner) {
		mButtonFavorite.setEnabled(true);
		mButtonRecommend.setEnabled(true);
		if (owner) {
			mButtonCopy.setEnabled(true);
			mButtonContribute.setEnabled(true);
		} else {
			mButtonCopy.setEnabled(false);
			mButtonContribute.setEnabled(false);
		}
	}

	public void refreshFavoriteState(boolean isFavorite) {
		if (isFavorite) {
			mFavorite.setBackgroundResource(R.drawable.button_page_viewer_favorite);
		} else {
			mFavorite.setBackgroundResource(R.drawable.button_page_viewer_unfavorite);
		}
	}
}
