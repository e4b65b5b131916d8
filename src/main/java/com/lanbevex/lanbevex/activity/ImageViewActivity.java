/*
 * Shows one image full screen, taking its source from the "ImageSource" extra. onCreate starts a
 * load through ImageUtil, and the callback either shows a failure image with gestures off, or
 * shows the bitmap, looks up its cached file path and turns gestures on. mImageFile is set only in
 * that success path, and saveOnClick copies it into the save folder, so saving does nothing until
 * a load has succeeded and a cached path was found.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class ImageViewActivity extends ActivityBase
{
	private static final String TAG = "ImageViewActivity";

	private ImageViewBase mImageView = null;
	private ProgressBar mLoadingView = null;

	private String mImageSource = null;
	private String mImageFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, new BaseHandler());
		if(false == setContentViewCatchException(R.layout.image_view))
		{
			return;
		}

		mImageView = (ImageViewBase)findViewById(R.id.image_view_image);
		mLoadingView = (ProgressBar)findViewById(R.id.image_view_loading_progressBar);
		
		Intent intent = getIntent();
		// The source must be supplied by the caller; showActivity puts it in the extras.
		mImageSource = intent.getExtras().getString("ImageSource");

		// The image is requested at the screen width, and the result is handled in the callback
		// below.
		ImageUtil.loadImage(this, mImageView, 0, null, 0, 3, mImageSource, Util.getScreenWidth(), 1, new LoadImageCallback()
		{
			@Override
			public void callback(String key, Bitmap bitmap)
			{
				DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
        		if(bitmap == null)
        		{
        			// 显示加载失败图标
        			Bitmap bmp = ImageUtil.loadImage(ImageViewActivity.this, mImageView, R.drawable.content_image_load_fail, 3, "id:///2130837599", null);
        			if(bmp != null)
    				{
        				mImageView.setImageBitmap(bmp);
    				}
        			mImageView.enableGesture(false);
        		}
        		else
        		{
        			mImageView.setImageBitmap(bitmap);
        			
        			// The cached file is looked up with the same source key and type 3 used for
        			// the load, and becomes the file that saveOnClick copies.
        			mImageFile = DBBase.getInstance().getPathFromFileCache(mImageSource, 3, 0);
        			DebugBase.Log(TAG, "callback mImageFile[" + mImageFile + "]");
        			if(!Util.isEmptyString(mImageFile))
        			{
        				mImageView.setImageFileName(mImageFile);
        			}
        			
        			mImageView.enableGesture(true);
        		}
        		// The spinner is hidden in both the failure and the success branch.
        		mLoadingView.setVisibility(View.GONE);
        	}
        });
	}

	@Override
	protected void onDestroy()
	{
		if(mImageView != null)
		{
			// Stops any running GIF playback before the activity is torn down.
			mImageView.stopGif();
		}
		super.onDestroy();
	}

	public static void showActivity(Context from, String imageSource)
	{
		Intent intent = new Intent(from, ImageViewActivity.class);
		intent.putExtra("ImageSource", imageSource);
		from.startActivity(intent);
	}

	public void backOnClick(View v)
	{
		finish();
	}
	
	public void saveOnClick(View v)
	{
		if(mImageFile != null)
		{
			try
			{
				// The copy keeps the cached file's suffix and gets a new name in the save folder,
				// and the toast shows that full path.
				String SrcDir = mImageFile;
				String type = FileBase.getSuffix(SrcDir);
				String fileName = FileBase.getNewFileName(ApplicationBase.getSaveFolder(), type);
				String destDir = ApplicationBase.getSaveFolder() + fileName;
				
				if(FileBase.copyFileTo(SrcDir, destDir))
				{
					ToastBase.show(getResources().getString(R.string.save_success) + "(" + ApplicationBase.getSaveFolder() + fileName + ")");
				}
				else
				{
					ToastBase.show(R.string.save_fail);
				}
			}
			catch(Throwable e)
			{
				// Any error during the copy is reported as a failed save and logged, instead of
				// crashing the screen.
				ToastBase.show(R.string.save_fail);
				DebugBase.Log_e(TAG, "saveCurrentImage " + e.toString());
			}	
		}
	}
}
