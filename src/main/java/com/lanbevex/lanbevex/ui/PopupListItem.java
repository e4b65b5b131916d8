/*
 * Holds the data for one row of a PopupList: id, title, icon resource, sticky and checkbox flags,
 * and a few other values. The id defaults to -1 and the icon to 0, which PopupList.addItem treats
 * as no icon; a null title hides the title view. PopupList.addItem stores the inflated row view
 * back into the item through setView.
 */
package com.lanbevex.lanbevex.ui;

import android.graphics.Bitmap;
import android.view.View;

public class PopupListItem {
	private int mIconId = 0;
	private Bitmap mThumb = null;
	private String mTitle = null;
	private int mId = -1;

	private boolean mSelected = false;
	private boolean mSticky = false;
	private boolean mShowCheckBox = false;

	private View mView = null;

	public PopupListItem(int id, String title, int iconId, boolean showCheckBox) {
		mTitle = title;
		mIconId = iconId;
		mId = id;
		mShowCheckBox = showCheckBox;
	}

	public PopupListItem(int id, String title, int iconId) {
		this(id, title, iconId, false);
	}

	public PopupListItem() {
		this(-1, null, 0, false);
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIcon(int iconId) {
		mIconId = iconId;
	}

	public int getIcon() {
		return mIconId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	/**
	 * A sticky item keeps the PopupList open after its row is clicked.
	 */
	public void setSticky(boolean s) {
		mSticky = s;
	}

	public boolean isSticky() {
		return mSticky;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setThumb(Bitmap thumb) {
		mThumb = thumb;
	}

	public Bitmap getThumb() {
		return mThumb;
	}

	public void showCheckBox(boolean show) {
		mShowCheckBox = show;
	}

	public boolean isShowCheckBox() {
		return mShowCheckBox;
	}
	
	public void setView(View view) {
		mView = view;
	}
	
	public View getView() {
		return mView;
	}

}
