/*
 * Shows a scrollable list of pages, either all of a user's pages or those of one collection, and
 * also works as a multi-select picker that adds pages to or removes them from a target collection.
 * onCreate reads the intent extras to pick the mode, loads pages from DBBase into mPageList behind
 * a PageListAdapter, and wires the click, long-click and pull-to-refresh handlers. Server requests
 * go out through sendMsgToServer and their replies come back to mHandler. A good page-list reply
 * is re-broadcast and applied in mBroadcastListener, which also applies page edits, upload state
 * changes, login changes and new collections. Edits are written to DBBase and then followed by a
 * data-update message to the service.
 */
package com.lanbevex.lanbevex.activity;

import android.app.Activity;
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
import com.lanbevex.lanbevex.adapter.PageListAdapter;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.FavoriteReq;
import com.lanbevex.lanbevex.ps.FavoriteRsp;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.ps.GetCollectionListRsp;
import com.lanbevex.lanbevex.ps.GetPageListReq;
import com.lanbevex.lanbevex.ps.GetPageListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.UpdateTask;
import com.lanbevex.lanbevex.sys.UploadInfo;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.PopupCollectionList;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.ObjectParcelable;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.lanbevex.util.ToastBase;

import java.util.ArrayList;
import java.util.Iterator;

public class PageListActivity extends ActivityBase {
	private static final String TAG = "PageListActivity";
	
	/**
	 * Owner whose pages are listed. ApplicationBase.isOwner on this id decides whether the batch
	 * bar or the favorite button appears and whether long-click delete is allowed.
	 */
	private int mUserId = 0;
	/**
	 * 0 means the list is not tied to one collection. In that case the title reads complete works,
	 * the batch action reads copy instead of move, and deletes remove the page itself rather than
	 * its link.
	 */
	private int mCollectionLocalId = 0;
	/**
	 * Stays 0 when the collection is not found in the database, and TitleButtonFavoriteOnClick
	 * sends nothing while it is 0.
	 */
	private int mCollectionServerId = 0;
	private boolean mShowTitle = true;
	/**
	 * Set to 2 in picker mode and otherwise taken from the intent. It is passed to every DB page
	 * query and server page request, and to getFirstItem for the pull-up cursor.
	 */
	private int mPageOwner = 0;
	private RelativeLayoutBase mTitleLayout = null;
	private ImageViewBase mTitleIcon = null;
	private RelativeLayoutBase mButtonLayout = null;
	private RelativeLayoutBase mAddLayout = null;
	private RelativeLayoutBase mBatchLayout = null;
	private ButtonBase mSelectAll = null;
	private ButtonBase mCopy = null;
	private TextViewBase mTitle = null;
	private PullToRefreshListView mListView = null;
	private ButtonBase mSave = null;
	private ButtonBase mDelete = null;
	private ButtonBase mFavorite = null;
	private ButtonBase mSort = null;
	
	/**
	 * The collection's current favorite flag. It flips only when a favorite reply succeeds, not
	 * when the button is pressed.
	 */
	private boolean mIsFavorite = false;
	
	private PageList mPageList = new PageList();
	private PageListAdapter mAdapter = null;
	
	/**
	 * A value above 0 puts the activity in picker mode for that collection: Save is shown, the
	 * batch bar is hidden and the adapter starts in multi-select.
	 */
	private int mMultiSelectForCollectionLocalId = 0;
	/**
	 * Given mCollectionList at construction, so changes to that list are shown by calling
	 * notifyDataSetChanged on the popup.
	 */
	private PopupCollectionList mPopupCollection = null;
	/**
	 * Filled from the database for the login user in owner mode, then merged with server
	 * collection replies and new-collection broadcasts. Its check marks choose the targets in
	 * popupCollectionListOkOnClick.
	 */
	private CollectionList mCollectionList = new CollectionList();
	
	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mHandler is a field initializer, so it already exists when it is handed to the base
		// class here.
		super.onCreate(savedInstanceState, mHandler);
		
		// Registered before the layout check, so it is still registered after the early return
		// below, matching the unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastGetPageListRsp");
		filter.addAction("BroadcastEditPage");
		filter.addAction("BroadcastLogin");
		filter.addAction("BroadcastLogout");
		filter.addAction("BroadcastUpdate");
		filter.addAction("BroadcastEditCollecion");
		registerReceiver(mBroadcastListener, filter);
		
