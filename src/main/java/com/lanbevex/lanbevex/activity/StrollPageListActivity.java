/*
 * Shows the pages of a single stroll in a pull-to-refresh ViewPager, with a current-over-total
 * counter beneath it. Server replies are not applied in the handler. A successful
 * GetStrollSubListRsp is sent out again through an ApplicationBase broadcast. mBroadcastListener
 * receives it, merges it into mList, notifies the adapter and updates the counter. The receiver is
 * registered in onCreate and unregistered in onDestroy. Pull requests follow the same
 * direction-and-cursor scheme as the collection screen, with type 0. Tapping a page opens the
 * viewer through the view's tag.
 */
package com.lanbevex.lanbevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.StrollPageListAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.GetStrollSubListReq;
import com.lanbevex.lanbevex.ps.GetStrollSubListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.StrollPageList;
import com.lanbevex.lanbevex.util.ToastBase;

public class StrollPageListActivity extends ActivityBase {
	private static final String TAG = "StrollPageListActivity";
	private int mStrollServerId = 0;
	private TextViewBase mTitle = null;
	private PullToRefreshViewPager mListView = null;
	private TextViewBase mPageCount = null;
	private StrollPageList mList = new StrollPageList();
	private StrollPageListAdapter mAdapter = null;
	/**
	 * This is the total number of items in the stroll, taken from the database and raised whenever
	 * more items are loaded than it records; refreshPageCount derives the page total from it.
	 */
	private int mItemCount = 0;
	
    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg); 
            switch (msg.what) {                
            case MESSAGE_ID_NET_SEND_RSP: // send response
                MessageBase sendRsp = (MessageBase)msg.obj;
                PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
                switch (sendUac.getAId()) {   
                case PS_AID_GET_STROLL_SUB_LIST_REQ: // get stroll sub list
                    if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                    	GetStrollSubListRsp getStrollSubListRsp = (GetStrollSubListRsp)sendRsp.getRsp();
                        if (0 == getStrollSubListRsp.getErrorId()) {
                        	// mList is not changed here; the reply only takes effect when the
                        	// broadcast reaches mBroadcastListener.
                        	ApplicationBase.sendGetStrollPageListRspBroadcast(getStrollSubListRsp);
                        } else {
                            showErrorInfo(getStrollSubListRsp.getErrorId());
                        }                        
                    } else {
                        ToastBase.show(R.string.get_page_fail);
                    }
                    // Stops the refresh indicator on every outcome, even though the list itself
                    // updates later through the broadcast.
                    mListView.onRefreshComplete();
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
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The action must equal the one added to the filter in onCreate; intents with any
    		// other action are ignored.
    		if (intent.getAction().equals("BroadcastGetStrollPageListRsp")) {
    			DebugBase.Log(TAG, "mBroadcastListener BROADCAST_GET_STROLL_PAGE_LIST_RSP");
				Bundle bundle = intent.getExtras();
				GetStrollSubListRsp getStrollPageListRsp = (GetStrollSubListRsp)bundle.getParcelable("GetStrollSubListRsp");
				// The list is updated from the reply for this screen's stroll id before the
				// adapter is notified, so the pager redraws the merged data.
				refreshStrollPageList(getStrollPageListRsp, mList, mStrollServerId);
				mAdapter.notifyDataSetChanged();
				// The list may have grown past mItemCount, so the counter's total is recomputed
				// here.
				refreshPageCount();
    		}    		
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);
        // Registration happens before the layout check, so the unregister in onDestroy always has
        // a matching register, even when the layout fails.
        IntentFilter f = new IntentFilter();
        f.addAction("BroadcastGetStrollPageListRsp");
        this.registerReceiver(mBroadcastListener, f);
		if (setContentViewCatchException(R.layout.stroll_page_list)) {
            Intent intent = getIntent();  
            mStrollServerId = intent.getExtras().getInt("StrollServerId");
            mTitle = (TextViewBase)findViewById(R.id.stroll_page_list_title);
            mListView = (PullToRefreshViewPager)findViewById(R.id.stroll_page_list_list);
            mPageCount = (TextViewBase)findViewById(R.id.stroll_page_list_page_count);
            mTitle.setEmojiText(DBBase.getInstance().getStrollName(mStrollServerId));
            // This stored count lets the counter show the full page total before all items have
            // been loaded.
            mItemCount = DBBase.getInstance().getStrollItemCount(mStrollServerId);
            getStrollPageListFromDB(mList, mStrollServerId);
	        mAdapter = new StrollPageListAdapter(this, mList);
	        mListView.getRefreshableView().setAdapter(mAdapter);
	        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
					GetStrollSubListReq getStrollSubListReq;
					int subId = 0;
					String version = "1753-1-1 00:00:00";
					int index = -1;
					// The second argument 0 selects page entries, and direction 1 with the default
					// cursor asks from the start.
					getStrollSubListReq = new GetStrollSubListReq(mStrollServerId, 0, subId, 24, version, 1, index);
					sendMsgToServer(new MessageBase(getStrollSubListReq, mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {					
					GetStrollSubListReq getStrollSubListReq;
					int subId = 0;
					String version = "1753-1-1 00:00:00";
					int index = -1;
					// If nothing is loaded yet, the pull-up falls back to the default cursor, but
					// with direction 2.
					if (0 < mList.size()) {
						StrollPageInfo page = (StrollPageInfo)mList.get(mList.size() - 1);
						subId = page.getStrollPageServerId();
						version = page.getStrollPageVersion();
						index = page.getStrollIndex();
					}					
					getStrollSubListReq = new GetStrollSubListReq(mStrollServerId, 0, subId, 24, version, 2, index);
					sendMsgToServer(new MessageBase(getStrollSubListReq, mActivityMessenger));
				}
	        	
	        });
	        mListView.setScrollingWhileRefreshingEnabled(true);
	        // Posting defers setRefreshing until the pager is attached, instead of running it
	        // inside onCreate.
	        mListView.post(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing(false);	
				}
	        	
	        });
	        mListView.getRefreshableView().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageSelected(int arg0) {
					// Each page change updates the current page shown in the counter.
					refreshPageCount();
				}
	        	
	        });
	        // Draws the counter once from the cached list, before any server reply arrives.
	        refreshPageCount();
		}
	}
	
	@Override
	protected void onDestroy() {
        // Unregistering before super.onDestroy pairs it with the registration in onCreate, so the
        // receiver never outlives the activity.
        unregisterReceiver(mBroadcastListener);		
		super.onDestroy();
	}
	
	public static Intent getActivityIntent(Context from, int strollServerId) {
		Intent it = new Intent(from, StrollPageListActivity.class);
		DebugBase.Log(TAG, "getActivityIntent strollServerId[" + strollServerId + "]");
		it.putExtra("StrollServerId", strollServerId);
		return it;
	}
	
	public static void showActivity(Context from, int strollServerId) {
		Intent it = StrollPageListActivity.getActivityIntent(from, strollServerId);
		from.startActivity(it);	
	}

	public void TitleButtonFavoriteOnClick(View view) {

	}
	
	/**
	 * It reads the StrollPageInfo stored in the view's tag; a view without a tag is ignored.
	 */
	public void itemOnClick(View view) {
		Object temp = view.getTag();
		if (null != temp) {
			StrollPageInfo page = (StrollPageInfo)temp;
			if (null != page) {
				int strollPageServerId = page.getStrollPageServerId();
				DebugBase.Log(TAG, "onItemClick strollPageServerId[" + strollPageServerId + "]");
				// The viewer receives both the stroll id and the page id.
				StrollPageViewerActivity.showActivity(this, mStrollServerId, strollPageServerId);
			}
		}
	}
	
	public void refreshPageCount() {
		// The total is the larger of the stored count and the number of loaded items, so it never
		// falls below what is actually shown.
		if (mList.size() > mItemCount) {
			mItemCount = mList.size();
		}
		// six items are shown on each pager page
		int count = (mItemCount + 6 - 1) / 6;
		int index = 0;
		// With an empty list the counter reads 0/count; otherwise the pager's zero-based current
		// item is shown one-based, so the first page reads 1.
		if (0 < mList.size()) { 
			index = mListView.getRefreshableView().getCurrentItem() + 1;
		}
	    mPageCount.setText(index + "/" + count);
	}
}
