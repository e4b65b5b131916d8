package com.lanbevex.lanbevex.interfaces;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once an image load finishes.
 */
public interface LoadImageCallback {
	
	/**
	 * To do something with new bitmap.
	 * @param imageUrl	The url of loaded image.
	 * @param bitmap	The new bitmap.
	 */
	void callback(String imageUrl, Bitmap bitmap);
}