		// If the layout cannot be set, the rest of setup is skipped and none of the view fields
		// are assigned.
		if (!setContentViewCatchException(R.layout.page_list)) {
			return;
		}
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mUserId = bundle.getInt("UserId");
		
		CollectionInfo collection = null;
		// The presence of this key, not its value, selects picker mode, and the browsing intent
		// never puts it. In picker mode mShowTitle keeps its default true, so the title shows
		// complete works because mCollectionLocalId is 0.
		if (bundle.containsKey("MultiSelectForCollectionLocalId")) {
			mCollectionLocalId = 0;
			mCollectionServerId = 0;
			mPageOwner = 2;
    		mMultiSelectForCollectionLocalId = bundle.getInt("MultiSelectForCollectionLocalId");
    	} else {
			mCollectionLocalId = bundle.getInt("CollectionLocalId");
			// A missing collection leaves collection null. The server id then stays 0, favorite
			// stays false, the title is blank and no cover is loaded.
			collection = DBBase.getInstance().getCollectionInfo(mCollectionLocalId);
			if (null != collection) {
				mCollectionServerId = collection.getServerId();
				mIsFavorite = (1 == collection.getIsFavorite()) ? true : false;
			}
			mPageOwner = bundle.getInt("PageOwner");
    		mMultiSelectForCollectionLocalId = 0;
    		mShowTitle = bundle.getBoolean("ShowTitle");
    	}
		mTitleLayout = (RelativeLayoutBase)findViewById(R.id.page_list_title_layout);
		mTitleIcon = (ImageViewBase)findViewById(R.id.page_list_title_icon);
		mButtonLayout = (RelativeLayoutBase)findViewById(R.id.page_list_button_layout);
		mAddLayout = (RelativeLayoutBase)findViewById(R.id.page_list_add_layout);
		mBatchLayout = (RelativeLayoutBase)findViewById(R.id.page_list_batch_layout);
		mSelectAll = (ButtonBase)findViewById(R.id.page_list_select_all_text);
		mCopy = (ButtonBase)findViewById(R.id.page_list_copy_text);
		mTitle = (TextViewBase)findViewById(R.id.page_list_title);
		mListView = (PullToRefreshListView)findViewById(R.id.page_list_list);
		mSave = (ButtonBase)findViewById(R.id.page_list_title_button_save);
		mDelete = (ButtonBase)findViewById(R.id.page_list_title_button_delete);
		mFavorite = (ButtonBase)findViewById(R.id.page_list_title_button_favorite);
		mSort = (ButtonBase)findViewById(R.id.page_list_title_button_sort);
		
