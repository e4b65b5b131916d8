/*
 * Shows the user's friend list in a pull-to-refresh list, first filled from the local database and
 * then refreshed from the server page by page. Friend-list fetches, friend delete actions and
 * message-list fetches all go out through sendMsgToServer with mActivityMessenger. Replies arrive
 * at mHandler, which picks a branch by the action id of the original request and updates mList or
 * mFriendMedalList before notifying their views. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy keeps the list and the pull mode in step with user edits, login and
 * logout. Delete mode is kept in the adapter and changed only through setDeleteState, which also
 * swaps the title button image.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.FriendAdapter;
import com.lanbevex.lanbevex.ps.FriendActionReq;
import com.lanbevex.lanbevex.ps.FriendActionRsp;
import com.lanbevex.lanbevex.ps.GetFriendListReq;
import com.lanbevex.lanbevex.ps.GetFriendListRsp;
import com.lanbevex.lanbevex.ps.GetMessageListReq;
import com.lanbevex.lanbevex.ps.GetMessageListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.PopupList;
import com.lanbevex.lanbevex.ui.PopupListItem;
import com.lanbevex.lanbevex.ui.PopupMedalList;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.UserList;

public class FriendActivity extends ActivityBase
{
	private static final String TAG = "FriendActivity";

	private static final int ADD_FRIEND_BY_ID = 1; // 通过ID添加朋友
    private static final int ADD_FRIEND_BY_PB = 2; // 查通讯录

	private PullToRefreshListView mListView = null;
	private ButtonBase mDelete = null;
	private UserList mList = new UserList();
	private FriendAdapter mAdapter = null;
	private PopupList mPopupAdd = null;
	private PopupMedalList mPopupFriendMedal = null;

	private LetterList mFriendMedalList = null;

	/**
	 * Handles replies to requests sent from this screen; the request object carried inside each
	 * reply decides which branch runs and which concrete request and response types it is cast to.
	 */
	private BaseHandler mHandler = new BaseHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case MESSAGE_ID_NET_SEND_RSP:
				{
					MessageBase sendRsp = (MessageBase)msg.obj;
					PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
					switch(sendUac.getAId())
					{
					case PS_AID_GET_FRIEND_LIST_REQ:
						// Failure is checked at two levels: a transport failure shows a toast,
						// while a transport success with a non-zero server errorId goes to
						// showErrorInfo.
						if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
						{
							GetFriendListReq getFriendListReq = (GetFriendListReq)((GetFriendListReq)sendRsp.getReq());
							GetFriendListRsp getFriendListRsp = (GetFriendListRsp)((GetFriendListRsp)sendRsp.getRsp());
							int result = getFriendListRsp.getErrorId();
							if(result == 0)
							{
								// 下拉直接刷新
								if(1 == getFriendListReq.getDirection() || getFriendListRsp.getIsContinue() == 0)
								{
									// A direction 1 request (pull-down) or a reply with isContinue
									// 0 replaces the whole list; any other reply is merged into
									// the entries already shown.
									mList.clear();
								}

								// 服务器通知关系状态改变，由客户端移除
								UserInfo[] infos = (UserInfo[])getFriendListRsp.getFriends();
								if(infos != null)
								{
									for(UserInfo i : infos)
									{
										// One reply can both add and remove entries: with A at
										// relation 0 and B at relation 1, A is added and B is
										// removed from mList if present.
										if(i.getRelation() == 0)
										{
											mList.add(i);
										}
										else
										{
											mList.removeById(i.getUserId());
										}
									}
									// The list is re-sorted only when the reply carried friends,
									// but the adapter is notified in either case so a cleared list
									// still redraws.
									mList.sort(8, false);
								}
								mAdapter.notifyDataSetChanged();
							}
							else
							{
								showErrorInfo(result);
							}
						}
						else
						{
							ToastBase.show(R.string.get_friend_fail);
						}
						// Runs on success, server error and transport failure alike, so the pull
						// spinner always stops for a friend-list reply.
						mListView.onRefreshComplete();
						break;
					case PS_AID_FRIEND_ACTION_REQ:
						if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
						{
							FriendActionReq friendActionReq = (FriendActionReq)((FriendActionReq)sendRsp.getReq());
							FriendActionRsp friendActionRsp = (FriendActionRsp)((FriendActionRsp)sendRsp.getRsp());
							int result = friendActionRsp.getErrorId();
							if(result == 0)
							{
								// The row is removed using the id from the request, and only after
								// the server confirms; on any failure the list is left unchanged.
								mList.removeById(friendActionReq.getUserId());
								mAdapter.notifyDataSetChanged();
							}
							else
							{
								showErrorInfo(result);
							}
						}
						break;
					case PS_AID_GET_MESSAGE_LIST_REQ:
						if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
						{
							GetMessageListReq getMessageListReq = (GetMessageListReq)((GetMessageListReq)sendRsp.getReq());
							GetMessageListRsp getMessageListRsp = (GetMessageListRsp)((GetMessageListRsp)sendRsp.getRsp());
							int result = getMessageListRsp.getErrorId();
							if(result == 0)
							{
								// These fields are set at the end of onCreate and stay null if
								// onCreate returned early after the layout failed to load, hence
								// the null checks.
								LetterList list = (LetterList)mFriendMedalList;
								PopupMedalList popup = (PopupMedalList)mPopupFriendMedal;
								if(list != null)
								{
									// Uses the same replace-or-merge rule as the friend list
									// reply.
									if(1 == getMessageListReq.getDirection() || getMessageListRsp.getIsContinue() == 0)
									{
										list.clear();
									}
									Letter[] letters = (Letter[])getMessageListRsp.getMessList();
									if(letters != null)
									{
										for(Letter l : letters)
										{
											list.add(l);
										}
										// The popup is only notified when letters arrived; an
										// empty reply that cleared the list does not redraw it.
										list.sort(7, false);
										if(popup != null)
										{
											popup.notifyDataSetChanged();
										}
									}
								}
							}
							else
							{
								showErrorInfo(result);
							}
						}
						else
						{
							ToastBase.show(R.string.get_fail);
						}
						// Stops the popup's refresh indicator whatever the outcome, provided the
						// popup exists.
						if(mPopupFriendMedal != null)
						{
							mPopupFriendMedal.onRefreshComplete();
						}
						break;
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, mHandler);

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastEditUser");
        filter.addAction("BroadcastLogin");
        filter.addAction("BroadcastLogout");
		// The receiver is registered before the layout check, so it stays registered even on the
		// early return below and is removed in onDestroy.
		registerReceiver(mBroadcastListener, filter);

		if(false == setContentViewCatchException(R.layout.friend))
		{
			return;
		}

		mListView = (PullToRefreshListView)findViewById(R.id.friend_listview);
		mDelete = (ButtonBase)findViewById(R.id.friend_title_button_delete);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 不可以删除任何东西
				setDeleteState(false);
				// 从在线取数据，从最初的数据拿起
				int userId = 0;
				// A pull-down always starts from user id 0 and this fixed version string, asking
				// for 50 entries with direction 1, which the reply handler treats as a full
				// reload.
				String version = "1753-1-1 00:00:00";
				sendMsgToServer(new MessageBase(new GetFriendListReq(userId, version, 50, 1),mActivityMessenger));
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// 不可以删除任何东西
				setDeleteState(false);
				// 从在线取数据
				int userId = 0;
				String version = "1753-1-1 00:00:00";
				// For a pull-up, the item returned by getFirstItem gives the user id and friend
				// version to continue from; on an empty list the request falls back to the
				// pull-down values but keeps direction 2.
				UserInfo info = (UserInfo)mList.getFirstItem(128, false);
				if(info != null)
				{
					userId = info.getUserId();
					version = info.getFriendVersion();
				}
				sendMsgToServer(new MessageBase(new GetFriendListReq(userId, version, 50, 2),mActivityMessenger));
			}
		});

		// Sets the pull mode from the current login state before any data is shown.
		loginStateChange();

		// Cached friends are loaded into mList before the adapter is built, so the first draw
		// already shows them.
		getFriendListFromDB(mList);

		mAdapter = new FriendAdapter(this, mList);
		mAdapter.showAdd(false);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击之后退出删除状态
				setDeleteState(false);

				// Row 0 is the list header, so positions 1 to count map to mList index position
				// minus one; for example position 3 opens mList.get(2).
				if(position > 0 && position <= mAdapter.getCount()) // 列表第一行不是朋友，位置减一
				{
					UserInfo info = (UserInfo)mList.get(position - 1);
					CollectionActivity.showActivity(FriendActivity.this, info.getUserId(), true);
				}
			}
		});
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
            	if(position > 0 && position <= mAdapter.getCount()) // 列表第一行不是朋友，位置减一
            	{
            		final UserInfo user = (UserInfo)mList.get(position - 1);
            		if(user != null)
    				{
    					AlertDialog.Builder builder = new AlertDialog.Builder(FriendActivity.this);
    					builder.setTitle(R.string.delete);
    					builder.setMessage(R.string.delete_hint);
    					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    					{
    						@Override
    						public void onClick(DialogInterface dialog, int id)
    						{
    							// Action 4 is sent for the chosen user; the row disappears only
    							// when the success reply reaches mHandler.
    							sendMsgToServer(new MessageBase(new FriendActionReq(user.getUserId(), 4, null),mActivityMessenger));
    						}
    					});
    					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    					{
    						@Override
    						public void onClick(DialogInterface dialog, int id)
    						{
    						}
    					});
    					builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
    					builder.show();
    				}
            	}
                // Returning true consumes the long press, so the normal click handling does not
                // also run when the dialog opens.
                return true;
            }
        });

		// The add menu has two entries, and their action ids select which add-friend screen opens.
		mPopupAdd = new PopupList(this);
		PopupListItem item = new PopupListItem(ADD_FRIEND_BY_ID, getResources().getString(R.string.add_friend_by_id), 0);
		PopupListItem item2 = new PopupListItem(ADD_FRIEND_BY_PB, getResources().getString(R.string.add_friend_by_pb), 0);
		mPopupAdd.addItem(item);
		mPopupAdd.addItem(item2);
		mPopupAdd.setOnDismissListener(new PopupList.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
		mPopupAdd.setOnItemClickListener(new PopupList.OnItemClickListener()
		{
			@Override
			public void onItemClick(PopupList source, int pos, int actionId, boolean check)
			{
				switch(actionId)
				{
				case ADD_FRIEND_BY_ID:
					AddFriendByIdActivity.showActivity(FriendActivity.this);
					break;
				case ADD_FRIEND_BY_PB:
					AddFriendByPbActivity.showActivity(FriendActivity.this, R.string.add_friend_by_pb, false, null);
					break;
				}
			}
		});

		mListView.setScrollingWhileRefreshingEnabled(true);
		// 开始刷新，延迟到视图就绪后执行
		mListView.post(new Runnable()
		{
			@Override
		    public void run()
		    {
				// Login is checked when the posted task runs, so a logged-out user gets no
				// automatic refresh.
				if(ApplicationBase.isLogin())
				{
					mListView.setRefreshing(false); // 开始刷新
				}
		    }
		});

		// The medal list is filled from the database and wrapped in its popup last, which is why
		// the title medal and close handlers check for null.
		mFriendMedalList = new LetterList();
		getMedalListFromDB(mFriendMedalList, 0);
		mPopupFriendMedal = new PopupMedalList(this, mFriendMedalList, 0);
	}

	@Override
	protected void onDestroy()
	{
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastListener);
		super.onDestroy();
	}

	public static void showActivity(Context from)
	{
		Intent it = new Intent(from, FriendActivity.class);
		from.startActivity(it);
	}

	public void TitleButtonDeleteOnClick(View view)
	{
		// Toggles delete mode by reading the adapter's current state.
		setDeleteState(!mAdapter.getDeleteState());
    }

	public void TitleButtonMedalOnClick(View view)
	{
		if(mPopupFriendMedal != null)
		{
			mPopupFriendMedal.show(view);
		}
    }

	public void pupupCloseOnClick(View view)
	{
		if(mPopupFriendMedal != null)
		{
			mPopupFriendMedal.dismiss();
		}
    }

	public void addFriendOnClick(View view)
    {
		// Opening the add menu always leaves delete mode first.
		setDeleteState(false);
		mPopupAdd.show(view);
    }

    public void deleteOnClick(View view)
    {
		// Relies on the clicked view's tag holding the UserInfo; if there is no tag, nothing
		// happens. Confirmation and sending match the long-press path.
		final UserInfo user = (UserInfo)view.getTag();
		if(user != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_hint);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					sendMsgToServer(new MessageBase(new FriendActionReq(user.getUserId(), 4, null),mActivityMessenger));
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			builder.show();
		}
    }

    /**
     * Pulling is allowed in both directions only while logged in; otherwise it is disabled. Called
     * at start-up and on login and logout broadcasts.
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

    private void setDeleteState(boolean state)
    {
    	// Acts only on a real change, keeping the title button image (ok while deleting, delete
    	// otherwise) in step with the adapter.
    	if(state != mAdapter.getDeleteState())
    	{
			if(state)
			{
				mDelete.setBackgroundResource(R.drawable.button_title_bar_ok);
			}
			else
			{
				mDelete.setBackgroundResource(R.drawable.button_title_bar_delete);
			}
			mAdapter.setDeleteState(state);
    	}
    }

	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("BroadcastEditUser"))
            {
            	// An edited user with relation 0 is added and the list re-sorted; any other
            	// relation removes the user. Remarks are updated in both cases before redrawing.
            	DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
            	UserInfo info = (UserInfo)intent.getExtras().getParcelable("UserInfo");
            	if(info.getRelation() == 0)
            	{
            		mList.add(info);
            		mList.sort(8, false);
            	}
            	else
            	{
            		mList.removeById(info.getUserId());
            	}
				mList.updateRemarks(info);
				mAdapter.notifyDataSetChanged();
            }
            else if(intent.getAction().equals("BroadcastLogin"))
            {
            	// Login and logout only recompute the pull mode; the friend list already shown is
            	// left as it is.
            	DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
            	loginStateChange();
            }
            else if(intent.getAction().equals("BroadcastLogout"))
            {
            	DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
            	loginStateChange();
            }
        }
    };
}
