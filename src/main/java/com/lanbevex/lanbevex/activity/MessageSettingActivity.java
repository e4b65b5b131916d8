/*
 * Shows switches for message notifications and writes two of them straight to ProfileBase as the
 * booleans "NotificationAlert" (first switch) and "NotificationVibrate" (second switch). Both
 * values default to true when unset. Each change is stored the moment the switch moves, with no
 * separate save step.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.ui.SlipSwitchBase;

public class MessageSettingActivity  extends ActivityBase
{	
	// 控键
	private SlipSwitchBase mSystem = null;
	private SlipSwitchBase mComment = null;
	private SlipSwitchBase mTranspond = null;
	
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
        if(setContentViewCatchException(R.layout.message_setting))
        {
        	// 获取对象
        	mSystem = (SlipSwitchBase)findViewById(R.id.message_setting_system);
        	mComment = (SlipSwitchBase)findViewById(R.id.message_setting_comment);
        	mTranspond = (SlipSwitchBase)findViewById(R.id.message_setting_transpond);
        	
        	// The notification's sound and vibration, which ServiceBase reads when it notifies.
        	final ProfileBase profile = ProfileBase.getInstance();
        	// The stored values are applied before any listener is attached, so only later moves
        	// by the user reach the listeners.
        	mSystem.updateSwitchState(profile.getBoolean("NotificationAlert", true));
        	mComment.updateSwitchState(profile.getBoolean("NotificationVibrate", true));
        	// Writes on every toggle, so the stored value always matches the switch position.
        	mSystem.setOnSwitchListener(new SlipSwitchBase.OnSwitchListener() {
				public void onSwitched(boolean mIsSwitchOn) {
					profile.setBoolean("NotificationAlert", mIsSwitchOn);
				}
			});

        	mComment.setOnSwitchListener(new SlipSwitchBase.OnSwitchListener() {
				public void onSwitched(boolean mIsSwitchOn) {
					profile.setBoolean("NotificationVibrate", mIsSwitchOn);
				}
			});

        	mTranspond.setOnSwitchListener(new SlipSwitchBase.OnSwitchListener() {
				public void onSwitched(boolean mIsSwitchOn) {
				}
			});
        }
    }    

    // 启动活动的入口
    public static void showActivity(Context pContext)
    {
    	// Starts the screen with an explicit intent and no extras.
    	Intent it = new Intent(pContext, MessageSettingActivity.class);
    	pContext.startActivity(it);
    }
    
    // 清除消息按钮
  	public void clearOnClick(View v) 
  	{
  		
  	}
}