		if (mShowTitle) {
			mTitleLayout.setVisibility(View.VISIBLE);
			if (0 == mCollectionLocalId) {
				mTitle.setText(R.string.complete_works);
			} else {
				if (null != collection) {
					mTitle.setEmojiText(collection.getName());
				} else {
					mTitle.setEmojiText("");
				}
			}
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		// Three button setups follow. Picker mode shows only Save. The owner gets the add/batch
		// bar and a collection popup. Anyone else gets only the favorite button, and only inside a
		// real collection.
		if (mMultiSelectForCollectionLocalId > 0) {
			mSave.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.GONE);
			mFavorite.setVisibility(View.GONE);
			mButtonLayout.setVisibility(View.GONE);
		} else {
			mSave.setVisibility(View.GONE);
			if (ApplicationBase.isOwner(mUserId)) {
				mDelete.setVisibility(View.GONE);
				mFavorite.setVisibility(View.GONE);
				mButtonLayout.setVisibility(View.VISIBLE);
				
				// Loads the login user's collections as the targets for copy or move.
				getCollectionListFromDB(mCollectionList, ApplicationBase.getLoginUserId(), false);
				mPopupCollection = new PopupCollectionList(this, 
						mCollectionList, ApplicationBase.getLoginUserId(), R.layout.popup_edit_page_collection_list, false);
				
				// A copy from complete works keeps the pages where they are. Inside a collection
				// the same action becomes a move; see popupCollectionListOkOnClick.
				if (0 == mCollectionLocalId) {
					mCopy.setText(R.string.copy);
				} else {
					mCopy.setText(R.string.move);
				}
			} else {
				mDelete.setVisibility(View.GONE);
				if (0 == mCollectionLocalId) {
					mFavorite.setVisibility(View.GONE);
				} else {
					mFavorite.setVisibility(View.VISIBLE);
				}
				mButtonLayout.setVisibility(View.GONE);
			}
		}
		// The sort type is stored per user and collection. It is read back here so the list, the
		// adapter and later server requests all use the same order.
		int sort = DBBase.getInstance().getSortType(mUserId, mCollectionLocalId);
		DBBase.getInstance().getPageList(mPageList, mCollectionLocalId, mPageOwner, mMultiSelectForCollectionLocalId, mUserId, sort);
		mAdapter = new PageListAdapter(this, mPageList, true, false, false, sort);
		mAdapter.setMultiSelect(mMultiSelectForCollectionLocalId > 0 ? true : false);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// List positions run one above mPageList indices, so position 1 is index 0.
				// Position 0 and positions past the adapter count are ignored.
				if ((position > 0) && 
						(position <= mAdapter.getCount())) {
					PageInfo page = mPageList.get(position - 1);
					DebugBase.Log(TAG, "onItemClick position[" + position + "] getChecked[" + page.getChecked() + "] " +
							"getSummary[" + page.getSummary() + "]");
					// In multi-select a click toggles the page's check and updates the visible
					// checkbox directly, instead of redrawing the whole list.
					if (mAdapter.getMultiSelect()) {
						page.setChecked(page.getChecked() ? false : true);
						CheckBoxBase check = (CheckBoxBase)view.findViewById(R.id.page_list_item_check);
						check.setChecked(page.getChecked());
						refreshSelectAllButton();
					} else {
						PageViewerActivity.showActivity(PageListActivity.this, mCollectionLocalId, page.getLocalId(), mPageOwner, mUserId, true);
					}
				}
			}
		});
		
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {		
				// Only the owner can delete. Returning true after showing the dialog consumes the
				// long press; returning false lets it pass on.
				if (ApplicationBase.isOwner(mUserId) && (position > 0) && (position <= mAdapter.getCount())) {
					final PageInfo page = (PageInfo)mAdapter.getItem(position - 1);
					if (null != page) {
						AlertDialog.Builder builder = new AlertDialog.Builder(PageListActivity.this);
						builder.setTitle(R.string.delete);
						builder.setMessage(R.string.delete_hint);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The page is not removed from mPageList here. Operation 1 travels
								// in the edit broadcast, and this activity's receiver removes the
								// page by its local id.
								page.setUpdateView(true);
								page.setOperation((byte) 1);
								ApplicationBase.sendEditPageBroadcast(page);
								// In complete works the page row itself is deleted. Inside a
								// collection only the link is dropped: insertCollectionPage
								// records it with 2, then deletePageFromByPageId removes it.
								if (0 == mCollectionLocalId) {
									DBBase.getInstance().deletePageByLocalId(page.getLocalId());
								} else {
									DBBase.getInstance().insertCollectionPage(mCollectionLocalId, page.getLocalId(), 2);
									DBBase.getInstance().deletePageFromByPageId(mCollectionLocalId, page.getLocalId());
									page.removeFromCollection(mCollectionLocalId);
								}
								ToastBase.show(R.string.deleted);
								sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								
							}
						});
						builder.show();
						return true;
					}
				}
				return false;
			}
		});
		
		loginStateChange();
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down sends direction 1 with id 0 and the fixed version and date strings, so
				// no cursor from the current list is used. It asks for up to 20 pages.
				int id = 0;
				String version = "1753-1-1 00:00:00";
				String date = "1753-1-1 00:00:00";
				// The request type follows the adapter sort: sort 3 sends type 1, and any other
				// sort sends type 2.
				int type = 2;
				if (3 == mAdapter.getSortType()) {
					type = 1;
				}
			
				// The reply arrives in mHandler under PS_AID_GET_PAGE_LIST_REQ.
				sendMsgToServer(new MessageBase(new GetPageListReq(mCollectionServerId, id, mUserId, 20, null, version, 1, date, type, 
						new GetPageListReq.GetPageListTag(mCollectionLocalId, mPageOwner, mMultiSelectForCollectionLocalId)), mActivityMessenger));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				int id = 0;
				String version = "1753-1-1 00:00:00";
				String date = "1753-1-1 00:00:00";
				int type = 2;
				if (3 == mAdapter.getSortType()) {
					type = 1;
				}

				// Pull-up uses the item from getFirstItem as the cursor and sends direction 2 with
				// its server id and version. With sort 3 the date is its update time; otherwise it
				// is its event time. On an empty list the pull-down defaults are sent instead.
				PageInfo page = mPageList.getFirstItem(mPageOwner, false);
				
				if (null != page) {
					id = page.getServerId();
					version = page.getVersion();
					
					if (3 == mAdapter.getSortType()) {
						date = page.getUpdateTime();
					} else {
						date = page.getEventTime();
					}
				}
			
				sendMsgToServer(new MessageBase(new GetPageListReq(mCollectionServerId, id, mUserId, 20, null, version, 2, date, type, 
						new GetPageListReq.GetPageListTag(mCollectionLocalId, mPageOwner, mMultiSelectForCollectionLocalId)), mActivityMessenger));
			}
		});
		
		mListView.setScrollingWhileRefreshingEnabled(true);
		// Posted so the first refresh starts after the view is attached. When offline, the list
		// stays as it was loaded from the database.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				if (ApplicationBase.isLogin()) {
					mListView.setRefreshing(false);
				}
			}
		});
		
		// The default cover stays in place until the callback delivers a bitmap, and a null bitmap
		// keeps the default.
		if (null != collection) {			
			ImageUtil.loadImage(this, mTitleIcon, 
					R.drawable.collection_cover_default, 4, collection.getCoverURL(), mTitleIcon.getWidth(), mTitleIcon.getHeight(), 
					new LoadImageCallback() {
						@Override
						public void callback(String path, Bitmap bitmap) {
							if (null != bitmap) {
								mTitleIcon.setImageBitmap(bitmap);
							}
						}
					});
		}
		
		// Sets the favorite and sort icons from the state read above.
		refreshButton();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call at the start of onCreate.
		unregisterReceiver(mBroadcastListener);
		
		super.onDestroy();
	}
	
	/**
	 * getActivityIntent
	 * 
	 * @param from
	 * @param userId
	 * @param showTitle
	 * @return
	 */
	public static Intent getActivityIntent(Context from, int collectionLocalId, int pageOwner, int userId, boolean showTitle) {
		// Builds the browsing intent. It leaves out MultiSelectForCollectionLocalId, because
		// onCreate treats the activity as a picker whenever that key is present.
		Intent it = new Intent(from, PageListActivity.class);
		DebugBase.Log(TAG, "getActivityIntent collectionLocalId[" + collectionLocalId + "]");
		it.putExtra("CollectionLocalId", collectionLocalId);
		it.putExtra("PageOwner", pageOwner);
		it.putExtra("UserId", userId);
		it.putExtra("ShowTitle", showTitle);
		return it;
	}
	
	/**
	 * showActivity
	 * 
	 * @param from
	 * @param userId
	 * @param showTitle
	 */
	public static void showActivity(ActivityBase from, int collectionLocalId, int pageOwner, int userId, boolean showTitle) {
		// Started for a result with request code 14.
		from.startActivityForResult(getActivityIntent(from, collectionLocalId, pageOwner, userId, showTitle), 14);
	}
	
	/**
	 * getActivityIntent
	 * 
	 * @param from
	 * @param userId
	 * @return
	 */
	public static Intent getActivityIntent(Context from, int forCollectionLocalId, int userId) {
		// Builds the picker intent. PageOwner, CollectionLocalId and ShowTitle are not put, so
		// onCreate uses its picker defaults for them.
		Intent it = new Intent(from, PageListActivity.class);
		DebugBase.Log(TAG, "getActivityIntent forCollectionLocalId[" + forCollectionLocalId + "]");
		it.putExtra("MultiSelectForCollectionLocalId", forCollectionLocalId);
		it.putExtra("UserId", userId);
		return it;
	}
	
	/**
	 * showActivity
	 * 
	 * @param from
	 * @param userId
	 */
	public static void showActivity(Context from, int forCollectionLocalId, int userId) {
		// Started without a result. The picker writes its changes to the database and finishes
		// from TitleButtonSaveOnClick.
		from.startActivity(getActivityIntent(from, forCollectionLocalId, userId));
	}
	
	/**
	 * Applies the picker's changes. Only pages whose check state differs for the target collection
	 * are written: checked ones become added links with owner 1, and unchecked ones become removed
	 * links. The service is then told that data changed, and the picker closes.
	 */
	public void TitleButtonSaveOnClick(View view) {
		for (PageInfo page : mPageList) {
			if (page.isCheckStateChange(mMultiSelectForCollectionLocalId)) {
				if (page.getChecked()) {
					DBBase.getInstance().insertCollectionPage(mMultiSelectForCollectionLocalId, page.getLocalId(), 1);
					page.setOwner(1);
					DBBase.getInstance().insertPageFrom(page, mMultiSelectForCollectionLocalId, 1, false);
				} else {
					DBBase.getInstance().insertCollectionPage(mMultiSelectForCollectionLocalId, page.getLocalId(), 2);
					DBBase.getInstance().deletePageFromByPageId(mMultiSelectForCollectionLocalId, page.getLocalId());
				}
			}
		}
		sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
		
		finish();
	}
	
	/**
	 * Toggles the adapter's delete state. The icon shows ok while deleting is on and the delete
	 * icon otherwise.
	 */
	public void TitleButtonDeleteOnClick(View view) {
		boolean state = mAdapter.getDeleteState();
		if (state) {
			mDelete.setBackgroundResource(R.drawable.button_title_bar_delete);
		} else {
			mDelete.setBackgroundResource(R.drawable.button_title_bar_ok);
		}
		mAdapter.setDeleteState(!state);
	}
	
	/**
	 * Sends the current favorite state, 1 when favorited and 0 when not, and the reply handler
	 * flips mIsFavorite from that value. Nothing is sent while the collection has no server id.
	 */
	public void TitleButtonFavoriteOnClick(View view) {
		if (mCollectionServerId > 0) {
			ArrayList<UpdateInfo> ids = new ArrayList<UpdateInfo>();
			UpdateInfo info = new UpdateInfo();
			info.mKeyLocalId = mCollectionLocalId;
			info.mKeyServerId = mCollectionServerId;
			info.mState = mIsFavorite ? 1 : 0;
			ids.add(info);
			FavoriteReq req = new FavoriteReq(1, ids);
			sendMsgToServer(new MessageBase(req, mActivityMessenger));
		}
	}
	
	/**
	 * Toggles the sort between 2 and 3, stores it and clears the list. Offline, the list is
	 * reloaded from the database at once. Online, it stays empty until the refresh started below
	 * returns and its broadcast refills it.
	 */
	public void TitleButtonSortOnClick(View view) {
		if (2 == mAdapter.getSortType()) {
			mAdapter.setSortType(3);
		} else {
			mAdapter.setSortType(2);
		}
		DBBase.getInstance().setSortType(mUserId, mCollectionLocalId, mAdapter.getSortType());
		mPageList.clear();
		if (!ApplicationBase.isLogin()) {
			DBBase.getInstance().getPageList(mPageList, mCollectionLocalId, mPageOwner, mMultiSelectForCollectionLocalId, mUserId, mAdapter.getSortType());
			mAdapter.notifyDataSetChanged();
		}
		mListView.setRefreshing(false);
		refreshButton();
	}
	
	/**
	 * Switches multi-select on or off. Entering it clears every page and collection check first,
	 * so an earlier selection never carries into a new batch.
	 */
	public void batchOnClick(View view) {
		boolean state = mAdapter.getMultiSelect();
		if (state) {
			mAddLayout.setVisibility(View.VISIBLE);
			mBatchLayout.setVisibility(View.GONE);
		} else {
			mPageList.checkAll(false);
			mCollectionList.clearCheck();
			mSelectAll.setText(R.string.select_all);
			mAddLayout.setVisibility(View.GONE);
			mBatchLayout.setVisibility(View.VISIBLE);
		}
		mAdapter.setMultiSelect(!state ? true : false);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * If every page is checked, all are cleared; otherwise all are checked, so a partly checked
	 * list becomes fully checked.
	 */
	public void selectAllOnClick(View view) {
		if (mPageList.isAllChecked()) {
			mPageList.checkAll(false);
			mSelectAll.setText(R.string.select_all);
		} else {
			mPageList.checkAll(true);
			mSelectAll.setText(R.string.unselect_all);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void copyOnClick(View view) {
		mPopupCollection.show(view);
	}
	
	/**
	 * Leaves multi-select without clearing checks, which batchOnClick clears on the next entry. It
	 * also closes the batch bar after a copy or move, and its notifyDataSetChanged shows any pages
	 * removed by a move.
	 */
	public void backOnClick(View view) {
		mAddLayout.setVisibility(View.VISIBLE);
		mBatchLayout.setVisibility(View.GONE);
		mAdapter.setMultiSelect(false);
		mAdapter.notifyDataSetChanged();
	}
	
	public void popupCreateCollectionOnClick(View view) {
		EditCollectionActivity.showActivity(this, 0);
	}
	
	/**
	 * Each checked page is linked to each checked collection, and a copy of the page with owner 1
	 * is stored, so the listed PageInfo keeps its own owner. For example, 2 checked pages and 3
	 * checked collections give 6 links.
	 */
	public void popupCollectionListOkOnClick(View view) {
		boolean added = false;
		for (PageInfo page : mPageList) {
			if (page.getChecked()) {
				for (CollectionInfo collection : mCollectionList) {
					if (collection.getChecked()) {
						added = true;
						DBBase.getInstance().insertCollectionPage(collection.getLocalId(), page.getLocalId(), 1);
						PageInfo pageTmp = new PageInfo();
						pageTmp.update(page);
						pageTmp.setOwner(1);
						DBBase.getInstance().insertPageFrom(pageTmp, collection.getLocalId(), 1, false);
					}
				}
			}
		}
		
		// A move takes the pages out of this collection once they are in the chosen ones.
		if (added && (0 != mCollectionLocalId) && !mCollectionList.isCheckByLocalId(mCollectionLocalId)) {
			Iterator<PageInfo> iter = mPageList.iterator();
			while (iter.hasNext()) {
				PageInfo page = iter.next();
				if (page.getChecked()) {
					DBBase.getInstance().insertCollectionPage(mCollectionLocalId, page.getLocalId(), 2);
					DBBase.getInstance().deletePageFromByPageId(mCollectionLocalId, page.getLocalId());
					// The iterator removal drops moved pages from mPageList, and backOnClick below
					// redraws the list.
					iter.remove();
				}
			}
		}
		sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
		
		mPopupCollection.dismiss();
		backOnClick(view);
	}
	
	public void addPageOnClick(View view) {
		EditPageActivity.showActivity(this, 0, mCollectionLocalId);
	}
	
	/**
	 * deleteOnClick
	 * 
	 * @param view
	 */
	public void deleteOnClick(View view) {
		// The tag on the clicked row view is read as a PageInfo; without a tag nothing happens.
		final PageInfo page = (PageInfo)view.getTag();
		if (null != page) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setMessage(R.string.delete_hint);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// As with the long-click delete, mPageList changes only when the edit
					// broadcast with operation 1 reaches this activity's receiver.
					page.setUpdateView(true);
					page.setOperation((byte) 1);
					ApplicationBase.sendEditPageBroadcast(page);
					if (0 == mCollectionLocalId) {
						DBBase.getInstance().deletePageByLocalId(page.getLocalId());
					} else {
						DBBase.getInstance().insertCollectionPage(mCollectionLocalId, page.getLocalId(), 2);
						DBBase.getInstance().deletePageFromByPageId(mCollectionLocalId, page.getLocalId());
						page.removeFromCollection(mCollectionLocalId);
					}
					ToastBase.show(R.string.deleted);
					sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			builder.show();
		}
	}
	
	/**
	 * uploadOnClick
	 * 
	 * @param view
	 */
	public void uploadOnClick(View view) {
		// Holds the page's local id, which is the key passed to UpdateTask below.
		int serverId = 0;
		PageInfo page = (PageInfo)view.getTag();
		DebugBase.Log(TAG, "uploadOnClick page[" + page + "]");
		
		if (null != page) {
			DebugBase.Log(TAG, "uploadOnClick getChangeState[" + page.getChangeState() + "] getUpdateState[" + page.getUpdateState() + "]");
			// Only pages with a pending change can be paused or resumed.
			if (0 != page.getChangeState()) {
				serverId = page.getLocalId();
				// States 0 and 1 become 3 and the page is paused. States 2 and 3 become 0, the
				// page is restarted and the service is sent a data update. Any other state is left
				// as it is, but the list is still redrawn.
				switch (page.getUpdateState()) {
				case 0:
					page.setUpdateState(3);
					UpdateTask.pausePage(serverId);
					break;
					
				case 1:
					page.setUpdateState(3);
					UpdateTask.pausePage(serverId);
					break;
					
				case 2:
				case 3:
					page.setUpdateState(0);
					UpdateTask.pauseStart(serverId);
					sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
					break;
					
				default:
					break;
				}
				
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * refreshSelectAllButton
	 */
	public void refreshSelectAllButton() {
		// Called after single toggles and page-list refreshes, so the label matches the actual
		// check state.
		if (mPageList.isAllChecked()) {
			mSelectAll.setText(R.string.unselect_all);
		} else {
			mSelectAll.setText(R.string.select_all);
		}
	}
	
	/**
	 * finishWithResult
	 * 
	 * @param pageLocalId
	 */
	private void finishWithResult(int pageLocalId) {
		// Returns the chosen page's local id to the caller with RESULT_OK and closes the activity.
		Intent it = new Intent();
		DebugBase.Log(TAG, "finishWithResult pageLocalId[" + pageLocalId + "]");
		it.putExtra("PageLocalId", pageLocalId);
		setResult(Activity.RESULT_OK, it);
		finish();
	}
	
	/**
	 * loginStateChange
	 */
	private void loginStateChange() {
		// Pulling in both directions needs a login; when offline the list cannot be pulled.
		if (ApplicationBase.isLogin()) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	/**
	 * refreshButton
	 */
	private void refreshButton() {
		if (mIsFavorite) {
			mFavorite.setBackgroundResource(R.drawable.button_title_bar_favorite);
		} else {
			mFavorite.setBackgroundResource(R.drawable.button_title_bar_unfavorite);
		}
		// Sort 2 shows the modify icon, and any other sort shows the event icon.
		if (2 == mAdapter.getSortType()) {
			mSort.setBackgroundResource(R.drawable.button_title_bar_sort_modify);
		} else {
			mSort.setBackgroundResource(R.drawable.button_title_bar_sort_event);
		}
	}

	/**
	 * Handles replies to this activity's server requests. Only MESSAGE_ID_NET_SEND_RSP is acted
	 * on, and it is split by the request's action id.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		
		/**
		 * handleMessage
		 * 
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MessageBase sendRsp = null;
			PSUACBase rsp = null;
			switch (msg.what) {
			case MESSAGE_ID_NET_SEND_RSP:
				sendRsp = (MessageBase)msg.obj;
				rsp = (PSUACBase)sendRsp.getReq();
				switch (rsp.getAId()) {
				case PS_AID_GET_PAGE_LIST_REQ:
					// A good page list is not applied here. It is re-broadcast, and
					// mBroadcastListener then merges it into mPageList.
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						GetPageListRsp psRsp = (GetPageListRsp)sendRsp.getRsp();
						if (0 == psRsp.getErrorId()) {
							ApplicationBase.sendGetPageListRspBroadcast(psRsp);
						} else {
							ActivityBase.showErrorInfo(psRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.get_page_fail);
					}
					
					// Runs on success and on both kinds of failure, so the pull spinner always
					// stops.
					mListView.onRefreshComplete();
					break;
					
				case PS_AID_GET_COLLECTION_LIST_REQ:
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						GetCollectionListReq req = (GetCollectionListReq)sendRsp.getReq();
						GetCollectionListRsp psRsp = (GetCollectionListRsp)sendRsp.getRsp();
						if (0 == psRsp.getErrorId()) {
							CollectionInfo[] collections = psRsp.getNList();
							// A pull-down reply or a final chunk first drops the entries with
							// owner 2, so the server results replace them.
							if ((1 == req.getDirection()) || (0 == psRsp.getIsContinue())) {
								mCollectionList.removeByOwner(2);
							}
							// Walked from last to first. Operation 1 removes that server id, and
							// any other entry is added; the list is then re-sorted with sort 3.
							for (int i = collections.length - 1; i >= 0; --i) {
								CollectionInfo collection = collections[i];
								if (1 == collection.getOperation()) {
									mCollectionList.removeByServerId(collection.getServerId());
								} else {
									mCollectionList.add(collection);
								}
							}
							mCollectionList.sort(3, false);
							mPopupCollection.notifyDataSetChanged();
						} else {
							ActivityBase.showErrorInfo(psRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.get_collection_fail);
					}
					
					mPopupCollection.onRefreshComplete();
					break;
					
				case PS_AID_FAVORITE_REQ:
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						FavoriteReq req = (FavoriteReq)sendRsp.getReq();
						FavoriteRsp psRsp = (FavoriteRsp)sendRsp.getRsp();
						if (0 == psRsp.getErrorId()) {
							ArrayList<UpdateInfo> ids = req.getIds();
							if (null != ids) {
								for (UpdateInfo info : ids) {
									// The request carried the old state: 0 means the collection
									// was not a favorite and now is, and 1 means the reverse.
									// Example: with mIsFavorite false, 0 is sent, and a good reply
									// sets it true.
									if (0 == info.mState) {
										mIsFavorite = true;
										ToastBase.show(R.string.favorited);
									} else if (1 == info.mState) {
										mIsFavorite = false;
										ToastBase.show(R.string.unfavorite);
									}
								}
							}
						} else {
							ActivityBase.showErrorInfo(psRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.favorite_fail);
					}
					// Runs after every favorite reply, so the icon always matches mIsFavorite,
					// even on failure.
					refreshButton();
					break;
					
				default:
					break;
				}
				break;
				
			default:
				break;
			}
		}
		
	};
	
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		/**
		 * onReceive
		 * 
		 * @param context
		 * @param intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BroadcastGetPageListRsp")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_GET_PAGE_LIST_RSP");
				GetPageListRsp rsp = (GetPageListRsp)intent.getExtras().getParcelable("GetPageListRsp");
				// Merges the server pages into mPageList using the current sort and picker target,
				// then redraws. In multi-select the select-all label is rechecked against the new
				// list.
				refreshPageList(rsp, mPageList, mCollectionLocalId, mPageOwner, mMultiSelectForCollectionLocalId, mAdapter.getSortType());
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getMultiSelect()) {
					refreshSelectAllButton();
				}
			} else if (intent.getAction().equals("BroadcastEditPage")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_PAGE");
				PageInfo page = (PageInfo)intent.getExtras().getParcelable("PageInfo");
				// Operation 1 marks a delete and removes the page by local id. Any other edit adds
				// the page and re-sorts with the adapter's sort.
				if (1 == page.getOperation()) {
					mPageList.removeByLocalId(page.getLocalId());
				} else {
					mPageList.add(page);
					mPageList.sort(mAdapter.getSortType(), false);
				}
			
				mAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("BroadcastLogin")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
				loginStateChange();
			} else if (intent.getAction().equals("BroadcastLogout")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
				loginStateChange();
			} else if (intent.getAction().equals("BroadcastUpdate")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_UPDATE");
				UploadInfo updateInfo = (UploadInfo)intent.getExtras().getParcelable("UpdateInfo");
				ObjectParcelable object = updateInfo.getObject();
				if (object instanceof PageInfo) {
					PageInfo page = (PageInfo)object;
					// Copies the change and update state onto the listed page with the same local
					// id. These are the states that uploadOnClick reads.
					for (PageInfo pageTmp : mPageList) {
						if (pageTmp.getLocalId() == page.getLocalId()) {
							DebugBase.Log(TAG, "mBroadcastListener BROADCAST_UPDATE getLocalId[" + pageTmp.getLocalId() + "] getChangeState[" + page.getChangeState() + "] getUpdateState[" + page.getUpdateState() + "]");
							pageTmp.setChangeState(page.getChangeState());
							pageTmp.setUpdateState(page.getUpdateState());
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (intent.getAction().equals("BroadcastEditCollecion")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_COLLECTION");
				CollectionInfo collection = (CollectionInfo)intent.getExtras().getParcelable("CollectionInfo");
				// A new collection has user id 0 until it is synced.
				if ((null != collection) && (ApplicationBase.isOwner(collection.getUserId()) || 0 == collection.getUserId())) {
					mCollectionList.add(collection);
					mCollectionList.sort(3, false);
					// the popup only exists when viewing the own list outside multi-select mode
					if (null != mPopupCollection) {
						mPopupCollection.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
}
