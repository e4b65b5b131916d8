package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class ImageGetterBase implements Html.ImageGetter,
		E.PS, E.DataBase {
	private static final String TAG = "ImageGetterBase";
	
	private Context mContext = null;  
	private TextView mTextView = null;
	/**
	 * Holds each URLDrawable returned by getDrawable, for destroy() to walk.
	 */
	private ArrayList<URLDrawable> mDrawableList = new ArrayList<URLDrawable>();

	public ImageGetterBase(Context context, TextView textview) {
		mContext = context;
		mTextView = textview;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Starts with no bitmap. Nothing shows until setImage fills its inner drawable.
		final URLDrawable drawable = new URLDrawable(mContext.getResources(), null);

		if (source.startsWith("id:///")) {
			Bitmap bmp = ImageUtil.loadImage(mContext, drawable,
					3, source, null);
			setImage(drawable, bmp, false, false);
		} else {
			// placeholder shown until the remote image arrives
			Bitmap bmp = ImageUtil.loadImage(mContext, drawable,
					3, "id:///2130837600",
					null);
			setImage(drawable, bmp, false, true);

			// Before layout the view's width is 0, so screen width minus twice the right margin is
			// used instead. For example, 1080 - 2*24 gives 1032.
			float dW = mTextView.getWidth();
			if (dW <= 0)
				dW = Util.getScreenWidth()
						- (mContext.getResources()
						.getDimension(R.dimen.page_viewer_margin_right) * 2);
			int compress = ImageUtil.getImageCompress(3,
					(int) dW);
			// The callback may run after getDrawable has returned. It changes the same drawable
			// object that the text already holds.
			ImageUtil.loadImage(mContext, null, 0, drawable, compress,
					3, source, (int)dW, 1, 
					new LoadImageCallback() {
						@Override
						public void callback(String key, Bitmap bmp) {
							DebugBase.Log(TAG, "callback bitmap[" + bmp
									+ "]");
							// A failed load shows the failure image, centred and unscaled.
							if (bmp == null) {
								Bitmap failBmp = ImageUtil.loadImage(
										mContext, drawable,
										3, "id:///2130837599",
										null);
								setImage(drawable, failBmp, false, true);
							} else {
								// setImage returns false when no inner drawable results. That case
								// also falls back to the failure image.
								if (setImage(drawable, bmp) == false) {
									Bitmap bmp2 = ImageUtil.loadImage(
											mContext, drawable,
											3, "id:///2130837599",
											null);
									setImage(drawable, bmp2, false, true);
								}
							}
						}
					});
		}
		mDrawableList.add(drawable);
		return drawable;
	}

	/**
	 * Used for loaded remote images: scaled to the text width and centred.
	 */
	private boolean setImage(URLDrawable drawable, Bitmap bmp) {
		return setImage(drawable, bmp, true, true);
	}

	/**
	 * Returns false when bmp is null or no inner drawable is set. An exception is only logged and
	 * keeps the result true.
	 */
	private boolean setImage(URLDrawable drawable, Bitmap bmp,
			boolean bScale, boolean bCenter) {
		boolean res = true;

		DebugBase.Log(TAG, "setImage drawable[" + drawable + "]"
				+ " bitmap[" + bmp + "]");

		if (bmp != null) {
			try {
			float dW = mTextView.getWidth();
			if (dW <= 0)
				dW = Util.getScreenWidth()
						- (mContext.getResources()
						.getDimension(R.dimen.page_viewer_margin_right) * 2);

			if (bScale) {
				int bmpW = bmp.getWidth();
				int bmpH = bmp.getHeight();
				MatrixBase matrix = new MatrixBase();
				// A scale greater than 1 enlarges small images up to the full width.
				float scale = dW / (float)bmpW;
				int y = 0;
				int height = bmpH;
				// Caps the shown height at 600 px by cropping the middle of the source. For
				// example, with dW 1000 and a 500x800 bitmap the scale is 2 and 1600 > 600, so
				// height = 300 and y = 250. Rows 250 to 549 are kept and become 600 px tall.
				if (bmpH * scale > 600) {
					float f = 600f / scale;
					height = (int)f;
					y = (bmpH - height) / 2;
				}
				DebugBase.Log(TAG, "setImage bmpW[" + bmpW + "]"
						+ " bmpH[" + bmpH + "]"
						+ " scale[" + scale + "]"
						+ " y[" + y + "]"
						+ " height[" + height + "]");
				matrix.postScale(scale, scale);
				Bitmap dstbmp = ImageUtil.createBitmap(bmp, 
						0, y, bmpW, height, matrix, true);
				// If cropping fails, the earlier inner drawable (such as the placeholder) stays,
				// and the result is still true.
				if (dstbmp != null)
					drawable.mDrawable = new BitmapDrawable(
							mContext.getResources(), dstbmp);
			} else {
				drawable.mDrawable = new BitmapDrawable(
						mContext.getResources(), bmp);
			}

			DebugBase.Log(TAG, "setImage mDrawable[" + drawable.mDrawable
					+ "]");
			if (drawable.mDrawable != null) {
				DebugBase.Log(TAG, "setImage getIntrinsicWidth["
						+ drawable.mDrawable.getIntrinsicWidth()
						+ "] getIntrinsicHeight["
						+ drawable.mDrawable.getIntrinsicHeight() + "]");
				int w = drawable.mDrawable.getIntrinsicWidth();
				int h = drawable.mDrawable.getIntrinsicHeight();
				int x = 0;
				// For example, dW 1000 and w 400 give x = 300.
				if (bCenter)
					x = (int) ((dW - w) / 2);
				// The outer bounds are what the text layout measures. The inner ones are where
				// mDrawable paints, because URLDrawable.draw delegates to it.
				drawable.setBounds(x, 0, x + w, h);
				drawable.mDrawable.setBounds(x, 0, x + w, h);
				mTextView.invalidate();
				if (mTextView instanceof EditTextBase) {
					int start = mTextView.getSelectionStart();
					// Setting the same text again makes the layout re-measure the image span.
					// setText moves the cursor, so the EditTextBase selection start is saved and
					// restored.
					mTextView.setText(mTextView.getText());
					EditTextBase edit = (EditTextBase) mTextView;
					edit.setSelection(start);
					DebugBase.Log(TAG, "setImage EditTextBase start["
							+ start + "]");
				} else {
					mTextView.setText(mTextView.getText());
				}
			} else {
				res = false;
			}
			} catch (Throwable e) {
				DebugBase.Log_e(TAG, "setImage e[" + e.toString() + "]");
			}
		} else {
			res = false;
		}
		return res;
	}

	public void destroy() {
		if (mDrawableList != null) {
			for (URLDrawable drawable : mDrawableList) {
				drawable.destroy();
			}
		}
	}

	/**
	 * A wrapper whose contents can change after the text already holds it.
	 */
	class URLDrawable extends ImageUtil.AsyncDrawable {
		protected Drawable mDrawable;

		public URLDrawable(Resources res, Bitmap bitmap) {
			super(res, bitmap);
		}

		@Override
		public void draw(Canvas canvas) {
			// Draws nothing until an inner drawable is set.
			if (mDrawable != null)
				mDrawable.draw(canvas);
		}
	}
}
