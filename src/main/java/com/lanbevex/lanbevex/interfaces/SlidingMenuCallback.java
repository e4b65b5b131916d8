package com.lanbevex.lanbevex.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.ui.SlidingMenu;

/**
 * Controls for a sliding menu: toggling, showing content or either menu, and setting what lies
 * behind the content.
 */
public interface SlidingMenuCallback {

	/**
	 * The interface to toggle menu
	 */
	void toggle();

	/**
	 * The interface to slide menu show currently
	 */
	void showContent();

	/**
	 * The interface to slide menu show left
	 */
	void showMenu();

	/**
	 * The interface to slide menu show back
	 */
	void showSecondaryMenu();

	void setBehindContentView(View view);

	void setBehindContentView(int id);

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	SlidingMenu getSlidingMenu();

	void setSlidingActionBarEnabled(boolean b);
}
