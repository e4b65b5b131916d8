/*
 * Shows two tabs, a collection list and a page list, each hosted as a child activity through a
 * LocalActivityManager that this activity drives through its own lifecycle. The initial tab comes
 * from the stored "MyTab" profile value. The right title button turns the container through a 3D
 * rotation, and SwapViews changes the tab mid-turn, saves the new choice and plays the return
 * rotation. The left title button opens the editor.
 */
package com.lanbevex.lanbevex.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TabHost;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.Rotate3d;
import com.lanbevex.lanbevex.ui.Rotate3dAnimation;
import com.lanbevex.lanbevex.util.DebugBase;

public class MyActivity  extends ActivityBase
{
	// 日志TAG
	private static final String TAG = "MyActivity";	
	
	// 消息响应
	private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            int what = msg.what;
        }
    };	
	
    // 控键
 	private TabHost mTabHost = null;
 	private ViewGroup mContainer;
 	// 子页面随本页面恢复、暂停、停止与销毁
 	private final LocalActivityManager mActivityGroup = new LocalActivityManager(this, true);
 	
	// 启动activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);
        // When the layout fails to load, no tabs are set up and mTabHost stays null.
        if(setContentViewCatchException(R.layout.my))
        {
        	// 获取对象
        	mTabHost = (TabHost)findViewById(R.id.my_tabhost);
        	
        	// 绘制缓存加速
			mContainer = mTabHost;
			// Keeps the drawing cache during animations so the 3D rotation of the tab container
			// does not redraw each frame.
			mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        	
        	// 加载子页面
        	mActivityGroup.dispatchCreate(savedInstanceState); 
        	
        	// Must follow dispatchCreate; tabs whose content is an Intent need this manager to
        	// start their child activities.
        	mTabHost.setup(mActivityGroup);
        	// Tab tags are the localized label strings, and the same strings are compared in the
        	// click handler and SwapViews.
        	mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.collection)).setIndicator(getString(R.string.collection)).setContent(CollectionActivity.getActivityIntent(this,ApplicationBase.getLoginUserId(),false)));
        	mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.page)).setIndicator(getString(R.string.page)).setContent(PageViewerActivity.getActivityIntent(this, 0, 0, 2, ApplicationBase.getLoginUserId(), false)));
        	// Stored 0 selects the collection tab and any other value selects the page tab;
        	// SwapViews stores 0 or 1.
        	if(ProfileBase.getInstance().getInt("MyTab", 0)==0)
        	{
        		mTabHost.setCurrentTabByTag(getString(R.string.collection));
        	}
        	else
        	{
        		mTabHost.setCurrentTabByTag(getString(R.string.page));
        	}
        }
    }
  
    @Override
    protected void onResume() {
        super.onResume();
        mActivityGroup.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityGroup.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityGroup.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        // Children are destroyed before this activity's own teardown.
        mActivityGroup.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    // 启动活动的入口
    public static void showActivity(Context pContext)
    {
    	Intent it = new Intent(pContext, MyActivity.class);
    	pContext.startActivity(it);
    }
	
    // 写文章
  	public void TitleButtonCombineLeftOnClick(View v) 
  	{
  		// 发送停止摇一摇广播
		ApplicationBase.sendStopShakeBroadcast();
		
  		// 转入编辑
  		EditPageActivity.showActivity(this, 0, 0);
  	}
	
  	// 切换收藏与文章页
  	public void TitleButtonCombineRightOnClick(View v) 
  	{
  		// 发送停止摇一摇广播
		ApplicationBase.sendStopShakeBroadcast();
		
		// 获取当前选项卡
		String currentTag = mTabHost.getCurrentTabTag();
		// The sign picks the turn direction, for example from collection 0→90 here, then SwapViews
		// continues with -90→0 so the view keeps turning the same way.
		if(currentTag.equals(getString(R.string.collection)))
  		{
  			// 切换
  			Rotate3d.applyRotation(mContainer, new SwapViews(), 0, 90);  
  		}
  		else
  		{
  			// 切换
  			Rotate3d.applyRotation(mContainer, new SwapViews(), 0, -90);
  		}
  	}
  	
  	// 切换
  	private final class SwapViews implements Runnable 
  	{  		
		/**
		 * Runs as the Runnable given to Rotate3d.applyRotation, once the first half of the turn
		 * has run.
		 */
		public void run() 
		{
			// Pivot is the container centre, for example a width of 480 gives 240.
			float centerX = mContainer.getWidth() / 2.0f;
			float centerY = mContainer.getHeight() / 2.0f;

			// 获取当前选项卡
			String currentTag = mTabHost.getCurrentTabTag();
			
			DebugBase.Log(TAG, "SwapViews currentTag["+currentTag+"]");
			
			Rotate3dAnimation rotation;
			if (currentTag.equals(getString(R.string.collection))) 
			{
				// 切换选项卡
				mTabHost.setCurrentTabByTag(getString(R.string.page));				
				// Saves the choice so the next onCreate opens this tab.
				ProfileBase.getInstance().setInt("MyTab",1);
				
				// Depth 310 matches both branches; only the start angle mirrors the first half.
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			}
			else
			{
				// 切换选项卡
				mTabHost.setCurrentTabByTag(getString(R.string.collection));
				ProfileBase.getInstance().setInt("MyTab",0);
				
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			// 绕圈旋转
			rotation.setDuration(500);
			// Keeps the final, unrotated frame after the animation ends.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
  	}
}
