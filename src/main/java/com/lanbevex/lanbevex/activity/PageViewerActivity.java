/*
 * Shows pages in a swipeable pager, either the page list of one collection, owner and user loaded
 * from the local database, or one single page, and lets the user comment on, edit, delete,
 * favorite, recommend, contribute, copy into collections and share the page under the pager's
 * current item. Server requests go out through sendMsgToServer with mActivityMessenger, and their
 * replies come back to mHandler, which updates mList, the friend and collection lists and the
 * popups. Page and login changes made anywhere arrive as broadcasts to mBroadcastListener. mList
 * is the shared state: the adapter renders it, and each button handler reads the page at the
 * pager's current index only after checking that index against mList.size(). refreshButton
 * re-derives the bottom buttons, favorite state and new-comment badge after each change.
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
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.PageViewerAdapter;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.ContributeReq;
import com.lanbevex.lanbevex.ps.ContributeRsp;
import com.lanbevex.lanbevex.ps.FavoriteReq;
import com.lanbevex.lanbevex.ps.FavoriteRsp;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.ps.GetCollectionListRsp;
import com.lanbevex.lanbevex.ps.GetFriendListReq;
import com.lanbevex.lanbevex.ps.GetFriendListRsp;
import com.lanbevex.lanbevex.ps.GetPageContentRsp;
import com.lanbevex.lanbevex.ps.GetPageListReq;
import com.lanbevex.lanbevex.ps.GetPageListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.RecommendReq;
import com.lanbevex.lanbevex.ps.RecommendRsp;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.LinearLayoutBase;
import com.lanbevex.lanbevex.ui.PopupAddFriend;
import com.lanbevex.lanbevex.ui.PopupCollectionList;
import com.lanbevex.lanbevex.ui.PopupFriendList;
import com.lanbevex.lanbevex.ui.PopupPageViewMore;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.UserList;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

/**
 * 页 查看页面
 */
public class PageViewerActivity extends ActivityBase {
	/** 类名 */
	private static final String TAG="PageViewerActivity";
	
	/** 列表缓存_全局 */
	private PageList mList = new PageList(); 
	
	/** Activity跳转 用户ID */
	private int mUserId=0;
	/** Activity跳转 收藏本地ID */
	private int mCollectionLocalId=0;
	/** Activity跳转 收藏服务器ID */
	private int mCollectionServerId=0;
	/** Activity跳转 页拥有者 */
	private int mPageOwner=0;
	/** Activity跳转 是否显示标题 */
	private boolean mShowTitle=true;
	
	/** 页面 */
	private RelativeLayoutBase mTitleLayout=null;
	private ImageViewBase mTitleIcon=null;
	private ButtonBase mButtonCollectionList=null;
	private TextViewBase mTitle=null;
	private PullToRefreshViewPager mPager=null;
	private PageViewerAdapter mAdapter=null;
	private LinearLayoutBase mButtonLayout=null;
	private RelativeLayoutBase mButtonComment=null;
	private TextViewBase mNewComment=null;
	private RelativeLayoutBase mButtonEdit=null;
	private RelativeLayoutBase mButtonMore=null;
	/**
	 * mFriendList backs mPopupRecommend and mCollectionList backs mPopupCopy; the handler mutates
	 * these lists in place and then calls notifyDataSetChanged on the matching popup, so the list
	 * objects must not be replaced.
	 */
	private PopupFriendList mPopupRecommend = null;
	private UserList mFriendList = new UserList();
	private PopupCollectionList mPopupCopy = null;
	private CollectionList mCollectionList = new CollectionList();

	/** 单页模式：只显示一页 */
	private boolean mSinglePage=false;	 
	/** Activity跳转 页本地ID */
	private int mPageLocalId=0;
	/** Popup 查看更多*/
	private PopupPageViewMore mPopupMore = null;
	/** Popup 投稿*/
	private PopupAddFriend mPopupContribute = null;

