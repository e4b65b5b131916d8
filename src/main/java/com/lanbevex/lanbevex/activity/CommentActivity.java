/*
 * Shows the comment thread of one page and lets the user reply, post new comments, and, if they
 * own the page, delete comments. onCreate reads the page's local id from the intent, gets the
 * page's title and server id through the content provider, fills mList from the local database and
 * then starts a refresh. Pull-down, pull-up and delete requests go to the server through
 * sendMsgToServer with mActivityMessenger, and their replies come back to mHandler, which edits
 * mList and refreshes mAdapter. Editor results arrive in onActivityResult and user edits arrive by
 * broadcast, and both also change mList in place, so the adapter always shows that one shared
 * list.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.CommentAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.ps.DeleteCommentReq;
import com.lanbevex.lanbevex.ps.DeleteCommentRsp;
import com.lanbevex.lanbevex.ps.GetCommentListReq;
import com.lanbevex.lanbevex.ps.GetCommentListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.CommentList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;

import java.util.ArrayList;

public class CommentActivity extends ActivityBase {
	private static final String TAG = "CommentActivity";
	/**
	 * Local page id passed in by showActivity; it stays 0 if the extra is absent, which leaves
	 * mPageServerId at 0 and closes the screen.
	 */
	private int mPageLocalId = 0;
	/**
	 * Server id of the page, read from the content provider; while it is 0 the activity finishes
	 * before any request can be sent with it.
	 */
	private int mPageServerId = 0;
    private TextViewBase mTitle = null;
	private PullToRefreshListView mListView = null;
	/**
	 * One list shared with mAdapter; every change to it here is followed by
	 * mAdapter.notifyDataSetChanged() so the rows match the list.
	 */
	private CommentList mList = new CommentList();
    private CommentAdapter mAdapter = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler is a field initializer, so it already exists when it is handed to the base
        // class here.
        super.onCreate(savedInstanceState, mHandler);
        
        /* 注册广播接收 */
        IntentFilter f = new IntentFilter();
        f.addAction("BroadcastEditUser");
        // Registered before the layout is set so that it is registered on every path, even when
        // the layout fails or finish() is called below; this matches the unconditional unregister
        // in onDestroy.
        registerReceiver(mBroadcastListener, f);
        
        if(setContentViewCatchException(R.layout.comment)) {
        	/* 获取从上一Activity传递的参数 */
        	Intent intent = getIntent();
        	Bundle extras = intent.getExtras();
        	// getInt returns 0 when the key is missing, so a missing id skips the title lookup and
        	// ends in the toast-and-finish branch.
        	mPageLocalId = extras.getInt("PageLocalId");
        	DebugBase.Log(TAG, "onCreate mPageLocalId[" + mPageLocalId + "]");
        	
        	/* 查找控件 */
        	mTitle = (TextViewBase)findViewById(R.id.comment_title);
        	mListView = (PullToRefreshListView)findViewById(R.id.comment_list);
        	
        	/*初始化控件*/
        	mTitle.setEmojiText("");
        	/* 从内容提供者获得标题，用于显示 */
        	if(mPageLocalId > 0) {
        		String selection = "PageLocalId=" + mPageLocalId;
                Cursor c = getContentResolver().query(CONTENT_PROVIDER_URI_PAGE, new String[]{"*"}, selection, null, null);
                // Only the first row is used; with no row the title stays empty and mPageServerId
                // stays 0.
                if(c.getCount() > 0) {
                	c.moveToFirst();
                	/* 从结果集产生一个PageInfo对象 */
                	PageInfo page = new PageInfo(c);
                	mTitle.setEmojiText(page.getTitle());
                	mPageServerId = page.getServerId();
                }
                c.close();
                
                /* 清除此页面的新评论数 */
                DBBase.getInstance().clearNewCommentCountFromPageComment(mPageServerId);
        	}
        	
        	/* 如果页面为未更新状态，则不能发表评论 */
        	if(mPageServerId == 0) {
				// Example: PageLocalId 0, or a page row whose server id is 0, lands here, and the
				// activity ends before any adapter or listener is set.
				ToastBase.show(R.string.page_not_update_cannot_comment);
				finish();
        	}
        	else {
				/*从本地数据库读评论*/
        		getCommentListFromDB(mList, mPageLocalId);
        			
				/*初始化列表*/
	            mAdapter = new CommentAdapter(this, mList);
	            // getRefreshableView() returns the inner ListView, so the adapter and item
	            // listeners go on it, while the refresh listener goes on the wrapper.
	            mListView.getRefreshableView().setAdapter(mAdapter);
	            
	            /* 为该ListView注册一个长按点击事件监听器 */
		        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						DebugBase.Log(TAG, "onItemLongClick position[" + position + "]");
						// Item positions are offset by one from adapter indexes, so position 0 is
						// skipped and position p maps to getItem(p - 1); with 3 comments, only
						// positions 1 to 3 pass.
						if((position > 0) && (position <= mAdapter.getCount())) {
							/* 获取页面的发起者id */
							int userId = DBBase.getInstance().getPageUserIdByLocalId(mPageLocalId);
							/* 只有发起者自己能删除评论 */
							if((userId > 0) && ApplicationBase.isOwner(userId)) {
								Comment comment = (Comment)mAdapter.getItem(position - 1);
								/* 在匿名内部类中使用，需声明为final */
								final int commentServerId = comment.getCommentServerId();
								/* 对话框提示用户是否要删除 */
								AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
								builder.setTitle(R.string.delete);
								builder.setMessage(R.string.delete_comment);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										/* 要求删除评论 */
										ArrayList<Integer> cIds = new ArrayList<Integer>();
										cIds.add(commentServerId);
										// Sends a one-element id list; the reply is handled in
										// mHandler under PS_AID_DELETE_COMMENT_REQ, and the row is
										// removed only after the server reports no error.
										sendMsgToServer(new MessageBase(new DeleteCommentReq(mPageServerId, cIds), mActivityMessenger));
									}
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {	
									}
								});
								builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										DebugBase.Log(TAG, "onItemLongClick KEYCODE_BACK onCancel");
									}
								});
								builder.show();
							}
						}
						
						// Returns true even when no dialog is shown, which consumes the long press
						// so it is not also delivered as an item click.
						return true;
					}
				});
		        
		        /* 为该ListView注册一个点击事件监听器 */
		        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						DebugBase.Log(TAG, "onItemClick position[" + position + "]");
						if((position > 0) && (position <= mAdapter.getCount())) {
							if(ApplicationBase.isLogin()) {
								Comment comment = (Comment)mAdapter.getItem(position - 1);
								// The new comment is a template carrying the page ids, the
								// replied-to comment's fields and the current user's portrait,
								// nick and remarks, and it is handed to EditorActivity together
								// with the edit options.
								Comment tempComment = new Comment();
								tempComment.setPageLocalId(mPageLocalId);
								tempComment.setPageServerId(mPageServerId);
								tempComment.setOwner(1);
								/* 被评论人 */
								tempComment.setRepliedCommentServerId(comment.getCommentServerId());
								tempComment.setRepliedUserId(comment.getUserId());
								tempComment.setRepliedNickName(comment.getNickName());
								tempComment.setRepliedUserRemarks(comment.getUserRemarks());
								tempComment.setRepliedPortraitUrl(comment.getPortraitUrl());
								DebugBase.Log(TAG, "onItemClick userId[" + comment.getUserId() + "] nick[" + comment.getNickName() + "] portrait[" + comment.getPortraitUrl() + "]");
								tempComment.setRepliedCommentTime(comment.getCommentTime());
								tempComment.setRepliedCommentContent(comment.getCommentContent());
								tempComment.setRepliedCommentAnonymous(comment.getCommentAnonymous());
								tempComment.setRepliedCommentVersion(comment.getCommentVersion());
								tempComment.setRepliedCommentState(comment.getChangeState());
								/* 评论人 */
								UserInfo user = DBBase.getInstance().getUserInfo(ApplicationBase.getLoginUserId());
								if(user != null) {
									tempComment.setPortraitUrl(user.getPortraitUrl());
									tempComment.setNickName(user.getNickName());
									tempComment.setUserRemarks(user.getRemarks());
								}
								
								/* 显示一个编辑器用于评论 */					
					    		EditorActivity.showActivity(CommentActivity.this, "",
								R.string.comment, R.string.comment_hint,
								200, false, false,
								1, tempComment, true);
							}
							else {
								// Without a login the login screen opens instead, and nothing
								// about the tapped comment is kept.
								LoginActivity.showActivity(CommentActivity.this);	
							}
						}
					}
				});
		        
		        /** Listview 下拉刷新监听器 */
		        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		            @Override
		            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		            	/* 从服务器取最新的20条评论 */
		            	GetCommentListReq req = new GetCommentListReq(mPageServerId, 0, "1753-1-1 00:00:00", 20, 1);
		            	// The tag carries the local page id along with the request.
		            	req.setTag(mPageLocalId);
	            		sendMsgToServer(new MessageBase(req, mActivityMessenger));
		            }

		            @Override
		            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		            	int commentId = 0;
		            	String version = "1753-1-1 00:00:00";
			    		// Scans backwards for the last item with bit 0x100 set in its owner flags,
			    		// skipping items without it; if none is found, the request keeps id 0 and
			    		// the default version string.
			    		for(int i = mList.size() - 1; i >= 0; i--) {
			    			Comment temp = (Comment)mList.get(i);
			    			/* 找到最后一条来自服务器的评论 */
			    			if((temp.getOwner() & 0x100) == 256) {
			    				commentId = temp.getCommentServerId();
			    				version = temp.getCommentVersion();
			    				break;
			    			}
			    		}
						
		            	// Direction 2 asks for the next 20 after the given comment id and version;
		            	// mHandler keeps the current list unless the reply's isContinue is 0.
		            	GetCommentListReq req = new GetCommentListReq(mPageServerId, commentId, version, 20, 2);
		            	req.setTag(mPageLocalId);
	            		sendMsgToServer(new MessageBase(req, mActivityMessenger));
		            }
		        });
		        
		        /** 刷新时允许滚动 */
		        mListView.setScrollingWhileRefreshingEnabled(true);
		        
		        /** 进入刷新状态 */
			    mListView.post(new Runnable() {
					@Override
					public void run() {
						// Posted so it runs after onCreate has returned, putting the list into its
						// refreshing state as the screen opens.
						mListView.setRefreshing(false);
					}
				});
			}
        }
    }
    
    /**
     * The receiver is unregistered before the base class tears down; onCreate registers it on
     * every path, so this call always has a matching register.
     */
    @Override
    protected void onDestroy() {
    	/* 取消广播接收 */
    	unregisterReceiver(mBroadcastListener);
        
        super.onDestroy();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugBase.Log(TAG, "onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "] data[" + data + "]");
		// Only request code 11 is handled; any other code, or a result other than RESULT_OK,
		// leaves the list untouched.
		switch(requestCode) {
			case 11:
				// The returned Comment is saved to the database first, then added to mList and
				// resorted, so it appears in sorted position rather than at the end.
				if(RESULT_OK == resultCode) {
					/* 取出结果并显示 */
					Comment comment = data.getParcelableExtra("EditorResult");
					/* 保存到数据库 */
					DBBase.getInstance().insertComment(comment);
					/* 更新新的评论列表 */
					mList.add(comment);
					/* 排序 */
					mList.sort(7, false);
					/* 更新到用户界面 */
					mAdapter.notifyDataSetChanged();
				}
				break;
	
			default:
				break;
		}
	}
	
	/** 自己的Handler */
	private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what) {
	            // Every server reply arrives here; getReq() returns the request originally sent,
	            // and its AId selects the branch.
	            case MESSAGE_ID_NET_SEND_RSP:
	            {
	            	MessageBase sendRsp = (MessageBase)msg.obj;
	            	PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
	                switch(sendUac.getAId()) {
		                case PS_AID_GET_COMMENT_LIST_REQ:
		                	if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
		                		GetCommentListReq getCommentListReq = (GetCommentListReq)sendRsp.getReq();
		                		GetCommentListRsp getCommentListRsp = (GetCommentListRsp)sendRsp.getRsp();
			                	
		        				if(getCommentListRsp.getErrorId() == 0) {
		        					/* 下拉刷新或服务器返回不连续时，先清空本地列表 */
		        					if((1 == getCommentListReq.getDirection())
		        							|| (0 == getCommentListRsp.getIsContinue())) {
		        						mList.clear();
		        					}
		            			    
		            			    /* 从最后往前取评论 */
		        					Comment[] temp = getCommentListRsp.getList();
		        					if(temp != null) {
		        						// Change state 1 marks a deleted comment, which is removed
		        						// by server id; any other state is passed to mList.add.
		        						// The list is sorted afterwards with the same arguments as
		        						// in onActivityResult, so the order of insertion does not
		        						// decide the display order.
		        						for(int i = temp.length - 1; i >= 0; i--) {
		        							Comment comment = temp[i];
		        				    		if(1 == comment.getChangeState()) {
		        				    			/* 从列表中移除此评论 */
		        				    			mList.removeByServerId(comment.getCommentServerId());
		        				    		}
		        				    		else {
		        				    			/* 增加到列表中，以更新本地记录 */
		        				    			mList.add(comment);
		        				    		}
		        				    	}
		        					}
		        				    
		        				    /** 更新到界面 */
		        				    mList.sort(7, false);
	        				    	mAdapter.notifyDataSetChanged();
		        				}
		        				else {
		        					// A non-zero error id is shown to the user and mList stays as
		        					// it was, but the refresh indicator is still closed below.
		        					showErrorInfo(getCommentListRsp.getErrorId());
		        				}
		        			}
		        			else {
		        				// A network failure only shows a toast; onRefreshComplete below
		        				// runs in both the success and failure cases, so the pull
		        				// indicator never stays open.
		        				ToastBase.show(R.string.get_fail);
		        			}
	                		
	                		/** 完成刷新的后继工作*/
	        			    mListView.onRefreshComplete();
		                	break;
		                	
		                case PS_AID_DELETE_COMMENT_REQ:
		                	if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
		                		DeleteCommentReq deleteCommentReq = (DeleteCommentReq)sendRsp.getReq();
		                		DeleteCommentRsp deleteCommentRsp = (DeleteCommentRsp)sendRsp.getRsp();
			                	
		        				if(deleteCommentRsp.getErrorId() == 0) {
		        					// Ids are taken from the request that was sent, not from the
		        					// reply, so the ids removed are the ones the user asked to
		        					// delete.
		        					ArrayList<Integer> cIds = deleteCommentReq.getCIds();
		        					for(int cId : cIds) {
		        						mList.removeByServerId(cId);
		        					}
		        					
		        				    /* 在本地数据库中也删除对应的评论 */
		        					DBBase.getInstance().deletePageComment(mPageServerId, cIds.size());
		        				    
		        				    /** 更新到界面 */
	        				    	mAdapter.notifyDataSetChanged();
		        				}
		        				else {
		        					showErrorInfo(deleteCommentRsp.getErrorId());
		        				}
		        			}
		        			else {
		        				ToastBase.show(R.string.delete_comment_fail);
		        			}
		                	break;
		                
		                default:
		                	break;
	                }
	                break;
				}

                default:
                	break;
            }
        }
    };
    
    /** 
     * 跳转到此Activity的方法
     */
	public static void showActivity(Context from, int pageLocalId) {
		// The id is read back with getInt in onCreate, and a page without a server id closes the
		// screen at once.
		Intent intent = new Intent(from, CommentActivity.class);
		/* 传递参数，页面ID */
		intent.putExtra("PageLocalId", pageLocalId);
		from.startActivity(intent);
	}
	
	/**
	 * 布局中的android:onClick="TitleButtonCommentOnClick"属性会调用该函数
	 * 由onClick的回调函数来决定参数的类型，注意：不能更改函数参数
	 * 
	 * @param view 产生这个事件的控件
	 */
	public void TitleButtonCommentOnClick(View view) {
		// Builds a template for a new top-level comment, with page ids and the user's portrait and
		// nick but no replied-to fields, and passes it to the same editor call as a reply.
		if(ApplicationBase.isLogin()) {
			Comment comment = new Comment();
			comment.setPageLocalId(mPageLocalId);
			comment.setPageServerId(mPageServerId);
			comment.setOwner(1);
			UserInfo user = DBBase.getInstance().getUserInfo(ApplicationBase.getLoginUserId());
			if(user != null) {
				comment.setPortraitUrl(user.getPortraitUrl());
				comment.setNickName(user.getNickName());
			}
			
    		EditorActivity.showActivity(CommentActivity.this, "",
			R.string.comment, R.string.comment_hint,
			200, false, false,
			1, comment, true);
		}
		else {
			LoginActivity.showActivity(CommentActivity.this);	
		}
	}
	
	/** 
	 * 单击评论头像触发的事件
	 * 
	 * @param view 产生这个事件的控件
	 */
	public void portraitOnClick(View view) {
		// The tapped view's tag must hold a Comment or be null; a null tag does nothing.
		Comment comment = (Comment)view.getTag();
		DebugBase.Log(TAG, "portraitOnClick comment[" + comment + "]");
		if(comment != null) {
			ProfileActivity.showActivity(CommentActivity.this, comment.getUserId());
		}
	}
	
	/** 
	 * 单击被评论头像触发的事件
	 * 
	 * @param view 产生这个事件的控件
	 */
	public void repliedPortraitOnClick(View view) {
		// Reads the same tag as portraitOnClick, but opens the profile of the user being replied
		// to.
		Comment comment = (Comment)view.getTag();
		DebugBase.Log(TAG, "repliedPortraitOnClick comment[" + comment + "]");
		if(comment != null) {
			ProfileActivity.showActivity(CommentActivity.this, comment.getRepliedUserId());
		}
	}
	
	/** 
     * 广播接收Receiver
     */
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the edited UserInfo to mList.updateRemarks, then redraws the rows from the
			// changed list.
			if(intent.getAction().equals("BroadcastEditUser")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
				/* 获取修改的用户信息 */
				UserInfo userInfo = intent.getExtras().getParcelable("UserInfo");
				
				/* 更新用户界面 */
				mList.updateRemarks(userInfo);
		    	mAdapter.notifyDataSetChanged();
			}
		}
	};
}
