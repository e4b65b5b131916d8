/*
 * Keeps a list of conversations, one Letter per user, seeded from the database on create and
 * afterwards changed only by broadcasts. BroadcastNewLetter delivers pages from the server,
 * BroadcastChat adds the newest letter from a chat, and BroadcastEditUser updates remarks. Server
 * replies handled in mHandler only end the pull animation or, for deletions, remove rows. A
 * pull-down asks from the start with direction 1, and a pull-up continues from the first item with
 * direction 2. Pulling is enabled only while a user is logged in, and the login and logout
 * broadcasts switch the mode.
 */
package com.lanbevex.lanbevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.LetterAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.DeleteLetterReq;
import com.lanbevex.lanbevex.ps.DeleteLetterRsp;
import com.lanbevex.lanbevex.ps.GetLetterUserListReq;
import com.lanbevex.lanbevex.ps.GetLetterUserListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.LetterUserList;
import com.lanbevex.lanbevex.util.ToastBase;

import java.util.ArrayList;

/**
 * 私信会话列表: one row per user with the latest letter (type 5) exchanged with that user.
 * Tapping a row opens the chat with that user.
 */
public class LetterActivity extends ActivityBase
{
	// 日志TAG
	private static final String TAG = "LetterActivity";
	
	// 私信用户列表的请求类型, 服务器回复以归属0x200(512)存入数据库
	private static final int LETTER_USER_LIST_TYPE = 2;
	
	// 控件
	private ButtonBase mDelete = null;
	/**
	 * Found only after the layout inflates; loginStateChange and the refresh callbacks all use it.
	 */
	private PullToRefreshListView mListView = null;
	
	// List
	private LetterUserList mList = null;
	
	// Adapter
	private LetterAdapter mAdapter = null;
	
