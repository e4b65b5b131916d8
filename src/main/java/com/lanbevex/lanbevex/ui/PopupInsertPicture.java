/*
 * Shows a full-screen popup built from the popup_insert_picture layout, which closes when its root
 * RelativeLayoutBase is clicked.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.Util;

public class PopupInsertPicture extends PopupBase{
	
	private ViewGroup mRootView = null;
	
	public PopupInsertPicture(Context context) {
		super(context);
		
		mRootView = (ViewGroup)((LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_insert_picture, null);
		
		setContentView(mRootView);
		
		RelativeLayoutBase layout = (RelativeLayoutBase)mRootView.findViewById(
				R.id.popup_insert_picture_layout);
		// Any click that reaches the layout itself dismisses the popup.
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void show(View v)
	{
        preShow();
        
        // Covers the whole screen from the top-left corner, so a 1080x1920 screen gives a
        // 1080x1920 window at (0, 0).
        int screenWidth = Util.getScreenWidth();
        int screenHeight = Util.getScreenHeight();
        int x = 0;
        int y = 0;
        int width = screenWidth;
        int height = screenHeight;
        
		// A visible window is repositioned and resized in one update. A hidden one is shown at (0,
		// 0) and then sized, since showAtLocation takes no size.
		if (this.mWindow.isShowing()) {
			this.mWindow.update(x, y, width, height);
		} else {
			this.mWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
			this.mWindow.update(width, height);
		}
	
	}

}
