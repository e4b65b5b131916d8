/*
 * Shows the collections of one user, whose id comes from the UserId extra, first from the local
 * database and then from the server through pull-to-refresh requests. Replies come back to
 * mHandler, which merges server entries into mList and redraws mAdapter. Broadcasts about edited
 * collections, edited users and login changes update the same list and views. When the shown user
 * is the owner, the screen offers adding and deleting collections, and each delete removes the
 * entry both from the database and from mList. Otherwise it shows the user's portrait, name, count
 * and introduction. A medal popup is filled from the database and from message list replies.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.CollectionAdapter;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.ps.GetCollectionListRsp;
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
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.PopupMedalList;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class CollectionActivity extends ActivityBase {

	private static final String TAG = "CollectionActivity";
	
	/**
	 * Id of the user whose collections are shown. It is read from the UserId extra and sent in
	 * every collection list request.
	 */
	private int mUserId = 0;
	/**
	 * Whether the title bar is visible. It is read from the ShowTitle extra.
	 */
	private boolean mShowTitle = true;
	
	private RelativeLayoutBase mTitleLayout = null;
	private TextViewBase mTitle = null;
	private ButtonBase mDelete = null;
	private RelativeLayoutBase mUserLayout = null;
	private ImageViewBase mPortrait = null;
	private TextViewBase mName = null;
	private TextViewBase mCollectionCount = null;
	private TextViewBase mIntroduce = null;
	private RelativeLayoutBase mAddLayout = null;
	private PullToRefreshListView mListView = null;
	/**
	 * Backing list shared by the adapter, the refresh listener, the delete dialogs, the handler
	 * and the broadcast receiver. Each change to it is followed by notifyDataSetChanged.
	 */
	private CollectionList mList = new CollectionList();
	private CollectionAdapter mAdapter = null;
	private PopupMedalList mPopupFriendMedal = null;
	/**
	 * Medal entries shown by mPopupFriendMedal. They are filled from the database in onCreate and
	 * later cleared or extended by message list replies.
	 */
	private LetterList mFriendMedalList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes mHandler to the base class. Its handleMessage is where the replies to requests
		// sent with mActivityMessenger are processed.
		super.onCreate(savedInstanceState, mHandler);
		
		// The receiver is registered before the layout is set, so it is registered even when
		// setContentViewCatchException fails and onCreate returns early. onDestroy unregisters it
		// in either case.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BroadcastEditCollecion");
		intentFilter.addAction("BroadcastStopShake");
		intentFilter.addAction("BroadcastLogin");
		intentFilter.addAction("BroadcastLogout");
		intentFilter.addAction("BroadcastEditUser");
		registerReceiver(mBroadcastListener, intentFilter);
		
		if(!setContentViewCatchException(R.layout.collection)){
			return;
		}
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These keys must match the extras written by getActivityIntent. A missing key reads as 0
		// or false.
		mUserId = bundle.getInt("UserId");
		mShowTitle = bundle.getBoolean("ShowTitle");
		DebugBase.Log(TAG, "onCreate mUserId[" + mUserId + "] mShowTitle[" + mShowTitle + "]");
		
		mTitleLayout = (RelativeLayoutBase)findViewById(R.id.collection_title_layout);
		mTitle = (TextViewBase)findViewById(R.id.collection_title);
		mDelete = (ButtonBase)findViewById(R.id.collection_title_button_delete);
		mUserLayout = (RelativeLayoutBase)findViewById(R.id.collection_user_layout);
		mPortrait = (ImageViewBase)findViewById(R.id.collection_user_portrait);
		mName = (TextViewBase)findViewById(R.id.collection_user_name);
		mCollectionCount = (TextViewBase)findViewById(R.id.collection_user_collection_count);
		mIntroduce = (TextViewBase)findViewById(R.id.collection_user_introduce);
		mAddLayout = (RelativeLayoutBase)findViewById(R.id.collection_add_layout);
		mListView = (PullToRefreshListView)findViewById(R.id.collection_list);
		
		UserInfo info = DBBase.getInstance().getUserInfo(mUserId);
		
		// When the title is shown and the user is known, an empty show name falls back to the
		// numeric id. For example, user 42 with no name is titled "42".
		if (mShowTitle) {
			mTitleLayout.setVisibility(View.VISIBLE);
			
			if (info != null) {
				if (Util.isEmptyString(info.getShowName())) {
					mTitle.setEmojiText("" + info.getUserId());
				} else {
					mTitle.setEmojiText(info.getShowName());
				}
			}
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		
		// Sets the pull mode for the current login state before the refresh listener is attached.
		loginStateChange();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setDeleteState(false);
				// A pull down always starts from noteId 0 and the fixed starting version string.
				// It asks for up to 50 entries.
				int noteId = 0;
				String version = "1753-1-1 00:00:00";
				
				// direction 1: newer entries
				sendMsgToServer(new MessageBase(
						new GetCollectionListReq(mUserId, version, noteId, 50, 1), mActivityMessenger));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setDeleteState(false);
				int noteId = 0;
				String version = "1753-1-1 00:00:00";
				
				// continue from the last entry that came from the server
				CollectionInfo temp;
				// Scans from the end of mList for the last entry whose owner value has bit 2 set.
				// For example, owner 3 matches and owner 1 does not. If nothing matches, the
				// request keeps noteId 0 and the starting version.
				for(int i = mList.size() - 1; i >= 0; i--) {
					temp = (CollectionInfo)mList.get(i);
					if ((temp.getOwner() & 2) == 2) {
						noteId = temp.getServerId();
						version = temp.getVersion();
						break;
					}
				}
				
				// direction 2: older entries
				sendMsgToServer(new MessageBase(
						new GetCollectionListReq(mUserId, version, noteId, 50, 2), mActivityMessenger));
			}
		});
		
		// Local entries are loaded before the adapter is built, so the first draw shows database
		// content without waiting for the server.
		getCollectionListFromDB(mList, mUserId, true);
		
		// ApplicationBase.isOwner(mUserId) decides both adapter flags here, and it also decides
		// which layouts are visible below.
		mAdapter = new CollectionAdapter(this, mList, false, ApplicationBase.isOwner(mUserId), true, ApplicationBase.isOwner(mUserId));
		
		if (ApplicationBase.isOwner(mUserId)) {
			mAddLayout.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.GONE);
		} else {
			mAddLayout.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			
			if (info != null) {
				// First tries loadImage without a callback. If no rounded bitmap comes back, the
				// default portrait is shown and a second loadImage call, with a callback, rounds
				// and sets the bitmap when it arrives. A null rounded result in the callback
				// leaves the default image in place.
				Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(this, mPortrait, R.drawable.setting_profile_portrait_default, 2, info.getPortraitUrl(), mPortrait.getWidth(), mPortrait.getHeight(), null));
				if(bmp == null){
					mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
					
					ImageUtil.loadImage(this, mPortrait, R.drawable.setting_profile_portrait_default, 2, info.getPortraitUrl(), mPortrait.getWidth(), mPortrait.getHeight(), new LoadImageCallback(){

						@Override
						public void callback(String url, Bitmap bitmap) {
							DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
							
							Bitmap roundbitmap = ImageUtil.getRoundedBitmap(bitmap);
							if(roundbitmap != null){
								mPortrait.setImageBitmap(roundbitmap);
							}
						}});
				} else {
					mPortrait.setImageBitmap(bmp);
				}
				
				mName.setEmojiText(info.getShowName());
				// The count text is the number followed by the collection_unit string, so a count
				// of 5 shows 5 directly followed by that unit.
				mCollectionCount.setText(info.getCollectionCount() + getResources().getString(R.string.collection_unit));
				mIntroduce.setEmojiText(info.getIntroduce());
			}
		}
		
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DebugBase.Log(TAG, "onItemClick position[" + position + "]");
				
				setDeleteState(false);
				
				// The click position is one ahead of the adapter index. Position 1 opens adapter
				// item 0, while position 0 or any position past the adapter count is ignored.
				if (position > 0 && position <= mAdapter.getCount()) {
					CollectionInfo collection = (CollectionInfo)mAdapter.getItem(position - 1);
					PageListActivity.showActivity(CollectionActivity.this, collection.getLocalId(), 2, mUserId, true);
				}
			}});
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the owner gets a delete dialog, and only for entries with a positive local
				// id. Any other long press returns false.
				if (ApplicationBase.isOwner(mUserId)) {
					if (position > 0 && position <= mAdapter.getCount()) {
						final CollectionInfo collection = (CollectionInfo)mAdapter.getItem(position - 1);
						if (collection != null && collection.getLocalId() > 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);
							builder.setTitle(R.string.delete);
							builder.setMessage(R.string.delete_hint);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Deletes the entry in the database and tells the service the
									// data changed. It then removes the same object from mList and
									// redraws.
									DBBase.getInstance().deleteCollectionByLocalId(collection.getLocalId());
									sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
									mList.remove(collection);
									mAdapter.notifyDataSetChanged();
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									;
								}
							});
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									;
								}
							});
							builder.show();
							// The long click is consumed, so the normal click does not also open
							// the collection.
							return true;
						}
					}
				}
				return false;
			}});
		
		mListView.setScrollingWhileRefreshingEnabled(true);
		// post defers setRefreshing to a queued runnable on the UI thread, after onCreate has
		// finished. It is skipped when not logged in, which matches the DISABLED mode set by
		// loginStateChange.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if (ApplicationBase.isLogin()) {
					mListView.setRefreshing(false);
				}				
			}
		});
		
		// The medal list is filled from the database before the popup is built around it. Later
		// replies update this same list object.
		mFriendMedalList = new LetterList();
		getMedalListFromDB(mFriendMedalList, mUserId);
		mPopupFriendMedal = new PopupMedalList(this, mFriendMedalList, mUserId);
	}
	
	@Override
    protected void onDestroy() {
    	// Unregisters the receiver registered at the start of onCreate.
    	unregisterReceiver(mBroadcastListener);
    	super.onDestroy();
    }
    
	/**
	 * Builds the intent whose UserId and ShowTitle extras onCreate reads back.
	 */
	public static Intent getActivityIntent(Context from, final int userId, final boolean showTitle){
		Intent it = new Intent(from, CollectionActivity.class);
		it.putExtra("UserId", userId);
		it.putExtra("ShowTitle", showTitle);
		return it;
	}
	
	public static void showActivity(final Context from, final int userId, final boolean showTitle){
		Intent it = getActivityIntent(from, userId, showTitle);
		from.startActivity(it);
	}
	
	public void TitleButtonDeleteOnClick(View view) {
		// Flips the adapter's delete state through setDeleteState, which also swaps the button
		// image.
		setDeleteState(!mAdapter.getDeleteState());
    }
	
	public void medalOnClick(View view) {
		if (mPopupFriendMedal != null) {
			mPopupFriendMedal.show(view);
		}
	}
	
	public void pupupCloseOnClick(View view) {
		if (mPopupFriendMedal != null) {
			mPopupFriendMedal.dismiss();
		}
	}
	
    public void addCollectionOnClick(View view) {
    	// Leaves delete mode before opening the editor with id 0.
    	setDeleteState(false);
    	EditCollectionActivity.showActivity(this, 0);
    }
    
    public void addPageOnClick(View view) {
    	setDeleteState(false);
    	EditPageActivity.showActivity(this, 0, 0);
    }
    
    public void deleteOnClick(View view) {
    	// The tapped view carries its CollectionInfo as its tag. A view without a tag does nothing
    	// here.
    	final CollectionInfo collection = (CollectionInfo)view.getTag();
		if (collection != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_hint);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					DBBase.getInstance().deleteCollectionByLocalId(collection.getLocalId());
					sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
					mList.remove(collection);
					mAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					;
				}
			});
			builder.show();
		}		
    }
    
    public void editOnClick(View view) {
    	CollectionInfo info = (CollectionInfo)view.getTag();
    	DebugBase.Log(TAG, "editOnClick info[" + info + "]");
    	// Opens the editor with the tagged collection's local id.
    	EditCollectionActivity.showActivity(this, info.getLocalId());
    }
    
    public void sendLetterOnClick(View view) {
    	ChatActivity.showActivity(this, mUserId);
    }
    
    public void portraitOnClick(View view) {
    	// Only a positive user id opens the profile.
    	if(mUserId > 0){
    		ProfileActivity.showActivity(this, mUserId);
		}
    }
    
    private ActivityBase.BaseHandler mHandler = new ActivityBase.BaseHandler() {

		@Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
            switch (msg.what) {
            case MESSAGE_ID_NET_SEND_RSP: // server response to a sent request
            	MessageBase sendRsp = (MessageBase)msg.obj;
            	PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
        		switch(sendUac.getAId()) {
        		case PS_AID_GET_COLLECTION_LIST_REQ: // collection list
        			if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
    					GetCollectionListReq getCollectionListReq = (GetCollectionListReq)sendRsp.getReq();
        				GetCollectionListRsp getCollectionListRsp = (GetCollectionListRsp)sendRsp.getRsp();
        				if(getCollectionListRsp.getErrorId() == 0){
        					// A pull-down reply, or any reply with isContinue 0, first calls
        					// removeByOwner(2), the same owner value that onPullUpToRefresh looks
        					// for. A pull-up reply with a nonzero isContinue skips this and adds
        					// to the existing entries.
        					if (1 == getCollectionListReq.getDirection() || 0 == getCollectionListRsp.getIsContinue()) {
        						mList.removeByOwner(2);
        					}
        					
        					CollectionInfo[] list = getCollectionListRsp.getNList();
	        				if(null != list) {
	        					CollectionInfo info;
	        					// Walks the reply from last to first. An entry with operation 1
	        					// removes the list entry with its server id, and any other entry
	        					// is added.
	        					for(int i = list.length - 1; i >= 0; i--) {
	        						info = list[i];
		        					if (1 == info.getOperation()) {
		        						mList.removeByServerId(info.getServerId());
		        					} else {
		        						mList.add(info);
		        					}
	        					}
	        				}
	        				
	        				// Re-sorts after merging, with the same sort call used when a local
	        				// edit arrives by broadcast.
	        				mList.sort(3, false);
	        				mAdapter.notifyDataSetChanged();
        				} else {
        					showErrorInfo(getCollectionListRsp.getErrorId());
        				}
        			} else {
        				ToastBase.show(R.string.get_collection_fail);
        			}
        			
        			// Runs on success, on server error and on network failure alike, so the pull
        			// indicator stops after every collection reply.
        			mListView.onRefreshComplete();
        			
        			break;
        		case PS_AID_GET_MESSAGE_LIST_REQ: // medal message list
        			if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
        				GetMessageListReq getMessageListReq = (GetMessageListReq)sendRsp.getReq();
        				GetMessageListRsp getMessageListRsp = (GetMessageListRsp)sendRsp.getRsp();
						if(getMessageListRsp.getErrorId() == 0){
							// Copies the fields into locals, which are checked for null before
							// use.
							LetterList list = mFriendMedalList;
							PopupMedalList popup = mPopupFriendMedal;
		        			if(list != null){
		        				// Follows the same rule as the collection reply: direction 1 or
		        				// isContinue 0 clears the list before adding.
		        				if(1 == getMessageListReq.getDirection() || 0 == getMessageListRsp.getIsContinue()) {
		        					list.clear();
		        				}
		    	        		
		    	        		Letter[] result = getMessageListRsp.getMessList();
		    	        		// The sort and the popup refresh only run when the reply carries
		    	        		// an array.
		    	        		if(result != null){
		    	        			for(Letter medal:result) {
		    	        				list.add(medal);
		    	        			}
		    	        			
		    	        			list.sort(7, false);
		    	        			
		    	        			if(popup != null){
		    	        				popup.notifyDataSetChanged();
		    	        			}
		    	        		}
		        			}
						} else {
							showErrorInfo(getMessageListRsp.getErrorId());
						}
        			} else {
        				ToastBase.show(R.string.get_fail);
        			}
        			
        			// The popup's refresh indicator is stopped in every outcome of this branch.
        			if(mPopupFriendMedal != null){
        				mPopupFriendMedal.onRefreshComplete();
        			}
        			
        			break;
        		default:
        			break;
        		}
        		break;
            }
        }
    };
    
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A locally added or edited collection arrives as a parcelable extra. It is added to
			// mList and re-sorted.
			if (intent.getAction().equals("BroadcastEditCollecion")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_COLLECTION");
				CollectionInfo info = (CollectionInfo)intent.getExtras().getParcelable("CollectionInfo");
				//设置本地新增或修改的情况，增加响应的本地排序
				mList.add(info);
				mList.sort(3, false);
				mAdapter.notifyDataSetChanged();
			} else if(intent.getAction().equals("BroadcastStopShake")) {
				// Only logged; no list or view changes.
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_STOP_SHAKE");
			} else if(intent.getAction().equals("BroadcastLogin")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
				
				// Login and logout both re-evaluate the pull mode.
				loginStateChange();
			} else if(intent.getAction().equals("BroadcastLogout")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
				
				loginStateChange();
			} else if (intent.getAction().equals("BroadcastEditUser")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
				UserInfo info = (UserInfo)intent.getExtras().getParcelable("UserInfo");
				// Only the name view is updated, and only when the edited user is the one shown.
				if (mUserId == info.getUserId()) {
					mName.setEmojiText(info.getShowName());
				}
			}
		}
	};
	
	/**
	 * BOTH allows both pull-down and pull-up requests, while DISABLED blocks them when logged out.
	 */
	private void loginStateChange() {
		if (ApplicationBase.isLogin()) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	

	private void setDeleteState(boolean state) {
		// Does nothing when the state is unchanged. Otherwise it swaps the title button image
		// between the ok and delete drawables, then updates the adapter.
		if (state != mAdapter.getDeleteState()) {
			if (state) {
				mDelete.setBackgroundResource(R.drawable.button_title_bar_ok);
			} else {
				mDelete.setBackgroundResource(R.drawable.button_title_bar_delete);
			}
			
			mAdapter.setDeleteState(state);
		}
	}
}