	// 消息响应
	private BaseHandler mHandler = new BaseHandler() {
        // The list itself is never filled here. The letter user list reply only reports errors and
        // ends the pull animation, while the data arrives through BroadcastNewLetter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
        	MessageBase msgBase;
        	PSUACBase uac;
        	
            switch (msg.what) {
				case MESSAGE_ID_NET_SEND_RSP:
					msgBase = (MessageBase)msg.obj;
					uac = (PSUACBase)msgBase.getReq();
					
					switch(uac.getAId())
					{
						// 获取私信用户列表: 列表由BroadcastNewLetter更新
						case PS_AID_GET_LETTER_USER_LIST_REQ:
							// Even a successful reply leaves mList untouched at this point.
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
						// 删除与某用户的私信
						case PS_AID_DELETE_LETTER_REQ:
							if(E.NET_RESULT.ERROR_NONE == msgBase.getResult())
							{
								// The user ids are read back from the request that was sent, so
								// exactly the users asked for are removed, and only when the
								// server's error id is 0.
								DeleteLetterReq req = (DeleteLetterReq)msgBase.getReq();
								DeleteLetterRsp rsp = (DeleteLetterRsp)msgBase.getRsp();
								if(0 == rsp.getErrorId())
								{
									// Each requested user's row goes; for example, a request for
									// user 42 removes the row whose user id is 42.
									for(int userId : req.getUserIds())
									{
										mList.removeByUserId(userId);
									}
									mAdapter.notifyDataSetChanged();
								}
								else
								{
									showErrorInfo(rsp.getErrorId());
								}
							}
							else
							{
								ToastBase.show(R.string.delete_letter_fail);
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
        	
           	// The actions handled here are exactly those added to the filter in onCreate.
           	if(intent.getAction().equals("BroadcastNewLetter"))
        	{
               	DebugBase.Log(TAG, "mBroadcastListener BROADCAST_NEW_LETTER");
               	
               	Bundle bundle = intent.getExtras();
               	if(null!=bundle)
               	{
               		// 获取新私信信息
               		GetLetterUserListRsp rsp = bundle.getParcelable("UnreadLetter");
               		GetLetterUserListReq req = (GetLetterUserListReq)rsp.getTag();
             			
           			// The list is rebuilt from this page when getIsContinue is 0 or the request
           			// was a pull-down (direction 1). This applies only when the request type is
           			// this screen's LETTER_USER_LIST_TYPE; other pages are merged into what is
           			// already shown.
           			if(0 == rsp.getIsContinue()
           				||1 == req.getDirection())
           			{
           				// 清空本地list
           				if(LETTER_USER_LIST_TYPE == req.getType())
           				{
               				mList.clear();
           				}
           			}
               		
               		// 更新列表: 只取私信(类型5)
               		Letter[] list = rsp.getList();
               		if(null!=list)
               		{
               			for(int i=0;i<list.length;i++)
               			{
               				if(5==list[i].getType())
               				{
               					mList.add(list[i]);
               				}
               			}
               		
               			// The list is re-sorted after every batch, using the same arguments as the
               			// BroadcastChat branch, so both paths leave rows in one order.
               			mList.sort(7, false);
               			mAdapter.notifyDataSetChanged();
               			
               			// 清除新私信标记
               			ProfileBase.getInstance().setInt("NewLetter", 0);
               		}
               	}
        	}
           	else if(intent.getAction().equals("BroadcastChat"))
           	{
           		DebugBase.Log(TAG, "mBroadcastListener BROADCAST_CHAT");
           		// 聊天页面的最新私信更新该用户的会话
           		Letter letter = intent.getExtras().getParcelable("Letter");
           		// The chat's latest letter is added and the list re-sorted, the same way as for
           		// server pages.
           		mList.add(letter);
           		mList.sort(7, false);
           		mAdapter.notifyDataSetChanged();
           	}
           	else if(intent.getAction().equals("BroadcastEditUser"))
           	{
           		DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
           		UserInfo user = intent.getExtras().getParcelable("UserInfo");
           		// Only the remark text of the rows for this user changes; the list order is kept.
           		mList.updateRemarks(user);
           		mAdapter.notifyDataSetChanged();
           	}
        	else if(intent.getAction().equals("BroadcastLogin"))
        	{
        		DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
        		// The refresh mode follows the login state: pulling is allowed while logged in and
        		// blocked after logout.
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
    	filter.addAction("BroadcastChat");
    	filter.addAction("BroadcastEditUser");
    	filter.addAction("BroadcastLogin");
    	filter.addAction("BroadcastLogout");
    	// Registered before the layout check, which matches the unconditional unregister in
    	// onDestroy.
    	registerReceiver(mBroadcastListener, filter);
    	
    	if(setContentViewCatchException(R.layout.letter))
    	{
    		// 获取对象
    		mDelete = (ButtonBase)findViewById(R.id.letter_title_button_delete);
    		mListView = (PullToRefreshListView)findViewById(R.id.letter_list);
    		
    		// 获取list
    		mList = new LetterUserList();
    		// Seeded from the database so rows show before any server reply.
    		for(Letter letter : DBBase.getInstance().getLetterUserList())
    		{
    			mList.add(letter);
    		}
    		
    		// 设置适配器
    		mAdapter = new LetterAdapter(this, mList);
			mListView.getRefreshableView().setAdapter(mAdapter);
			
            mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	
                	DebugBase.Log(TAG, "onItemClick position["+position+"]");
                	// Clicked positions start at 1 for the first letter, so only 1..getCount() is
                	// accepted. With 3 rows, position 3 maps to mList index 2, while positions 0
                	// and 4 are ignored.
                	if(position>0&&position<=mAdapter.getCount())
                	{
	                	Letter letter = (Letter)mList.get(position-1);
	        			if(null!=letter)
	        			{
	        				// 进入与该用户的聊天
	        				ChatActivity.showActivity(LetterActivity.this, letter.getUserId());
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
                    // A pull-down always asks from the beginning, with serverId 0, the fixed
                    // version string and direction 1.
                    sendMsgToServer(new MessageBase(new GetLetterUserListReq(LETTER_USER_LIST_TYPE, serverId, version, 1), mActivityMessenger));
                }
                // 加载
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    int serverId = 0;
                	String version = "1753-1-1 00:00:00";
                	
                	// A pull-up continues from this item's serverId and version. On an empty list
                	// it sends the same defaults as a pull-down but with direction 2.
                	Letter info = mList.getFirstItem(false);
                	if(null!=info)
                	{
                		serverId = info.getServerId();
                		version = info.getVersion();
                	}
                    sendMsgToServer(new MessageBase(new GetLetterUserListReq(LETTER_USER_LIST_TYPE, serverId, version, 2), mActivityMessenger));
                }
            });
            mListView.setScrollingWhileRefreshingEnabled(true);
            
            // 页面打开自动刷新
            mListView.post(new Runnable() {
    			// Posted to run after the current UI work. It runs only when logged in, which
    			// matches the mode set by loginStateChange.
    			public void run() {
    				if(ApplicationBase.isLogin())
    				{
    					mListView.setRefreshing(false);
    				}
    			}
    		});            
            
            // 清除新消息通知
            ServiceBase.clearNotification();
            
            // 清除新私信标记
            ProfileBase.getInstance().setInt("NewLetter", 0);
    	}
    }

	// 释放activity
    @Override
    protected void onDestroy() {
    	// 注销广播
    	unregisterReceiver(mBroadcastListener);
        super.onDestroy();
    }
    
    // 启动活动的入口
    public static Intent getActivityIntent(Context pContext)
    {
    	Intent it = new Intent(pContext, LetterActivity.class);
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
    	// BOTH enables pull-down and pull-up; DISABLED blocks both.
    	if(ApplicationBase.isLogin())
    	{
    		mListView.setMode(PullToRefreshBase.Mode.BOTH); 
    	}
    	else
    	{
    		mListView.setMode(PullToRefreshBase.Mode.DISABLED); 
    	}
    }
    
    // 删除按钮: 切换删除状态
	public void TitleButtonDeleteOnClick(View view)
	{
		// The button shows what the next click does: "ok" while deleting, "delete" otherwise.
		boolean state = mAdapter.getDeleteState();
		if(state)
		{
			mDelete.setText(R.string.delete);
		}
		else
		{
			mDelete.setText(R.string.letter_delete_done);
		}
		// The adapter's flag is flipped after the label is set from the old value. For example,
		// when not deleting, a click shows letter_delete_done and turns deleting on.
		mAdapter.setDeleteState(!state);
	}
	
	// 删除与该行用户的全部私信
	public void deleteOnClick(View view)
	{
		// The delete button's tag carries its row's Letter; a view with no tag does nothing.
		final Letter letter = (Letter)view.getTag();
		if(null != letter)
		{
			showDialog(R.string.delete, getString(R.string.delete_hint), R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					ArrayList<Integer> users = new ArrayList<Integer>();
					users.add(letter.getUserId());
					// This user's id goes in the first list. The handler's delete case reads that
					// list back through getUserIds to remove the row.
					sendMsgToServer(new MessageBase(new DeleteLetterReq(users, new ArrayList<Integer>(), 2), mActivityMessenger));
				}
			}, R.string.cancel, null, null);
		}
	}
}
