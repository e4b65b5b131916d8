/*
 * Shows a grid of strolls, first filled from the local database and then replaced by the server's
 * list on each pull refresh. Both pull directions send the same GetStrollListReq. The reply comes
 * back through mHandler, which refills mList in place; mAdapter was built on that same list
 * object, so a notify redraws the new data. Tapping an item opens either the collection screen or
 * the page screen, chosen by the stroll type.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.StrollAdapter;
import com.lanbevex.lanbevex.ps.GetStrollListReq;
import com.lanbevex.lanbevex.ps.GetStrollListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshGridView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.StrollList;
import com.lanbevex.lanbevex.util.ToastBase;

import java.util.ArrayList;

public class StrollActivity extends ActivityBase {
	private static final String TAG = "StrollActivity";
	private PullToRefreshGridView mGridView = null;
	private StrollList mList = new StrollList();
	private StrollAdapter mAdapter = null;

    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The base handler sees every message first; this switch only adds the stroll-list
            // reply on top of it.
            super.handleMessage(msg); 
            switch (msg.what) {                
            case MESSAGE_ID_NET_SEND_RSP: // send response
                MessageBase sendRsp = (MessageBase)msg.obj;
                // The original request travels back inside the reply, and its action id tells
                // which request this result belongs to.
                PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
                switch (sendUac.getAId()) {   
                case PS_AID_GET_STROLL_LIST_REQ: // get stroll list
                    // There are two levels of failure: a transport result other than ERROR_NONE
                    // shows a toast, while a delivered reply with a nonzero error id goes to
                    // showErrorInfo.
                    if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                        GetStrollListRsp getStrollListRsp = (GetStrollListRsp)sendRsp.getRsp();
                        if (0 == getStrollListRsp.getErrorId()) {
                        	// The server list replaces the cached database rows entirely, so a
                        	// pull-up reloads the whole list rather than appending to it.
                        	mList.clear();                        	                        	
                            ArrayList<StrollInfo> list = getStrollListRsp.getList();
                            for (StrollInfo info : list) {
                            	mList.add(info);
                            }
                            mAdapter.notifyDataSetChanged();                            
                        } else {
                            showErrorInfo(getStrollListRsp.getErrorId());
                        }                        
                    } else {
                        ToastBase.show(R.string.get_fail);
                    }
                    // Reached on success and on both failure paths, so the refresh indicator
                    // always stops once this reply arrives.
                    mGridView.onRefreshComplete();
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
		// The handler is passed to the base class so that network replies are routed into
		// mHandler.
		super.onCreate(savedInstanceState, mHandler);
		// Views and listeners are wired only if the layout was set without an exception; otherwise
		// the screen stays empty.
		if (setContentViewCatchException(R.layout.stroll)) {
	        mGridView = (PullToRefreshGridView)findViewById(R.id.stroll_gridview);
	        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					sendMsgToServer(new MessageBase(new GetStrollListReq(), mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {					
					sendMsgToServer(new MessageBase(new GetStrollListReq(), mActivityMessenger));
				}
	        	
	        });
	        // Fills mList before the adapter is created, so the first draw shows the cached
	        // strolls while the server request is pending.
	        getStrollListFromDB(mList);
	        mAdapter = new StrollAdapter(this, mList);
	        mGridView.getRefreshableView().setAdapter(mAdapter);
	        mGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position is used directly as the adapter index; unlike the collection
					// list, no header offset is applied here.
					StrollInfo info = (StrollInfo)mAdapter.getItem(position);
					int strollServerId = info.getStrollServerId();
					int strollType = info.getStrollType();
					// Any stroll type other than 0 or 1 only produces this log line and opens
					// nothing.
					DebugBase.Log(TAG, "onItemClick strollServerId[" + strollServerId + "] strollType[" + strollType + "]");
					// type 1 is a collection stroll, type 0 a page stroll
					if (1 == strollType) {
						StrollCollectionActivity.showActivity(StrollActivity.this, strollServerId);
					} else if (0 == strollType) {
						StrollPageListActivity.showActivity(StrollActivity.this, strollServerId);
					}	
				}
	        	
	        });
	        mGridView.setScrollingWhileRefreshingEnabled(true);
	        // Posting defers setRefreshing until the view is attached and laid out, instead of
	        // running it in the middle of onCreate.
	        mGridView.post(new Runnable() {

				@Override
				public void run() {
					mGridView.setRefreshing(false);	
				}
	        	
	        });
		}
	}
	
	/**
	 * This intent carries no extras, because the screen loads all strolls rather than one of them.
	 */
	public static Intent getActivityIntent(Context from) {
		Intent it = new Intent(from, StrollActivity.class);
		return it;
	}
	
	public static void showActivity(Context from) {
		Intent it = StrollActivity.getActivityIntent(from);
		from.startActivity(it);
	}
	
	/**
	 * It is public and takes a View, which is the signature that a layout's android:onClick
	 * attribute requires.
	 */
	public void searchOnClick(View view) {
		StrollSearchActivity.showActivity(this);
	}
		
}