	/** 消息处理handler */
	private BaseHandler mHandler = new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only network-send replies are handled here; the request kept inside the reply tells,
			// through getAId, which request is being answered, so each case casts the request and
			// response to the matching pair.
			switch (msg.what) {
			case MESSAGE_ID_NET_SEND_RSP:
				MessageBase sendRsp = (MessageBase) msg.obj;
				PSUACBase sendUac=(PSUACBase)sendRsp.getReq();
				switch (sendUac.getAId()) {
				case PS_AID_GET_PAGE_LIST_REQ:
					// Failure has two levels: a transport result other than ERROR_NONE shows a
					// generic toast, while a nonzero error id from the server goes to
					// showErrorInfo.
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						GetPageListRsp getRsp = (GetPageListRsp)sendRsp.getRsp();
						if (getRsp.getErrorId() == 0) {
							// The page list is not merged here but broadcast; mBroadcastListener,
							// registered for this action in onCreate, merges it through
							// refreshPageList, and other receivers of that broadcast get the same
							// reply.
							ApplicationBase.sendGetPageListRspBroadcast(getRsp);
						}else{
							showErrorInfo(getRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.get_page_fail);
					}
					// onRefreshComplete runs on success and failure alike, so the pull indicator
					// always stops.
					mPager.onRefreshComplete();
					refreshButton();
					break;
				case PS_AID_GET_FRIEND_LIST_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						GetFriendListReq getReq = (GetFriendListReq) sendRsp.getReq();
						GetFriendListRsp getRsp = (GetFriendListRsp)sendRsp.getRsp();
						if (getRsp.getErrorId() == 0) {
							// A reply to a direction-1 request, or one marked as not continuing,
							// replaces the friend list; otherwise its entries are merged into the
							// existing list.
							if(1==getReq.getDirection()||0==getRsp.getIsContinue()){
								mFriendList.clear();
							}
							UserInfo[] list = getRsp.getFriends();
							if (list != null) {
								for (UserInfo v : list) {
									// Relation 0 adds the user and re-sorts with type 8; any other
									// relation removes that user id from the list.
									if (0 == v.getRelation()) {
										mFriendList.add(v);
										mFriendList.sort(8, false);
									} else {
										mFriendList.removeById(v.getUserId());
									}
								}
							}
							mPopupRecommend.notifyDataSetChanged();
						}else{
							showErrorInfo(getRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.get_friend_fail);
					}
					mPopupRecommend.onRefreshComplete();
					break;
				case PS_AID_RECOMMEND_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						RecommendRsp setRsp = (RecommendRsp)sendRsp.getRsp();
						if (setRsp.getErrorId() == 0) {
							ToastBase.show(R.string.recommend_success);
						}else{
							showErrorInfo(setRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.recommend_fail);
					}
					// The recommend reply also stops the friend popup's refresh indicator, since
					// that popup sent the request.
					mPopupRecommend.onRefreshComplete();
					break;
				case PS_AID_FAVORITE_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						FavoriteReq setReq = (FavoriteReq)sendRsp.getReq();
						FavoriteRsp setRsp = (FavoriteRsp)sendRsp.getRsp();
						if (setRsp.getErrorId() == 0) {
							// The page was attached as the request tag in favoriteOnClick, so the
							// reply updates that exact object even if the pager has moved on.
							// mState holds the state before the request: 0 becomes favorited and 1
							// becomes unfavorited; for example a page with getIsFavorite() 1 was
							// sent with mState 1 and ends with setIsFavorite(0).
							PageInfo page = (PageInfo) setReq.getTag();
							ArrayList<UpdateInfo> ids = setReq.getIds();
							if(ids != null){
								for(UpdateInfo item:ids){
									if(0==item.mState){
										page.setIsFavorite(1);
										ToastBase.show(R.string.favorited);
									}else if(1==item.mState){
										page.setIsFavorite(0);
										ToastBase.show(R.string.unfavorite);
									}
								}
							}
						}else{
							showErrorInfo(setRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.favorite_fail);
					}
					refreshButton();
					break;
				case PS_AID_GET_COLLECTION_LIST_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						GetCollectionListReq getReq = (GetCollectionListReq) sendRsp.getReq();
						GetCollectionListRsp getRsp = (GetCollectionListRsp)sendRsp.getRsp();
						if (getRsp.getErrorId() == 0) {
							CollectionInfo[] list = getRsp.getNList();
							// Only entries with owner 2 are dropped before a replacing reply;
							// collections with other owners stay in the list.
							if (1 == getReq.getDirection()||0==getRsp.getIsContinue()) {
								mCollectionList.removeByOwner(2);
							}
							// The reply is walked from its last element to its first.
							for (int i=list.length-1; i>=0; i--) {
								CollectionInfo v = list[i];
								// Operation 1 removes the collection by server id; any other entry
								// is added with its checked flag set from whether the current page
								// belongs to that collection's local id, so the copy popup shows
								// the page's present memberships.
								if(1==v.getOperation()){
									mCollectionList.removeByServerId(v.getServerId());
								}else{
									int index = ((ViewPager)mPager.getRefreshableView()).getCurrentItem();
									if(index < mList.size()){
										PageInfo page=mList.get(index);
										if(null!=page){	
											if(page.isInCollection(v.getLocalId())){
												v.setChecked(true);
											}else{
												v.setChecked(false);
											}
										}
									}
									mCollectionList.add(v);
								} 
							}
							mCollectionList.sort(3, false);
							mPopupCopy.notifyDataSetChanged();
						}else{
							showErrorInfo(getRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.get_collection_fail);
					}
					mPopupCopy.onRefreshComplete();
					break;
				case PS_AID_GET_PAGE_CONTENT_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						GetPageContentRsp getRsp = (GetPageContentRsp) sendRsp.getRsp();
						if (getRsp.getErrorId() == 0) {
							PageInfo [] pageContent = getRsp.getPageContent();
							// Fetched page contents are appended and the whole list re-sorted with
							// the adapter's current sort type before the pager is told to redraw.
							for(PageInfo temp:pageContent){
								mList.add(temp);
							}
							mList.sort(mAdapter.getSortType(), false);
							mAdapter.notifyDataSetChanged();
						}else{
							showErrorInfo(getRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.get_page_fail);
					}
					mPager.onRefreshComplete();
					refreshButton();
					break;
				case PS_AID_CONTRIBUTE_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()){
						ContributeRsp replyRsp = (ContributeRsp)sendRsp.getRsp();
						if (replyRsp.getErrorId() == 0) {
							ToastBase.show(R.string.contribute_success);
							// The contribute popup is closed only on success, so the typed text
							// stays for another try after a failure.
							mPopupContribute.dismiss();
						}else{
							showErrorInfo(replyRsp.getErrorId());
						}
					}else{
						ToastBase.show(R.string.contribute_fail);
					}
					break;
				default:
					break;
				}
			}
		};
	};
	/** 广播消息处理*/
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	    	// Actions are matched by plain strings that must equal the ones added to the
	    	// IntentFilter in onCreate; a new action needs both places.
	    	if(intent.getAction().equals("BroadcastGetPageListRsp")){
	    		DebugBase.Log(TAG, "mBroadcastListener BROADCAST_GET_PAGE_LIST_RSP");
				Bundle extras=intent.getExtras(); 
				GetPageListRsp getRsp = extras.getParcelable("GetPageListRsp");
				// The reply is merged into mList using this screen's collection local id, owner
				// and the adapter's sort type.
				refreshPageList(getRsp, mList, mCollectionLocalId ,mPageOwner ,0 ,mAdapter.getSortType());
				mAdapter.notifyDataSetChanged();
				refreshButton();
			}else if(intent.getAction().equals("BroadcastEditPage")){
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_PAGE");
				Bundle extras=intent.getExtras(); 
				PageInfo info = extras.getParcelable("PageInfo");
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_PAGE getOperation["+info.getOperation()+"]");
				// Operation 1 marks a deletion, as set by deleteOnClick and
				// popupCollectionListOkOnClick before they broadcast; any other operation is
				// treated as an added or edited page, which is inserted and re-sorted.
				if(1 == info.getOperation()){
					mList.removeByLocalId(info.getLocalId());
					// The pages after it move up a place, so every view is drawn again.
					mList.updateAllView();
					mAdapter.notifyDataSetChanged();
				}else{
					// After sorting, the pager jumps to the page's new index, looked up by its
					// local id.
					mList.add(info);
					mList.sort(mAdapter.getSortType(), false);
					mList.updateAllView();
					mAdapter.notifyDataSetChanged();
					((ViewPager)mPager.getRefreshableView()).setCurrentItem(mList.getIndex(info.getLocalId()));
				}
				refreshButton();
	    	}else if(intent.getAction().equals("BroadcastLogin")){
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
				loginStateChange();
			}else if(intent.getAction().equals("BroadcastLogout")){
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
				loginStateChange();
			}else if(intent.getAction().equals("BroadcastEditUser")){
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
				Bundle extras=intent.getExtras(); 
				UserInfo user=extras.getParcelable("UserInfo");
				// Remarks of the edited user are updated in the pages already in mList, then
				// redrawn.
				mList.updateRemarks(user);
				mAdapter.notifyDataSetChanged();
			}
	    }  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing mHandler to the base class is what routes server replies into the handler above.
		super.onCreate(savedInstanceState, mHandler);
		
	    IntentFilter filter=new IntentFilter();
	    filter.addAction("BroadcastGetPageListRsp");
	    filter.addAction("BroadcastEditPage");
	    filter.addAction("BroadcastLogin");
	    filter.addAction("BroadcastLogout");
	    filter.addAction("BroadcastEditUser");
	    // The receiver is registered before, and outside, the layout check, so the unconditional
	    // unregisterReceiver in onDestroy always has a registration to undo.
	    registerReceiver(mBroadcastListener, filter);
	    
		if (setContentViewCatchException(R.layout.page_viewer)) {
			DebugBase.Log(TAG, "onCreate");
			
			Intent intent=getIntent();
			Bundle bundle = intent.getExtras();
			// Only the single-page intent puts the "SinglePage" key, so its presence selects the
			// mode. Single-page mode has no collection (local id 0) and always shows the title;
			// collection mode takes ShowTitle from the extras.
			if(bundle.containsKey("SinglePage")){
				mSinglePage=bundle.getBoolean("SinglePage");
				mPageLocalId = bundle.getInt("PageLocalId");
				mUserId = bundle.getInt("UserId");
				mCollectionLocalId = 0;
				mPageOwner = bundle.getInt("PageOwner");
				mShowTitle=true;
			}else{
				mSinglePage=false;
				mUserId = bundle.getInt("UserId");
				mCollectionLocalId = bundle.getInt("CollectionLocalId");
				mPageLocalId = bundle.getInt("PageLocalId");
				mPageOwner = bundle.getInt("PageOwner");
				mShowTitle=bundle.getBoolean("ShowTitle");
			}
			DebugBase.Log(TAG, "onCreate mCollectionLocalId["+mCollectionLocalId+"] mPageOwner["+mPageOwner+"] mUserId["+mUserId+"]");
			// Requests to the server need the collection's server id, derived here from the local
			// id.
			mCollectionServerId=DBBase.getInstance().getCollectionServerId(mCollectionLocalId);
			
			// Sort type 2 is used for a single page; in collection mode it is read from the
			// database for this user and collection, and the list is filled from the database
			// before the pager shows it.
			int sortType = 2;
			if(mSinglePage){
				PageInfo page=DBBase.getInstance().getPageInfo(mPageLocalId);
				mList.add(page);
			}else {
				sortType = DBBase.getInstance().getSortType(mUserId, mCollectionLocalId);
				DBBase.getInstance().getPageList(mList, mCollectionLocalId, mPageOwner, 0, mUserId, sortType);
			}
			
			/** 页面 */
			mTitleLayout=(RelativeLayoutBase)findViewById(R.id.page_viewer_title_layout);
			mTitleIcon=(ImageViewBase)findViewById(R.id.page_viewer_title_icon);
			mButtonCollectionList=(ButtonBase)findViewById(R.id.page_viewer_title_button_collection_list);
			mTitle=(TextViewBase)findViewById(R.id.page_viewer_title);
			mPager=(PullToRefreshViewPager)findViewById(R.id.page_viewer_viewpager);
			mButtonLayout=(LinearLayoutBase)findViewById(R.id.page_viewer_button_layout);
			mButtonComment=(RelativeLayoutBase)findViewById(R.id.page_viewer_comment);
			mButtonEdit=(RelativeLayoutBase)findViewById(R.id.page_viewer_edit);
			mButtonMore=(RelativeLayoutBase)findViewById(R.id.page_viewer_more);
			mNewComment=(TextViewBase)findViewById(R.id.page_viewer_new_comment);
			if(mShowTitle){
				mTitleLayout.setVisibility(View.VISIBLE);
				// Collection local id 0 shows the complete-works title instead of a collection
				// name.
				if(0==mCollectionLocalId){
					mTitle.setText(R.string.complete_works);
				}else{
					mTitle.setEmojiText(DBBase.getInstance().getCollectionName(mCollectionLocalId));
				}
			}else{
				mTitleLayout.setVisibility(View.GONE);
			}
			
			// This sets the pull mode by login state; the setMode calls further down replace it
			// for this first display.
			loginStateChange();
			
			mPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
					// Pull-down requests 20 pages with server id 0 and the fixed default stamps,
					// and passes 1 where pull-up passes 2. Direction is 2 unless the adapter sorts
					// by type 3, which uses 1. The tag carries the collection local id and owner
					// for the reply.
					int serverId=0;
					String lastUpdateString = "1753-1-1 00:00:00";
					String lastPageListStamp = "1753-1-1 00:00:00";
					int direction = 2;
					if(3==mAdapter.getSortType()){
						direction = 1;
					}

					sendMsgToServer(new MessageBase(new GetPageListReq(
													mCollectionServerId,
													serverId,
													mUserId, 20,
													null, lastUpdateString,
													1, lastPageListStamp,direction,
													new GetPageListReq.GetPageListTag(mCollectionLocalId, mPageOwner, 0)), 
													mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
					int serverId=0;
					String version = "1753-1-1 00:00:00";
					String stamp = "1753-1-1 00:00:00";
					int direction = 2;
					if(3==mAdapter.getSortType()){
						direction = 1;
					}

					// Pull-up continues from the page getFirstItem returns for this owner, sending
					// its server id, its version and, as stamp, its update time under sort type 3
					// or its event time otherwise; with no such page the pull-down defaults are
					// sent.
					PageInfo info=mList.getFirstItem(mPageOwner, false);
					if(null!=info){
						serverId = info.getServerId();
						version = info.getVersion();
						if(3==mAdapter.getSortType()){
							stamp = info.getUpdateTime();
						}else{
							stamp = info.getEventTime();
						}
					}
					sendMsgToServer(new MessageBase(new GetPageListReq(
													mCollectionServerId,
													serverId,
													mUserId, 20,
													null, version,
													2, stamp, direction,
													new GetPageListReq.GetPageListTag(mCollectionLocalId, mPageOwner, 0)), 
													mActivityMessenger));
				}
			});
			mPager.getRefreshableView().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
				@Override
				public void onPageSelected(int arg0) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
					// Buttons are refreshed whenever the scroll state changes, so the favorite
					// state and comment badge follow the visible page.
					refreshButton();
				}
			});
			
			// The adapter shares mList with this activity, so list changes made here only need
			// notifyDataSetChanged to show.
			mAdapter=new PageViewerAdapter(this, mList,mCollectionLocalId,mCollectionServerId,mPageOwner, 0,sortType);
			mPager.getRefreshableView().setAdapter(mAdapter);
			if(mSinglePage){
				mButtonCollectionList.setVisibility(View.GONE);
				mPager.setMode(PullToRefreshBase.Mode.DISABLED);
			}else{
				// A positive page local id opens the pager at that page's index; otherwise it
				// starts at the first item.
				if(mPageLocalId > 0){
					mPager.getRefreshableView().setCurrentItem(mList.getIndex(mPageLocalId));
				}else{
					mPager.getRefreshableView().setCurrentItem(0);
				}
				
				// The collection-list title button is hidden in both modes.
				mButtonCollectionList.setVisibility(View.GONE);
				mPager.setMode(PullToRefreshBase.Mode.BOTH);
				mPager.setScrollingWhileRefreshingEnabled(true);
				// Posted to the view so the automatic refresh starts after the pager is attached,
				// and only when a user is logged in.
				mPager.post(new Runnable() {
					@Override
					public void run() {
						if(ApplicationBase.isLogin()){
							mPager.setRefreshing(false);
						}
					}
				});
			}
			
			// Each popup is built over a list object that the handler later fills and notifies.
			getFriendListFromDB(mFriendList);
			mPopupRecommend = new PopupFriendList(this, mFriendList);
			getCollectionListFromDB(mCollectionList, mUserId, false);
			mPopupCopy = new PopupCollectionList(this, mCollectionList, mUserId, R.layout.popup_collection_list, true);
			/** Popup 查看更多*/
			mPopupMore = new PopupPageViewMore(this);
			/** Popup 投稿*/
			mPopupContribute = new PopupAddFriend(this, R.string.to_chief_editor, R.string.contribute, 100, true);
			
			// refreshButton calls mPopupMore, so it can only run after the popups above are
			// created.
			refreshButton();
			
			/** 加载封面 */
			CollectionInfo collection=DBBase.getInstance().getCollectionInfo(mCollectionLocalId);
			// The cover is loaded only when the database returns a collection for this local id;
			// the default drawable is the placeholder and the callback replaces it only with a
			// non-null bitmap.
			if(null!=collection){
				ImageUtil.loadImage(
						this, mTitleIcon,
						R.drawable.collection_cover_default,
						4,
						collection.getCoverURL(),
						mTitleIcon.getWidth(),
						mTitleIcon.getHeight(),
						new LoadImageCallback() {
							@Override
							public void callback(String key, Bitmap bitmap) {
								if(null!=bitmap){
									mTitleIcon.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering matches the unconditional registration in onCreate.
		unregisterReceiver(mBroadcastListener);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugBase.Log(TAG, "onActivityResult requestCode["+requestCode+"] resultCode["+resultCode+"] data["+data+"]");
		switch(requestCode) {   
			/** 跳转到指定页 */
			case 14:
				// Request code 14 returns a page local id in "PageLocalId"; the pager jumps to
				// that page's index.
				if(RESULT_OK == resultCode){
					int pageLocalId = data.getIntExtra("PageLocalId", 0);
					DebugBase.Log(TAG, "onActivityResult ACTIVITY_REQUEST_CODE_GOTO_PAGE_LOCAL_ID pageLocalId["+pageLocalId+"]");
					mPager.getRefreshableView().setCurrentItem(mList.getIndex(pageLocalId));
				}
				break;
			default:
				break;
		}
	}
	
	/** 查看收藏中指定页
	 * 
	 * @param from 上下文
	 * @param collectionLocalId 收藏本地ID
	 * @param pageLocalId 页本地ID
	 * @param pageOwner 页拥有者
	 * @param userId 用户ID
	 * @param showTitle 是否显示标题 
	 * @return Intent
	 */
	public static Intent getActivityIntent(Context from, int collectionLocalId, int pageLocalId, int pageOwner, int userId, boolean showTitle){
		// No "SinglePage" key is put, so onCreate takes the collection branch and reads all five
		// extras.
		Intent it = new Intent(from, PageViewerActivity.class);
		it.putExtra("CollectionLocalId", collectionLocalId);
		it.putExtra("PageLocalId", pageLocalId);
		it.putExtra("PageOwner", pageOwner);
		it.putExtra("UserId", userId);
		it.putExtra("ShowTitle", showTitle);
		return it;
	}
	
	/** 查看收藏中指定页
	 * 
	 * @param from 上下文
	 * @param collectionLocalId 收藏本地ID
	 * @param pageLocalId 页本地ID
	 * @param pageOwner 页拥有者
	 * @param userId 用户ID
	 * @param showTitle 是否显示标题
	 */
	public static void showActivity(Context from, int collectionLocalId, int pageLocalId, int pageOwner, int userId, boolean showTitle){
		from.startActivity(getActivityIntent(from, collectionLocalId, pageLocalId, pageOwner, userId, showTitle));
	}
	
	/** 查看收藏中指定页
	 * 
	 * @param from 上下文
	 * @param collectionLocalId 收藏本地ID
	 * @param pageOwner 页拥有者
	 * @param userId 用户ID
	 * @param showTitle 是否显示标题
	 */
	public static void showActivity(Context from, int collectionLocalId, int pageOwner, int userId, boolean showTitle){
		// Page local id 0 makes the viewer open at the first page of the collection.
		showActivity(from, collectionLocalId, 0, pageOwner, userId, showTitle);
	}
	
	/** 单独页详情
	 * 
	 * @param from 上下文
	 * @param pageLocalId 页本地ID
	 * @param pageOwner 页拥有者
	 * @param userId 用户ID
	 * @return Intent
	 */
	public static Intent getActivityIntent(Context from, int pageLocalId, int userId, int pageOwner){
		Intent it = new Intent(from, PageViewerActivity.class);
		// The "SinglePage" key alone selects single-page mode; no collection id or ShowTitle is
		// needed.
		it.putExtra("SinglePage", true);
		it.putExtra("PageLocalId", pageLocalId);
		it.putExtra("UserId", userId);
		it.putExtra("PageOwner", pageOwner);
		return it;
	}

	/** 单独页详情
	 * 
	 * @param from 上下文
	 * @param pageLocalId 页本地ID
	 * @param pageOwner 页拥有者
	 * @param userId 用户ID
	 */
	public static void showActivity(Context from, int pageLocalId, int userId, int pageOwner){
		// This overload differs from the collection overload only by the trailing boolean, and its
		// order is page id, user id, then owner.
		from.startActivity(getActivityIntent(from, pageLocalId, userId, pageOwner));
	}
	
	/** 单击按钮 转到收藏
	 * 
	 * @param view
	 */
	public void TitleButtonCollectionListOnClick(View view){
		// Opens the page list for the same collection, owner and user.
		PageListActivity.showActivity(this, mCollectionLocalId, mPageOwner, mUserId, true);
	}

	/** 编辑当前浏览的页
	 * 
	 * @param view
	 */
	public void editOnClick(View view){
		// Nothing happens when the current index is past the end of mList, as when the list is
		// empty.
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "editOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo info = mList.get(index);
			EditPageActivity.showActivity(this, info.getLocalId(), mCollectionLocalId);
		}
	}
	
	/** 删除当前浏览的页
	 * 
	 * @param view
	 */
	public void deleteOnClick(View view){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_page_hint);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The page is removed from mList first, then marked with operation 1 and broadcast
				// so every receiver drops it, then deleted from the database by local id, and
				// finally the service is told that data changed.
				int index = ((ViewPager)mPager.getRefreshableView()).getCurrentItem();
				if (index < mList.size()) {
					PageInfo info = mList.remove(index);
					info.setUpdateView(true);
					info.setOperation((byte) 1);
					ApplicationBase.sendEditPageBroadcast(info);
					refreshButton();
					DBBase.getInstance().deletePageByLocalId(info.getLocalId());
					DebugBase.Log(TAG, "deleteOnClick index["+index+"] info["+info+"] getLocalId["+(info).getLocalId()+"]");
					sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);	
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		builder.show();
	}
	
	/** 喜欢或取消喜欢页
	 * 
	 * @param view
	 */
	public void favoriteOnClick(View view){
		// Favoriting needs login and a page with a server id above 0; otherwise a toast explains
		// why, and the more popup is dismissed in every case.
		if(ApplicationBase.isLogin()){
			int index = mPager.getRefreshableView().getCurrentItem();
			DebugBase.Log(TAG, "favoriteOnClick index["+index+"]");
			if(index < mList.size()){
				PageInfo pageInfo=mList.get(index);
				if(null!=pageInfo){
					if(pageInfo.getServerId() > 0){
						/** 同步喜欢页到服务器 */
						ArrayList<UpdateInfo> ids=new ArrayList<UpdateInfo>();
						FavoriteReq req;
						UpdateInfo info=new UpdateInfo();
						info.mKeyLocalId = pageInfo.getLocalId();
						info.mKeyServerId=pageInfo.getServerId();
						// mState carries the current state, 1 when already favorited and 0
						// otherwise; the reply handler reads it back to flip the page's flag.
						info.mState=(1 == pageInfo.getIsFavorite() ? 1 : 0);
						ids.add(info);
						req=new FavoriteReq(0, ids);
						req.setTag(pageInfo);
						sendMsgToServer(new MessageBase(req, mActivityMessenger));
					}else{
						ToastBase.show(R.string.page_unupdate);
					}
				}
			}
		}else{
			ToastBase.show(R.string.unlogin);
		}
		mPopupMore.dismiss();
	}
	
	/** 查看评论 
	 *
	 * @param view
	 */
	public void commentOnClick(View view){
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "commentOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo pageInfo=mList.get(index);
			// The new-comment count is cleared and the badge hidden before the comment screen
			// opens.
			pageInfo.setNewCommentCount(0);
			mNewComment.setVisibility(View.GONE);
			CommentActivity.showActivity(this, pageInfo.getLocalId());
		}
	}

	/** 复制到（别的收藏中） 
	 * 
	 * @param view
	 */
	public void copyOnClick(View view){
		mPopupMore.dismiss();
		// Checks are cleared first, so with no current page the popup opens with nothing ticked.
		mCollectionList.clearCheck();
		/** 获取页所在收藏 */
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "copyOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo pageInfo=mList.get(index);
			if(null!=pageInfo){
				// The page's collection ids are loaded from the database so that isInCollection
				// below reflects stored memberships.
				DBBase.getInstance().getPageCollectionIds(pageInfo, 0);
				int localId=0;
				for(CollectionInfo c:mCollectionList){
					localId=c.getLocalId();
					if(pageInfo.isInCollection(localId)){
						c.setChecked(true);
					}else{
						c.setChecked(false);
					}
				}
			}
		}
		mPopupCopy.show(view);
	}

	/** 页按钮更多操作
	 * 
	 * @param view
	 */
	public void moreOnClick(View view){
		mPopupMore.show(view);
	}
	
	/** 好友分享页 
	 *
	 * @param view
	 */
	public void recommendOnClick(View view){
		mPopupMore.dismiss();
		
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "recommendOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo pageInfo=mList.get(index);
			if(null!=pageInfo){
				// Recommending needs a server id; friend checks are cleared so the popup starts
				// with no one selected.
				if(pageInfo.getServerId() > 0){
					mFriendList.clearCheck();
					mPopupRecommend.show(view);
				}else{
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
	}

	/** 投稿
	 * 
	 * @param view
	 */
	public void contributeOnClick(View view){
		mPopupMore.dismiss();
		// Contributing needs login; the request itself is sent from popupAddFriendOkOnClick.
		if(ApplicationBase.isLogin()){
			mPopupContribute.show(view);
		}else{
			ToastBase.show(R.string.unlogin);
		}
	}
	
	/** 分享到新浪微博 
	 * 
	 * @param view
	 */
	public void sinaWeiboOnClick(View view){
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "sinaWeiboOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo page=mList.get(index);
			if(null!=page){
				if(page.getServerId() > 0){
					// The share link is built from the page's server id, so unsynced pages only
					// get a toast.
					sendWebPageToSinaWeibo(Util.getShareUrl(page.getServerId()), page.getTitle(), page.getSummary(), page.getSumImg());
				}else{
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}	
		mPopupMore.dismiss();
	}
	
	/** 分享到腾讯微博 
	 * 
	 * @param view
	 */
	public void tencentWeiboOnClick(View view){
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "tencentWeiboOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo page=mList.get(index);
			if(null!=page){
				if(page.getServerId() > 0){
					// An empty string is passed as the image here.
					sendWebPageToTencentWeibo(Util.getShareUrl(page.getServerId()), page.getTitle(), page.getSummary(), "");
				}else{
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}	
		mPopupMore.dismiss();
	}
	
	/** 分享到微信 
	 * 
	 * @param view
	 */
	public void weixinOnClick(View view){
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "weixinOnClick index["+index+"]");
		if(index < mList.size()){
			final PageInfo page=mList.get(index);
			if(null!=page){
				if(page.getServerId() > 0){
					new AlertDialog.Builder(this)
					.setTitle(R.string.share_to)
					.setItems(getResources().getStringArray(R.array.weixin_share_to),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichPlace) {
									DebugBase.Log(TAG, "AlertDialog weixin onClick["+whichPlace+"]");
									// The array item at index 1 sends with isTimeline true; every
									// other choice sends false.
									boolean isTimeline=(1==whichPlace);
									sendWebPageToWeixin(Util.getShareUrl(page.getServerId()), page.getTitle(), page.getSummary(), page.getSumImg(), isTimeline);
								}
							}).show();
				}else{
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
		mPopupMore.dismiss();
	}
	
	/** 分享到短信
	 * 
	 * @param view
	 */
	public void smsShareOnClick(View view){
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "smsShareOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo pageInfo=mList.get(index);
			if(null!=pageInfo){
				if(pageInfo.getServerId() > 0){
					// Opens the contact screen with the sms_share title, true and share text built
					// from the page title and server id.
					AddFriendByPbActivity.showActivity(
							this,
							R.string.sms_share,
							true,
							Util.getShareStringBySms(pageInfo.getTitle(), pageInfo.getServerId())
						);
				}else{
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
		mPopupMore.dismiss();
	}
	
	/** 发送页 点击关闭浮层
	 * 
	 * @param view
	 */
	public void pupupCloseOnClick(View view){
		// Dismisses all four popups, whichever one is showing.
		mPopupRecommend.dismiss();
		mPopupCopy.dismiss();
		mPopupMore.dismiss();
		mPopupContribute.dismiss();
	}
	
	/** 投稿 点击确定
	 * 
	 * @param view
	 */
	public void popupAddFriendOkOnClick(View view){
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "popupAddFriendOkOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo page=mList.get(index);
			// Sends the current page's server id with the popup's text and stroll ids; a page
			// without a server id sends nothing and shows no toast, and the popup stays open until
			// the success reply closes it.
			if(page.getServerId() > 0){			
				ArrayList<Integer> ids = new ArrayList<Integer>();
				ids.add(page.getServerId());
				ArrayList<Integer> strollIds = mPopupContribute.getStrollIds();
				
				sendMsgToServer(new MessageBase(
										new ContributeReq(ids, 0, mPopupContribute.getEditString(), strollIds),
										mActivityMessenger));
			}
		}
	}

	/** 好友列表点击确定
	 * 
	 * @param view
	 */
	public void popupFriendListOkOnClick(View view){
		mPopupRecommend.dismiss();
		
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "popupFriendListOkOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo info=mList.get(index);
			if(info.getServerId() > 0){
				// Only checked friends are collected; when none are checked nothing is sent,
				// though the popup is already dismissed.
				ArrayList<Integer> friends = new ArrayList<Integer>();
				for(UserInfo user:mFriendList){
					if(user.getChecked()){
						friends.add(user.getUserId());
					 }
				}
				if(friends.size() > 0){
					ArrayList<Integer> pageIds = new ArrayList<Integer>();
					pageIds.add(info.getServerId());
					sendMsgToServer(new MessageBase(
											new RecommendReq(null, pageIds, friends),
											mActivityMessenger));
				}
			}
		}
	}
	
	/** 页所在收藏点击确定
	 * 
	 * @param view
	 */
	public void popupCollectionListOkOnClick(View view){
		mPopupCopy.dismiss();
		
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "popupCollectionListOkOnClick index["+index+"]");
		if(index < mList.size()){
			PageInfo pageInfo=mList.get(index);
			if(mCollectionList.size() > 0){
				// Each collection's stored membership is compared with its checkbox: a member now
				// unchecked is removed, a non-member now checked is added, and unchanged ones are
				// left alone. For example, a page in collections 3 and 5 with 5 unchecked and 7
				// checked gets removal rows for 5, addition rows for 7, and nothing for 3.
				for(CollectionInfo collectionInfo:mCollectionList){
					if(pageInfo.isInCollection(collectionInfo.getLocalId())){
						if(!collectionInfo.getChecked()){
							/** 取消选中，删除 */
							if(mCollectionLocalId==collectionInfo.getLocalId()){
								pageInfo.setUpdateView(true);
								pageInfo.setOperation((byte) 1);
								ApplicationBase.sendEditPageBroadcast(pageInfo);
							}
							DBBase.getInstance().insertCollectionPage(collectionInfo.getLocalId(), pageInfo.getLocalId(), 2);
							DBBase.getInstance().deletePageFromByPageId(collectionInfo.getLocalId(),pageInfo.getLocalId());
							pageInfo.removeFromCollection(collectionInfo.getLocalId());
						}
					}else{
						if(collectionInfo.getChecked()){
							/** 添加 */
							DBBase.getInstance().insertCollectionPage(collectionInfo.getLocalId(), pageInfo.getLocalId(), 1);
							// The page's owner is set to 1 before its source row is written for
							// the added collection.
							pageInfo.setOwner(1);
							DBBase.getInstance().insertPageFrom(pageInfo, collectionInfo.getLocalId(), 1,false);
							pageInfo.addToCollection(collectionInfo.getLocalId());
						}
					}
				}
				// The service update and save toast run once after the loop, even when no checkbox
				// changed.
				sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
				ToastBase.show(R.string.save_success);
			}
		}
	}
	
	/** 点击头像 查看个人主页
	 * 
	 * @param view
	 */
	public void portraitOnClick(View view){
		// The clicked view's tag carries the UserInfo; nothing opens unless it is present with a
		// positive user id.
		UserInfo user=(UserInfo)(view.getTag());
		if(null!=user && user.getUserId() > 0){
			ProfileActivity.showActivity(this, user.getUserId());
		}
	}
	
	private void loginStateChange(){
		// Pulling to refresh in both directions is enabled only while logged in.
		if(ApplicationBase.isLogin()){
			mPager.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			mPager.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	/** 刷新按钮显示隐藏 */
	private void refreshButton(){
		// The button bar is hidden while mList is empty; the edit button and the owner-only
		// entries of the more popup depend on whether mUserId is the logged-in owner.
		if(mList.size() > 0){
			mButtonLayout.setVisibility(View.VISIBLE);
			mButtonComment.setVisibility(View.VISIBLE);
			mButtonMore.setVisibility(View.VISIBLE);
			
			boolean isOwner=ApplicationBase.isOwner(mUserId);
			if(isOwner){
				mButtonEdit.setVisibility(View.VISIBLE);
			}else{
				mButtonEdit.setVisibility(View.GONE);
			}
			mPopupMore.refreshButton(isOwner);
		}else{
			mButtonLayout.setVisibility(View.GONE);
		}
		
		// Favorite state and the comment badge come from the current page; with no page at that
		// index the favorite state is off and the badge hidden.
		int index = mPager.getRefreshableView().getCurrentItem();
		PageInfo pageInfo;
		DebugBase.Log(TAG, "refreshButton index["+index+"] size["+mList.size()+"]");
		if(index < mList.size()){
			/** 喜欢 */
			pageInfo=mList.get(index);
 			mPopupMore.refreshFavoriteState((1==pageInfo.getIsFavorite()));
 			/** 评论 */
			if(pageInfo.getNewCommentCount()>0){
				mNewComment.setVisibility(View.VISIBLE);
				mNewComment.setText(""+pageInfo.getNewCommentCount());
			}else{
				mNewComment.setVisibility(View.GONE);
			}
		}else{
			mPopupMore.refreshFavoriteState(false);
			mNewComment.setVisibility(View.GONE);
		}
	}
}
