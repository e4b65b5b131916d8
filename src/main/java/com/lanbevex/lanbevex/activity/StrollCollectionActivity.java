/*
 * Lists the collections of a single stroll, whose server id arrives in the StrollServerId extra.
 * The list is filled first from the database and then from GetStrollSubListReq replies. A
 * pull-down sends direction 1 with default cursor values. A pull-up sends direction 2 and, as its
 * cursor, the last loaded item's server id, version and index. Replies either reload the list or
 * extend it, and the list is re-sorted after each merge. Tapping a row maps the collection's
 * server id to a local id before opening its pages.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.CollectionAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.BaseInfo;
import com.lanbevex.lanbevex.ps.GetStrollSubListReq;
import com.lanbevex.lanbevex.ps.GetStrollSubListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.StrollCollectionList;
import com.lanbevex.lanbevex.util.ToastBase;

import java.util.ArrayList;

public class StrollCollectionActivity extends ActivityBase {
	private static final String TAG = "StrollCollectionActivity";	
	/**
	 * Set from the intent in onCreate; both the database lookups and every request are keyed by
	 * it.
	 */
	private int mStrollServerId = 0;
	private TextViewBase mTitle = null;
	private PullToRefreshListView mListView = null;	
	private StrollCollectionList mList = new StrollCollectionList();
	private CollectionAdapter mAdapter = null;
	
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
                    	// The request is read back from the reply so the handler knows which
                    	// direction it asked for.
                    	GetStrollSubListReq getStrollSubListReq = (GetStrollSubListReq)sendRsp.getReq();
                    	GetStrollSubListRsp getStrollSubListRsp = (GetStrollSubListRsp)sendRsp.getRsp();
                        if (0 == getStrollSubListRsp.getErrorId()) {
                        	// direction 1 is a pull down, which reloads the list
                        	if ((1 == getStrollSubListReq.getDirection()) || (0 == getStrollSubListRsp.getIsContinue())) {
                        		mList.clear();
                        	}        	                        	                        	
                            ArrayList<BaseInfo> list = getStrollSubListRsp.getList();
                            for (BaseInfo temp : list) {
                            	// Items arrive as BaseInfo and are cast to StrollCollectionInfo;
                            	// this relies on the reply to a type-1 request holding only
                            	// collection entries.
                            	StrollCollectionInfo info = (StrollCollectionInfo)temp;
                            	mList.add(info);	
                            }
                            // Re-sorting after every merge places appended items among the
                            // existing ones; the arguments are passed to StrollCollectionList.sort
                            // as they stand.
                            mList.sort(6, false);
                            mAdapter.notifyDataSetChanged();                            
                        } else {
                            showErrorInfo(getStrollSubListRsp.getErrorId());
                        }                        
                    } else {
                        ToastBase.show(R.string.get_collection_fail);
                    }
                    // Stops the refresh indicator whether the reply succeeded, carried an error id
                    // or failed in transport.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);
		if (setContentViewCatchException(R.layout.stroll_collection)) {
            Intent intent = getIntent();  
            // Start this screen through getActivityIntent or showActivity so the extra exists; if
            // only this key is missing, getInt returns 0.
            mStrollServerId = intent.getExtras().getInt("StrollServerId");
            mTitle = (TextViewBase)findViewById(R.id.stroll_collection_title);
            mListView = (PullToRefreshListView)findViewById(R.id.stroll_collection_list);
            mTitle.setEmojiText(DBBase.getInstance().getStrollName(mStrollServerId));
            // The cached collections are loaded before the adapter is built on mList, so they
            // appear before any server reply.
            getStrollCollectionListFromDB(mList, mStrollServerId);
	        mAdapter = new CollectionAdapter(this, mList, false, false, false, false);
	        mListView.getRefreshableView().setAdapter(mAdapter);
	        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position 0 is the list header
					if ((0 < position) && (position <= mAdapter.getCount())) {
						StrollCollectionInfo collection = (StrollCollectionInfo)mList.get(position - 1);
						int collectionServerId = collection.getCollectionServerId();
						// Clicks are routed by local id; a value of 0 or less means the collection
						// is not stored locally, so the tap only logs.
						int collectionLocalId = DBBase.getInstance().getCollectionLocalId(collectionServerId);
						DebugBase.Log(TAG, "onItemClick collectionServerId[" + collectionServerId + "] collectionLocalId[" + collectionLocalId + "]");
						if (0 < collectionLocalId) {
							PageListActivity.showActivity(StrollCollectionActivity.this, collectionLocalId, 4, collection.getUserId(), true);
						}
					}
				}
	        	
	        });
	        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					GetStrollSubListReq getStrollSubListReq;
					// These defaults act as an empty cursor, so a pull-down always asks from the
					// start rather than after any loaded item.
					int subId = 0;
					String version = "1753-1-1 00:00:00";
					int index = -1;
					// The second argument is 1 here and 0 on the page screen, matching the stroll
					// types that StrollActivity routes by.
					getStrollSubListReq = new GetStrollSubListReq(mStrollServerId, 1, subId, 24, version, 1, index);
					sendMsgToServer(new MessageBase(getStrollSubListReq, mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {					
					GetStrollSubListReq getStrollSubListReq;
					int subId = 0;
					String version = "1753-1-1 00:00:00";
					int index = -1;
					// With an empty list, the pull-up sends the same default cursor as a
					// pull-down, but with direction 2.
					if (0 < mList.size()) {
						StrollCollectionInfo info = (StrollCollectionInfo)mList.get(mList.size() - 1);
						subId = info.getStrollCollectionServerId();
						version = info.getStrollCollectionVersion();
						index = info.getStrollIndex();
					}					
					// The other arguments are identical to the pull-down request; only the
					// direction and the cursor taken from the last item differ.
					getStrollSubListReq = new GetStrollSubListReq(mStrollServerId, 1, subId, 24, version, 2, index);
					sendMsgToServer(new MessageBase(getStrollSubListReq, mActivityMessenger));
				}
	        	
	        });
	        mListView.setScrollingWhileRefreshingEnabled(true);
	        // Posting defers setRefreshing until the list view is attached, instead of running it
	        // inside onCreate.
	        mListView.post(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing(false);	
				}
	        	
	        });
		}
	}	
	
	/**
	 * The id is carried as the StrollServerId extra, which is the only key onCreate reads.
	 */
	public static Intent getActivityIntent(Context from, int strollServerId) {
		Intent it = new Intent(from, StrollCollectionActivity.class);
		DebugBase.Log(TAG, "getActivityIntent strollServerId[" + strollServerId + "]");
		it.putExtra("StrollServerId", strollServerId);
		return it;
	}
	
	public static void showActivity(Context from, int strollServerId) {
		Intent it = StrollCollectionActivity.getActivityIntent(from, strollServerId);
		from.startActivity(it);	
	}

	public void medalOnClick(View view) {
		
	}
	
}
