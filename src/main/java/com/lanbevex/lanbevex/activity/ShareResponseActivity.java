/*
 * Receives the result of a share to Sina Weibo. mSinaWeiboAPI, which is not declared in this
 * class, passes both the launching intent and any later intent to responseListener with this
 * activity as the callback. onResponse turns the result code into a toast and then closes the
 * activity.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;

// sina跳转
public class ShareResponseActivity extends ActivityBase implements IWeiboHandler.Response
{
	private static final String TAG = "ShareResponseActivity";
	
	// 消息响应
	private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
        	int what = msg.what;
        }
    };
    
	// 启动activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);
        if(setContentViewCatchException(R.layout.about))
        {		        	
			// 新浪微博对象
			if(null!=mSinaWeiboAPI)
			{
				mSinaWeiboAPI.responseListener(getIntent(), this);
			}
        }
    }
    
	/**
	 * Handles an intent delivered while the activity is already running, so a result that arrives
	 * this way is handled too.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);		
		if(null!=mSinaWeiboAPI)
		{
			mSinaWeiboAPI.responseListener(intent, this);
		}
	}
	
	// 微博分享结果回调
	@Override
	public void onResponse(BaseResponse baseResp) 
	{
		try
		{
			DebugBase.Log(TAG, "onResponse errCode["+baseResp.errCode+"]");
			
			// errCode 0 shows success, 1 shows cancel, and any other value shows the failure text
			// with the SDK's errMsg appended after a colon.
			switch (baseResp.errCode) 
			{
				case 0:
					// 提示操作成功
					ToastBase.show(R.string.sina_weibo_errcode_success);
					break;
					
				case 1:
					// 取消
					ToastBase.show(R.string.sina_weibo_errcode_cancel);
					break;
					
				default:
					// 失败
					ToastBase.show(Util.getResString(R.string.sina_weibo_errcode_fail) + ":" + baseResp.errMsg);
					break;
			}			
		}
		catch(Throwable e)
		{			
			// Any throwable raised while reading or showing the result is logged and reduced to
			// the plain failure toast.
			DebugBase.Log_e(TAG, "onResponse e["+e.toString()+"]");	
			ToastBase.show(R.string.sina_weibo_errcode_fail);
		}
		
		// Runs on every path, so the activity closes after handling one result.
		finish();
	}
}
