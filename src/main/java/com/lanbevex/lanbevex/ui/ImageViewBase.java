/*
 * An ImageView that can pan and pinch-zoom its image through a touch listener, and can play a GIF
 * file. Gestures only act after enableGesture(true). They change mMatrix from a snapshot taken
 * when each gesture starts. setImageFileName starts GIF playback for .gif names. Decoding happens
 * on the caller's thread, and a background thread then steps through the frames. Each frame is
 * handed over in mTmpBitmap and shown on the Handler's thread by mUpdateResults. stopGif ends the
 * loop and recycles the frames.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageViewBase extends ImageView {
	private static final String TAG = "ImageViewBase";

	/**
	 * Gesture state: NONE until a finger goes down, DRAG for one finger, ZOOM after a second
	 * finger lands far enough away.
	 */
	private static final int NONE = 0;  
    private static final int DRAG = 1;  
    private static final int ZOOM = 2;  
    /**
     * Limits on the matrix's total scale, not on a single pinch step.
     */
    private static final float MAX_SCALE = 10f;  
    private static final float MIN_SCALE = 0.1f;
   
    private String mFileName;
    
    private int mMode = NONE;  
    
    private float mOldDist;  
    private Matrix mMatrix = new Matrix();  
    private Matrix mSavedMatrix = new Matrix();  
    private PointF mStart = new PointF();  
    private PointF mMid = new PointF();  
    private boolean mCanGesture = false;  
    
    private GifDecoder mGifDecoder;  
    private boolean mIsPlayingGif = true;  
    /**
     * The latest frame, written by the playback thread and read by mUpdateResults.
     */
    private Bitmap mTmpBitmap;  
    /**
     * Tied to the looper of the thread that creates the view, so posted frames are shown there.
     */
    final Handler mHandler = new Handler();  

    final Runnable mUpdateResults = new Runnable() {  
        public void run() {  
            if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
                DebugBase.Log(TAG, "mUpdateResults setImageBitmap");
                setImageBitmap(mTmpBitmap);
            }
        }  
    };
	
	public ImageViewBase(Context context) {
		super(context);
		init(context);
	}
	
	public ImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Index 0 of BaseControl is used as the image source and index 1 as the background. A
        // value of 0 means unset.
        TypedArray a = context.obtainStyledAttributes(attrs, 
        		R.styleable.BaseControl);
        int nResIdSrc = a.getResourceId(0, 0);
        int nResIdBg = a.getResourceId(1, 0);
        if (nResIdSrc != 0)
        	setImageResource(nResIdSrc);
        if (nResIdBg != 0)
        	setBackgroundResource(nResIdBg);
        a.recycle();
        
        init(context);
    }

	private void init(Context context) {
		setGesture();
    }
	
	/**
	 * Any Throwable from loading the resource, including running out of memory, is logged instead
	 * of thrown.
	 */
	@Override
	public void setImageResource(int resId) {
		try {
			super.setImageResource(resId);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setImageResource e[" + e.toString() + "]");
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		try {
			super.setBackgroundResource(resid);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setBackgroundResource e[" + e.toString() + "]");
		}
	}
	
	/**
	 * While false, the touch listener returns false and touches go on to other handlers.
	 */
	public void enableGesture(boolean can) {  
        mCanGesture = can;  
    }
	
	public void setImageFileName(String fileName) {
		mFileName = fileName;
		// Other names are only stored. A missing file is logged and nothing plays.
		if (mFileName != null && Util.endsWithIgnoreCase(mFileName, ".gif")) {
	    	try {
	    		FileInputStream fs = new FileInputStream(mFileName);
		    	playGif(fs);
			} catch (FileNotFoundException e) {
				DebugBase.Log_e(TAG, "setImageFileName FileNotFoundException " 
						+ e.toString());
			}
	    }
	}
	
	/**
	 * read() decodes on the calling thread before the playback thread starts.
	 */
	private void playGif(InputStream is) {
        mGifDecoder = new GifDecoder();  
        mGifDecoder.read(is);  
        mIsPlayingGif = true;
        // The loop keeps going only while mGifDecoder is still this decoder. A later playGif call
        // therefore ends the older thread after its current pass.
        final GifDecoder decoder = mGifDecoder;
  
        new Thread(new Runnable() {  
            public void run() {  
                int n = mGifDecoder.getFrameCount();  
                int ntimes = mGifDecoder.getLoopCount();  
                int repetitionCounter = 0;  
                  
                // A loop count of 0 never raises the counter, so the GIF repeats until stopGif()
                // or until another GIF takes the view; one with no frame plays no pass at all.
                // For n > 0 the frames play n + 1 times, because the test is "<=".
                do {  
                    for (int i = 0; i < n; i++) {  
                        mTmpBitmap = mGifDecoder.getFrame(i);  
                        int t = mGifDecoder.getDelay(i);  
                        DebugBase.Log(TAG, "playGif Thread t[" + t + "]");
                        // Delays under 100 ms are raised to 100. For example, a 20 ms frame stays
                        // up for 100 ms.
                        if (t < 100)
                        	t = 100;
                        mHandler.post(mUpdateResults);  
                        
                        try {  
                            Thread.sleep(t);  
                        } catch (InterruptedException e) {  
                        	DebugBase.Log_e(TAG, "playGif Thread e[" + e.toString() + "]");
                        }  
                    }  
                    if (ntimes != 0) {   
                        repetitionCounter ++;  
                    }  
                } while (mIsPlayingGif && decoder == mGifDecoder && n > 0 && (repetitionCounter <= ntimes));  
            }  
        }).start();  
    }
	
	/**
	 * Frames are recycled while the playback thread may still be holding them; mUpdateResults
	 * checks isRecycled before showing one. The view lets go of the frame it shows first.
	 */
	public void stopGif() {
		mIsPlayingGif = false;  
		setImageDrawable(null);
		
		if (mGifDecoder != null) {
			
			int n = mGifDecoder.getFrameCount();
			for (int i = 0; i < n; i++) {
				Bitmap bmp = mGifDecoder.getFrame(i);
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
		}
		
		// The drawing-cache bitmap is recycled along with the frames.
		Bitmap bmp = getDrawingCache();
		if (bmp != null && !bmp.isRecycled())
			bmp.recycle();
		
		System.gc();
	}
	
	private void setGesture() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mCanGesture)
					return false;
				
				ImageView view = (ImageView) v;  
	            // MATRIX scale type is needed for setImageMatrix to take effect.
	            setScaleType(ScaleType.MATRIX);  
	            float scale;  
	            // Each event starts from the matrix currently applied.
	            mMatrix.set(getImageMatrix());  
	            switch (event.getActionMasked()) {
	            case MotionEvent.ACTION_DOWN:
					DebugBase.Log(TAG, "OnTouchListener ACTION_DOWN");
	                mSavedMatrix.set(mMatrix);  
	                mStart.set(event.getX(), event.getY());  
	                mMode = DRAG;  
	                break;  
	            // Zoom begins only if the two fingers are more than 10 px apart. Otherwise the
	            // mode stays as it was.
	            case MotionEvent.ACTION_POINTER_DOWN:  
	            	mOldDist = spacing(event);  
	                if (mOldDist > 10f) {  
	                	mSavedMatrix.set(mMatrix);  
	                	midPoint(mMid, event);  
	                    mMode = ZOOM;  
	                }  
	                break;
	            case MotionEvent.ACTION_UP:  
	                mMode = NONE;  
	                break;  
	            // Lifting either finger ends the gesture. Moving the remaining finger does nothing
	            // until a new ACTION_DOWN.
	            case MotionEvent.ACTION_POINTER_UP:  
	                mMode = NONE;  
	                break;  
	            case MotionEvent.ACTION_MOVE:  
	            	// Dragging is limited so the image stops with an edge on the view's border.
	            	// For example, with a view 1000 wide, trans_x 100, width 500 and a move of
	            	// -700, 100 - 700 + 500 < 0, so dx = -600. The image's right edge then stops
	            	// at x 0.
	            	if (mMode == DRAG && view.getDrawable() != null) {  
	            		mMatrix.set(mSavedMatrix);  
	            		Rect r = new Rect();
	        			view.getDrawingRect(r);
	            		Drawable drawable = view.getDrawable();
	            		float trans_x = 0, trans_y = 0;  
	            		float[] values = new float[9];  
	            		mMatrix.getValues(values);  
	            		trans_x = values[Matrix.MTRANS_X];  
	            		trans_y = values[Matrix.MTRANS_Y];
	            		// Element 0 is the x scale. It is taken as the uniform scale for both
	            		// axes.
	            		float currentScale = values[0];
	            		int currentW = (int) (drawable.getIntrinsicWidth() * currentScale);
	            		int currentH = (int) (drawable.getIntrinsicHeight() * currentScale);
	            		float dx, dy;
	            		if (event.getX() - mStart.x + trans_x + currentW < 0) {
	            			dx = - (currentW + trans_x);
	            		} else if (event.getX() - mStart.x + trans_x > r.right - r.left) {
	            			dx = (r.right - r.left) - trans_x;
	            		} else {
	            			dx = event.getX() - mStart.x;  
	            		}
	            		if (event.getY() - mStart.y + trans_y + currentH < 0) {
	            			dy = - (currentH + trans_y);
	            		} else if (event.getY() - mStart.y + trans_y > r.bottom - r.top) {
	            			dy = (r.bottom - r.top) - trans_y;
	            		} else {
	            			dy = event.getY() - mStart.y;  
	            		}
	            		mMatrix.postTranslate(dx, dy);  
	            	} else if (mMode == ZOOM) {  
	            		float newDist = spacing(event);  
	            		if (newDist > 10f) {  
	            			mMatrix.set(mSavedMatrix);  
	            			// The ratio is measured against the distance at pointer-down and
	            			// applied to the saved matrix, so it does not build up. For example, a
	            			// current scale of 8 and a ratio of 1.5 would give 12, so the scale
	            			// becomes 10/8 = 1.25.
	            			scale = newDist / mOldDist;  
	            			float[] values = new float[9];  
	            			mMatrix.getValues(values);  
	            			float currentScale = values[0];  
	            			if (currentScale * scale > MAX_SCALE) {  
	            				scale = MAX_SCALE / currentScale;  
	            			} else if (currentScale * scale < MIN_SCALE) {  
	            				scale = MIN_SCALE / currentScale;  
	            			}  
	            			// Scales around the midpoint fixed when the second finger landed.
	            			mMatrix.postScale(scale, scale, mMid.x, mMid.y);  
	            		}  
	            	}  
	            	break;  
	            }  
	            view.setImageMatrix(mMatrix);  
	            // Consumes every event while gestures are enabled.
	            return true;
			}
			
			// Reads pointers 0 and 1. It is only called when a second pointer is down.
			private float spacing(MotionEvent event) {  
	            float x = event.getX(0) - event.getX(1);  
	            float y = event.getY(0) - event.getY(1);  
	            return (float) Math.sqrt(x * x + y * y);  
	        }  

	        private void midPoint(PointF point, MotionEvent event) {  
	            float x = event.getX(0) + event.getX(1);  
	            float y = event.getY(0) + event.getY(1);  
	            point.set(x / 2, y / 2);  
	        }
		});
	}
}
