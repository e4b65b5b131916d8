/*
 * Runs a one-to-one letter conversation screen for the user whose id arrives in the "UserId"
 * extra. It loads and pages that conversation from the server, sends and deletes letters, and
 * switches between the soft keyboard and an emoji grid. Requests go out through sendMsgToServer,
 * wrapped in MessageBase with mActivityMessenger. Replies are handled in mHandler, which
 * dispatches on the request's AId and edits mList, the same list the ChatAdapter renders. A
 * BroadcastReceiver registered in onCreate and unregistered in onDestroy reacts to login, logout,
 * new-letter and user-edit broadcasts.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.ChatAdapter;
import com.lanbevex.lanbevex.adapter.EmojiAdapter;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.DeleteLetterReq;
import com.lanbevex.lanbevex.ps.DeleteLetterRsp;
import com.lanbevex.lanbevex.ps.GetLetterReq;
import com.lanbevex.lanbevex.ps.GetLetterRsp;
import com.lanbevex.lanbevex.ps.GetLetterUserListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.LetterReq;
import com.lanbevex.lanbevex.ps.LetterRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.GridViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatActivity extends ActivityBase
{
	private static final String TAG = "ChatActivity";
	
	/**
	 * Id of the other party, read from the launching intent; it keys every fetch, send and delete
	 * request built here.
	 */
	private int mUserId = 0;
	
	private TextViewBase mTitle = null;		/** title */
	private ButtonBase mDelete = null;
	private PullToRefreshListView mListView = null;
	private EditTextBase mEdit = null;
	private ButtonBase mEmojiButton = null;
	private GridViewBase mEmojiView = null;
	
	/**
	 * The adapter is built over this same instance, so edits made in the handler show up after
	 * notifyDataSetChanged.
	 */
	private LetterList mList = null;		/** 在列表中的数据 */
	private ChatAdapter mAdapter = null;
	
	private EmojiAdapter mEmojiAdapter = null;
	
	/**
	 * True while the keyboard mode is active, false while the emoji grid is shown instead;
	 * switchSoftkeyboard flips it.
	 */
	private boolean mIsShowSoftkeyboard = true;
	
	/**
	 * Passed to the base class in onCreate; network replies arrive here as MESSAGE_ID_NET_SEND_RSP
	 * with a MessageBase holding both the request and the response.
	 */
	private BaseHandler mHandler = new BaseHandler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MESSAGE_ID_NET_SEND_RSP:
				{
					MessageBase sendRsp = (MessageBase)msg.obj;
					PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
					// Dispatches on the request's AId, because the response object's type depends
					// on which request produced it.
					switch(sendUac.getAId())
					{
						case PS_AID_GET_LETTER_REQ:
						{
							// Each case checks two levels: the transport result first, then the
							// server's errorId inside the response.
							if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
							{
								GetLetterReq getLetterReq = (GetLetterReq)sendRsp.getReq();
								GetLetterRsp getLetterRsp = (GetLetterRsp)sendRsp.getRsp();
								if(0 == getLetterRsp.getErrorId())
								{
									// The list is replaced rather than merged for a direction-1
									// fetch, or when the server reports nothing further. A Boolean
									// false tag suppresses the clear; for example, the new-letter
									// broadcast sets it so fresh letters are appended to what is
									// shown. A null tag clears.
									if((1 == getLetterReq.getDirection()) || (0 == getLetterRsp.getIsContinue()))
									{
										Object tag = getLetterReq.getTag();
										if((null == tag) || (Boolean)tag)
										{
											mList.clear();
										}
									}
									Letter[] list = getLetterRsp.getMessList();
									if(null != list)
									{
										for(Letter l : list)
										{
											mList.add(l);
										}
										// Re-sorted after every merge because server pages and the
										// existing rows can interleave.
										mList.sort(7, true);
										mAdapter.notifyDataSetChanged();
										sendChatBroadcast();
									}
								}
								else
								{
									ActivityBase.showErrorInfo(getLetterRsp.getErrorId());
								}
							}
							else
							{
								ToastBase.show(R.string.get_fail);
							}
							// Called on every outcome, including failures, so the pull-to-refresh
							// indicator never stays spinning.
							mListView.onRefreshComplete();
							break;
						}
						case PS_AID_DELETE_LETTER_REQ:
						{
							if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
							{
								DeleteLetterReq deleteLetterReq = (DeleteLetterReq)sendRsp.getReq();
								DeleteLetterRsp deleteLetterRsp = (DeleteLetterRsp)sendRsp.getRsp();
								if(0 == deleteLetterRsp.getErrorId())
								{
									int type = deleteLetterReq.getType();
									// Only type-1 deletes change the local list; this screen only
									// sends type 1, from deleteOnClick.
									if (2 == type)
									{
										// 如果删除的是“接收”，则本地不处理
										
									}
									else if(1 == type)
									{
										ArrayList<Integer> mIds = deleteLetterReq.getMIds();
										Iterator<Integer> it = mIds.iterator();
										while(it.hasNext())
										{
											int mId = it.next();
											DebugBase.Log(TAG, "handleMessage PS_AID_DELETE_LETTER_REQ mId[" + mId + "]");
											// Removal waits for the server's confirmation, so a
											// failed delete leaves the row visible.
											mList.removeByLetterId(mId);
										}
										mAdapter.notifyDataSetChanged();
									}
								}
								else
								{
									ActivityBase.showErrorInfo(deleteLetterRsp.getErrorId());
								}
							}
							else
							{
								ToastBase.show(R.string.delete_letter_fail);
							}
							break;
						}
						case PS_AID_LETTER_REQ:
						{
							if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
							{
								LetterReq chatReq = (LetterReq)sendRsp.getReq();
								LetterRsp chatRsp = (LetterRsp)sendRsp.getRsp();
								if(0 == chatRsp.getErrorId())
								{
									// The input is cleared only after the server accepts the
									// letter, so a failed send keeps the typed text.
									mEdit.setEmojiText("");
									
									// The tag is the adapter's other-user object attached in
									// sendOnClick; it becomes the user info of the locally built
									// letter.
									UserInfo user = (UserInfo)chatReq.getTag();
									// Builds the sent letter locally from the request content plus
									// the server-assigned id and response time, instead of
									// refetching the conversation.
									Letter letter = new Letter();
									letter.setServerId(chatRsp.getMId());
									letter.setUserInfo(user);
									letter.setIsSender(true);
									letter.setType(5);
									letter.setContent(letter.getType(), chatReq.getContent());
									letter.setTime(chatRsp.getResponseTime());
									letter.setReplied(true);
									letter.setRead(1);
									letter.setOwner(1);
									mList.add(letter);
									mList.sort(7, true);
									mAdapter.notifyDataSetChanged();
									mListView.getRefreshableView().setSelection(mListView.getRefreshableView().getCount() - 1);
									sendChatBroadcast();
								}
								else
								{
									ActivityBase.showErrorInfo(chatRsp.getErrorId());
								}
							}
							else
							{
								ToastBase.show(R.string.send_fail);
							}
							break;
						}
					}
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registers mHandler with the base activity so replies to sendMsgToServer reach it.
		super.onCreate(savedInstanceState, mHandler);
		
		IntentFilter f = new IntentFilter();
		f.addAction("BroadcastLogin");
		f.addAction("BroadcastLogout");
		f.addAction("BroadcastNewLetter");
		f.addAction("BroadcastEditUser");
		// Registered before the layout check, so onDestroy can always unregister it.
		registerReceiver(mBroadcastListener, f);
		
		// The views and listeners are set up only when the layout inflates without an exception.
		if(setContentViewCatchException(R.layout.chat))
		{
			/** 进入界面时始终隐藏软键盘 */
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Precondition: the extras must carry "UserId", as showActivity supplies.
			mUserId = bundle.getInt("UserId");
			
			mTitle = (TextViewBase)findViewById(R.id.chat_title);
			mDelete = (ButtonBase)findViewById(R.id.chat_title_button_delete);
			mListView = (PullToRefreshListView)findViewById(R.id.chat_list);
			mEdit = (EditTextBase)findViewById(R.id.chat_edit);
			mEmojiButton = (ButtonBase)findViewById(R.id.chat_emoji_button);
			mEmojiView = (GridViewBase)findViewById(R.id.chat_emoji_gridview);
			
			mList = new LetterList();
			// mList is filled before the adapter is created, so the adapter starts with that
			// content.
			getLetterListFromDB(mList, mUserId, 1025);
			
			mAdapter = new ChatAdapter(this, mList, mUserId);
			mListView.getRefreshableView().setAdapter(mAdapter);
			mListView.getRefreshableView().setSelector(R.drawable.list_selector_null);
			mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						
					}
				});
			
			// Sets the initial pull mode; the receiver calls it again on login and logout.
			loginStateChange();
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
			{
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					int id = 0;
					String version = "1753-1-1 00:00:00";		/** 初始的数据版本号 */
					// Pull-down pages from the first matching letter's server id and version; with
					// no such letter it falls back to id 0 and the initial version.
					Letter info = mList.getFirstItem(1024, true);
					if(null != info)
					{
						id = info.getServerId();
						version = info.getVersion();
					}
					// The last argument is the direction; pull-down sends 2, while pull-up and the
					// initial load send 1 with id 0, which triggers the list replacement in the
					// handler.
					sendMsgToServer(new MessageBase(new GetLetterReq(mUserId, id, 20, version, 2), mActivityMessenger));
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
				{
					int id = 0;
					String version = "1753-1-1 00:00:00";		/** 初始的数据版本号 */
					sendMsgToServer(new MessageBase(new GetLetterReq(mUserId, id, 20, version, 1), mActivityMessenger));
				}
			});
			mListView.getRefreshableView().setSelection(mListView.getRefreshableView().getCount() - 1);				/** 设置焦点为最后一行 */
			
			mTitle.setEmojiText(mAdapter.mOther.getShowName());
			mListView.setScrollingWhileRefreshingEnabled(true);
			// Posted so the first fetch runs after onCreate returns on the UI thread, and only
			// when logged in.
			mListView.post(new Runnable()
			{
				public void run()
				{
					if(ApplicationBase.isLogin())
					{
						int id = 0;
						String version = "1753-1-1 00:00:00";			/** 初始的数据版本号 */
						
						sendMsgToServer(new MessageBase(new GetLetterReq(mUserId, id, 20, version, 1), mActivityMessenger));
					}
				}
			});
			
			mEdit.setEmojiText("");
			mEdit.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// The event is forwarded to the field's own handler so caret and selection
					// still work; returning true consumes it.
					mEdit.onTouchEvent(event);
					// Touching the field while the emoji grid is shown switches back to keyboard
					// mode.
					if(!mIsShowSoftkeyboard)
					{
						switchSoftkeyboard();
					}
					return true;
				}
			});
			mEdit.setSingleLine(false);
			
			mEmojiAdapter = new EmojiAdapter(this);
			mEmojiView.setAdapter(mEmojiAdapter);
			mEmojiView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The grid items are Integer values, which insertImage places into the text.
					mEdit.insertImage((Integer)mEmojiAdapter.getItem(position));
				}
			});
		} 
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mBroadcastListener);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// In emoji mode the grid is hidden and the face icon restored, but the flag stays false,
		// so the next touch on the field runs switchSoftkeyboard.
		if(!mIsShowSoftkeyboard)
		{
			mEmojiButton.setBackgroundResource(R.drawable.button_emoji_face);
			mEmojiView.setVisibility(View.GONE);
		}
	}

	/**
	 * 启动Activity
	 * @param from
	 */
	public static void showActivity(Context from, int userId)
	{
		Intent it = new Intent(from, ChatActivity.class);
		it.putExtra("UserId", userId);
		from.startActivity(it);
	}
	
	/**
	 * Toggles between the two input modes, updating the flag, the button icon, the grid visibility
	 * and the soft keyboard together.
	 */
	private void switchSoftkeyboard()
	{
		if(mIsShowSoftkeyboard)
		{
			mIsShowSoftkeyboard = false;
			mEmojiButton.setBackgroundResource(R.drawable.button_emoji_keyboard);
			mEmojiView.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
		}
		else
		{
			mIsShowSoftkeyboard = true;
			mEmojiButton.setBackgroundResource(R.drawable.button_emoji_face);
			mEmojiView.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	public void sendOnClick(View view)
	{
		String msg = mEdit.getEmojiText();
		// Empty input only shows a toast; no request is sent.
		if(Util.isEmptyString(msg))
		{
			ToastBase.show(R.string.empty);
		}
		else
		{
			LetterReq req = new LetterReq(mUserId, msg);
			// The adapter's other-user object rides along as the tag so the reply handler can
			// build the local letter.
			req.setTag(mAdapter.mOther);
			sendMsgToServer(new MessageBase(req, mActivityMessenger));
		}
	}
	
	public void protraitOnClick(View view)
	{
		// The portrait view's tag must hold its Letter; letters this user sent open the logged-in
		// user's profile, others open the letter's user.
		Letter info = (Letter) view.getTag();
		int userId;
		if (info.getIsSender())
		{
			userId = ApplicationBase.getLoginUserId();
		} 
		else
		{
			userId = info.getUserId();
		}
		ProfileActivity.showActivity(this, userId);
	}
	
	public void TitleButtonProfileOnClick(View view)
	{
		// The profile opens only for ids above 10000; smaller ids do nothing.
		if (mUserId > 10000)
		{
			ProfileActivity.showActivity(this, mUserId);
		}
	}
	
	public void emojiOnClick(View view)
	{
		switchSoftkeyboard();
	}
	
	public void TitleButtonDeleteOnClick(View view)
	{
		// Toggles the adapter's delete mode and swaps the title icon to match the new state.
		boolean state = mAdapter.getDeleteState();
		if (state)
		{
			mDelete.setBackgroundResource(R.drawable.button_title_bar_delete_dark);
		}
		else
		{
			mDelete.setBackgroundResource(R.drawable.button_title_bar_ok_dark);
		}
		mAdapter.setDeleteState(!state);
	}
	
	public void deleteOnClick(View view)
	{
		// The delete button's tag holds its Letter; without one, no dialog is shown.
		final Letter letter = (Letter)view.getTag();
		if (null != letter)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_hint);
			builder.setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						int serverId = letter.getServerId();
						// Nothing is sent unless both the letter's server id and the peer id are
						// positive, for example for a letter without an assigned server id.
						if(serverId > 0 && mUserId > 0)
						{
							ArrayList<Integer> users = new ArrayList<Integer>();
							users.add(mUserId);
							ArrayList<Integer> mIds = new ArrayList<Integer>();
							mIds.add(serverId);
							sendMsgToServer(new MessageBase(new DeleteLetterReq(users, mIds, 1), mActivityMessenger));
						}
					}
				});
			builder.setNegativeButton(
				R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
				}
			});
			builder.show();
		}
	}
	
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// All four actions match those registered in onCreate; login and logout both just
			// refresh the pull mode.
			if(intent.getAction().equals("BroadcastLogin"))
			{
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
				loginStateChange();
			}
			else if(intent.getAction().equals("BroadcastLogout"))
			{
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
				loginStateChange();
			}
			else if(intent.getAction().equals("BroadcastNewLetter"))
			{
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_NEW_LETTER");
				{
					ProfileBase.getInstance().setInt("NewLetter", 0);			/** 清空新消息的标记 */
				}
				
				Bundle bundle = intent.getExtras();
				if(null != bundle)
				{
					// The bundle must carry a GetLetterUserListRsp under "UnreadLetter".
					GetLetterUserListRsp list = (GetLetterUserListRsp)bundle.getParcelable("UnreadLetter");
					Letter[] array = list.getList();
					if(null != array)
					{
						for(Letter l : array)
						{
							// A single type-5 letter from this peer is enough to trigger one
							// fetch; the break prevents duplicate requests.
							if((5 == l.getType()) && (mUserId == l.getUserId()))
							{
								int id = 0;
								String version = "1753-1-1 00:00:00";
								GetLetterReq req = new GetLetterReq(mUserId, id, 20, version, 1);
								req.setTag(false);
								sendMsgToServer(new MessageBase(req, mActivityMessenger));
								break;
							}
						}
						// Re-sent with null after the scan, whether or not any letter matched.
						ApplicationBase.sendNewLetterBroadcast(null);		/** 重新发起信件广播 */
					}
				}
			}
			else if(intent.getAction().equals("BroadcastEditUser"))
			{
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
				Bundle bundle = intent.getExtras();
				UserInfo user = (UserInfo)bundle.getParcelable("UserInfo");
				// Only the remark is copied, and only when the edited user is this chat's peer;
				// the title is refreshed either way.
				if (mAdapter.mOther.getUserId() == user.getUserId())
				{
					mAdapter.mOther.setRemarks(user.getRemarks());
				}

				mTitle.setEmojiText(mAdapter.mOther.getShowName());
			}
		}
	};
	
	/**
	 * Pulling in both directions is enabled only while logged in.
	 */
	private void loginStateChange()
	{
		if(ApplicationBase.isLogin())
		{
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else
		{
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	/**
	 * Broadcasts the last letter in the sorted list; an empty list sends nothing.
	 */
	private void sendChatBroadcast()
	{
		int count = mList.size();
		if(count > 0)
		{
			Letter letter = (Letter)mList.get(count - 1);
			ApplicationBase.sendChatBroadcast(letter);
		}
	}
}
