/*
 * Shows the user's letters in a pull-to-refresh list, backed by a LetterList that is first filled
 * from the local database. Pulling down or up sends a GetLetterUserListReq through
 * sendMsgToServer. The reply reaches mHandler, which only reports errors and stops the refresh
 * indicator. Letter content is merged into mList only by the "BroadcastNewLetter" receiver, which
 * then sorts the list and redraws the adapter. Login and logout broadcasts switch which pulls are
 * allowed. Item taps open a page or collection, and agree/refuse buttons send a FriendActionReq
 * tagged with its Letter, which a successful reply marks as replied.
 */
package com.lanbevex.lanbevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.MessageAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.FriendActionReq;
import com.lanbevex.lanbevex.ps.FriendActionRsp;
import com.lanbevex.lanbevex.ps.GetLetterUserListReq;
import com.lanbevex.lanbevex.ps.GetLetterUserListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.ToastBase;

public class MessageActivity  extends ActivityBase
{
	// 日志TAG
	private static final String TAG = "MessageActivity";	
	
	// List
	private PullToRefreshListView mListView = null;
	
	// List
	private LetterList mList = null;
	
	// Adapter
	private MessageAdapter mAdapter = null;
	
	// 消息响应
	private BaseHandler mHandler = new BaseHandler() {
        // Runs for each message posted to this handler, after the base handler has seen it; only
        // network replies (MESSAGE_ID_NET_SEND_RSP) are acted on here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
        	MessageBase msgBase;
        	PSUACBase uac;
        	
            switch (msg.what) {
				case MESSAGE_ID_NET_SEND_RSP:
					msgBase = (MessageBase)msg.obj;
					// The request is read back from the reply wrapper, so the branch is chosen by
					// the action id of the request that was sent.
					uac = (PSUACBase)msgBase.getReq();
					
					switch(uac.getAId())
					{
						// 获取私信列表
						case PS_AID_GET_LETTER_USER_LIST_REQ:
							// A transport failure shows a generic toast, and a non-zero server
							// error id shows that error; a clean reply changes nothing here
							// because the letters themselves arrive through the new-letter
							// broadcast. In every case the refresh indicator is stopped below.
							if(E.NET_RESULT.ERROR_NONE == msgBase.getResult())
							{
								GetLetterUserListRsp rsp = (GetLetterUserListRsp)msgBase.getRsp();
								if(0 != rsp.getErrorId())
								{
									showErrorInfo(rsp.getErrorId());
								}
							}
							else
							{
								// 显示网络错误
								ToastBase.show(R.string.get_fail);
							}
							
							// Call onRefreshComplete when the list has been refreshed.
							mListView.onRefreshComplete();
							break;
						// Handles replies to agreeOnClick and refuseOnClick; a transport failure
						// falls through with no message.
						case PS_AID_FRIEND_ACTION_REQ:
							if(E.NET_RESULT.ERROR_NONE == msgBase.getResult())
							{
								FriendActionReq req = (FriendActionReq)msgBase.getReq();
								FriendActionRsp friendRsp = (FriendActionRsp)msgBase.getRsp();
								if(friendRsp.getErrorId()==0)
								{
									// The Letter was attached as the request tag when it was sent,
									// so it is the same object the adapter shows; flagging it and
									// writing it to the database keeps list and storage in step
									// before the redraw.
									Letter info = (Letter)req.getTag();
									info.setReplied(true);
									DBBase.getInstance().updateLetterReply(info);
									ToastBase.show(R.string.friend_action_sended);
									mAdapter.notifyDataSetChanged();
								}
								else
								{
									showErrorInfo(friendRsp.getErrorId());
								}
							}
							break;
					}
					break;
            }
        }
    };	
	
	// broadcast
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
           	// The action must match one of the three added to the filter in onCreate.
           	if(intent.getAction().equals("BroadcastNewLetter"))
        	{
               	DebugBase.Log(TAG, "mBroadcastListener BROADCAST_NEW_LETTER");
               	// 清除新消息标红色
               	ProfileBase.getInstance().setInt("NewSystemMessage", 0);
               	
               	Bundle bundle = intent.getExtras();
               	// Without extras the broadcast changes nothing but the profile flag above.
               	if(null!=bundle)
               	{
               		// 获取新私信信息
               		GetLetterUserListRsp rsp = bundle.getParcelable("UnreadLetter");
               		// The reply carries the request it answered as its tag, and that request's
               		// type and direction decide whether the local list is cleared first.
               		GetLetterUserListReq req = (GetLetterUserListReq)rsp.getTag();
             			
           			// The list is cleared only for requests of type 1, and only when the reply
           			// reports isContinue 0 or the request direction is 1. For example, direction 2
           			// with isContinue 1 keeps the existing items and appends the new page.
           			if(0 == rsp.getIsContinue()
           				||1 == req.getDirection())
           			{
           				// 清空本地list
           				if(1 == req.getType())
           				{
               				mList.clear();
           				}
           			}
               		
               		// 更新列表
               		Letter[] list = rsp.getList();
               		if(null!=list)
               		{
               			for(int i=0;i<list.length;i++)
               			{
               				// Letters of type 5 are never added to the list.
               				if(5!=list[i].getType())
               				{
               					mList.add(list[i]);
               				}
               			}
               		
               			// The whole list is re-sorted after every merge so appended and existing
               			// letters share one order. The adapter is notified only after sorting.
               			mList.sort(7, false);
               			mAdapter.notifyDataSetChanged();
               			
               			// 发送小红点广播
               			ApplicationBase.sendNewLetterBroadcast(null);
               		}
               	}
        	}
        	else if(intent.getAction().equals("BroadcastLogin"))
        	{
        		DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
        		// Login and logout both only re-evaluate the pull modes.
        		loginStateChange();
        	}
        	else if(intent.getAction().equals("BroadcastLogout"))
        	{
        		DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
        		loginStateChange();
        	}
        }
    };    
	
    // 启动activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);
        
        // 注册广播
        IntentFilter filter = new IntentFilter();
    	filter.addAction("BroadcastNewLetter");
    	filter.addAction("BroadcastLogin");
    	filter.addAction("BroadcastLogout");
    	// Registration happens before the layout is set, so it takes place even if the layout
    	// fails; onDestroy unregisters without a check and relies on this call.
    	registerReceiver(mBroadcastListener, filter);
    	
    	// Everything below runs only when the layout inflates; otherwise mListView and mList stay
    	// null.
    	if(setContentViewCatchException(R.layout.message))
    	{
    		// 获取对象
    		mListView = (PullToRefreshListView)findViewById(R.id.message_list);
    		
    		// 获取list
    		mList = new LetterList();
    		// The list starts from stored letters; server data only adds to it or replaces it
    		// through the broadcast.
    		getMessageListFromDB(mList);
    		
    		
    		// 设置适配器
    		mAdapter = new MessageAdapter(this, mList);
			mListView.getRefreshableView().setAdapter(mAdapter);
			
            mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	
                	DebugBase.Log(TAG, "onItemClick position["+position+"]");
                	// Positions are offset by one from mList: position 1 maps to index 0. Position
                	// 0 and anything past the adapter count are ignored.
                	if(position>0&&position<=mAdapter.getCount())
                	{                		
	                	Letter letter = (Letter)mList.get(position-1);
	        			if(null!=letter)
	        			{
	        				// 标注已读
	        				letter.setRead(1);
	        				
		        			// Only letter types 6 and 7 open anything. Content type 0 opens a page
		        			// and content type 1 opens a collection, and each needs a positive
		        			// local id.
		        			switch(letter.getType())
		        			{
		        				case 6:
		        				case 7:
		        					if(0==letter.getContentType())
		        					{
		        						PageInfo pageInfo = letter.getContentPage();
		        						if(null!=pageInfo && pageInfo.getLocalId()>0)
		        						{
		        							PageViewerActivity.showActivity(MessageActivity.this, pageInfo.getLocalId(), pageInfo.getUserId(), 4096);
		        						}
			        				}
		        					else if(1==letter.getContentType())
		        					{
		        						CollectionInfo collectionInfo = letter.getContentCollection();
		        						if(null!=collectionInfo && collectionInfo.getLocalId()>0)
		        						{
		        							PageListActivity.showActivity(MessageActivity.this, collectionInfo.getLocalId(), 4096, collectionInfo.getUserId(), true);
		        						}
			        				}
		        					break;
		        				
		        				default:
		        					break;
		        			}
	        			}
                	}
                }
            });
            
            // 设置刷新模式
            loginStateChange();

            // Set a listener to be invoked when the list should be refreshed.
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                // 下拉
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {                	
                    // Do work to refresh the list here.
                	int serverId = 0;
                	String version = "1753-1-1 00:00:00";                	
                    // Pull-down always sends server id 0 and the fixed starting version string, so
                    // it asks from the start whatever is already loaded.
                    sendMsgToServer(new MessageBase(new GetLetterUserListReq(1, serverId, version, 1), mActivityMessenger));
                }
                // 加载
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    int serverId = 0;
                	String version = "1753-1-1 00:00:00";
                	
                	// Pull-up continues from the item returned by getFirstItem(4096, false) and
                	// sends its server id and version. With no such item it falls back to the same
                	// starting values as pull-down.
                	Letter info = mList.getFirstItem(4096,false);
                	if(null!=info)
                	{
                		serverId = info.getServerId();
                		version = info.getVersion();
                	}
                    sendMsgToServer(new MessageBase(new GetLetterUserListReq(1, serverId, version, 2), mActivityMessenger));
                }
            });
            mListView.setScrollingWhileRefreshingEnabled(true);
            
            // 页面打开自动刷新
            mListView.post(new Runnable() {
    			// Deferred through post until the view is attached; the automatic refresh starts
    			// only for a logged-in user, in line with the modes set by loginStateChange.
    			public void run() {
    				if(ApplicationBase.isLogin())
    				{
    					mListView.setRefreshing(false);
    				}
    			}
    		});            
            
            // 清除新消息集合
            ServiceBase.clearNotification();
            
            // 清除新消息标签
            ProfileBase.getInstance().setInt("NewSystemMessage", 0);
            
            // 发送小红点广播
            ApplicationBase.sendNewLetterBroadcast(null);
    	}
    }

	// 释放activity
    @Override
    protected void onDestroy() {
    	// 注销广播
    	unregisterReceiver(mBroadcastListener);
        // The receiver is unregistered before the base class tears down.
        super.onDestroy();
    }
    
    // 启动活动的入口
    public static Intent getActivityIntent(Context pContext)
    {
    	Intent it = new Intent(pContext, MessageActivity.class);
    	return it;
    }
    
	// 启动活动的入口
    public static void showActivity(Context pContext)
    {
    	Intent it = getActivityIntent(pContext);
    	pContext.startActivity(it);
    }
    
    // 切换登陆后触发
    private void loginStateChange()
    {
    	// When logged in, both pull directions are enabled; when logged out the mode is DISABLED,
    	// so neither pull sends a request.
    	if(ApplicationBase.isLogin())
    	{
    		mListView.setMode(PullToRefreshBase.Mode.BOTH); 
    	}
    	else
    	{
    		mListView.setMode(PullToRefreshBase.Mode.DISABLED); 
    	}
    }
    
    // 设置按钮
	public void TitleButtonSettingOnClick(View v) 
	{
		// 转入消息设置
		MessageSettingActivity.showActivity(this);
	}	
    
    // 同意好友请求
	public void agreeOnClick(View v) 
	{
		// The button's tag must hold its Letter; the reply handler later marks this same object as
		// replied.
		Letter letter = (Letter)v.getTag();
		DebugBase.Log(TAG, "agreeOnClick getUserId["+letter.getUserId()+"]");
		if(letter.getUserId()>0)
		{
			// Action 2 is sent here and action 3 by refuseOnClick, and a request goes out only for
			// a positive user id.
			FriendActionReq req = new FriendActionReq(letter.getUserId(), 2, null);
			req.setTag(letter);
			sendMsgToServer(new MessageBase(req, mActivityMessenger));
		}
	}    
	
	// 拒绝好友请求
	public void refuseOnClick(View v) 
	{
		Letter letter = (Letter)v.getTag();
		DebugBase.Log(TAG, "agreeOnClick getUserId["+letter.getUserId()+"]");
		if(letter.getUserId()>0)
		{
			FriendActionReq req = new FriendActionReq(letter.getUserId(), 3, null);
			req.setTag(letter);
			sendMsgToServer(new MessageBase(req, mActivityMessenger));
		}
	}
}
