/*
 * Lists local page and collection drafts and follows their upload progress. onCreate fills mList
 * from the database and binds it to mAdapter, and tapping a page draft opens it in
 * PageViewerActivity. Progress arrives as a BroadcastUpdate broadcast carrying an UploadInfo; the
 * receiver finds the draft with the same type and local id, then removes it when its update state
 * is 0, or otherwise stores the new state and progress. The title restart button clears update
 * states in the database and then messages the service to update again.
 */
package com.lanbevex.lanbevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.DraftAdapter;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.UploadInfo;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.DraftList;
import com.lanbevex.lanbevex.util.ObjectParcelable;

public class DraftActivity extends ActivityBase {
	private static final String TAG = "DraftActivity";

    private ListView mListView = null;
    /**
     * Shared with mAdapter; the receiver edits it in place and then calls notifyDataSetChanged.
     */
    private DraftList mList = null;
    private DraftAdapter mAdapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);
        
        /* 注册广播接收 */
        IntentFilter f = new IntentFilter();
        f.addAction("BroadcastUpdate");
        // Registered before the layout is set, so the unconditional unregister in onDestroy always
        // has a matching register.
        registerReceiver(mBroadcastListener, f);
        
        if(setContentViewCatchException(R.layout.draft)) {
        	/* 查找控件 */
        	mListView = (ListView)findViewById(R.id.draft_list);
        	
        	/* 从本地数据库查询数据 */
            mList = new DraftList();
            getDraftListFromDB(mList);
            
            /* 产生适配器 */
            mAdapter = new DraftAdapter(this, mList);
            mListView.setAdapter(mAdapter);
            
            /* 为该ListView注册一个点击事件监听器 */
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DebugBase.Log(TAG, "onItemClick position[" + position + "]");
					// The list has no header row, so positions map one to one onto the draft list.
					// Only a page draft opens; a collection draft has no viewer.
					if((position >= 0) && (position < mList.size()) && (mList.get(position) instanceof PageInfo)) {
						/* 获取选中的草稿 */
						PageInfo page = (PageInfo)mList.get(position);
						// Only a positive local id is opened; any other value makes the tap do
						// nothing.
						if((page != null) && (page.getLocalId() > 0)) {
							/* 显示草稿 */
						    	PageViewerActivity.showActivity(DraftActivity.this, page.getLocalId(), page.getUserId(), 1);
						}
					}
				}
			});
        }
    }
    
    /**
	 * Activity销毁的调用函数，一般的资源在这里释放
	 */
	@Override
	protected void onDestroy() {
    	/* 取消广播接收 */
    	unregisterReceiver(mBroadcastListener);
        
        super.onDestroy();
	}
    
    /** 
     * 跳转到此Activity的方法
     */
	public static void showActivity(Context from) {
		Intent intent = new Intent(from, DraftActivity.class);
		from.startActivity(intent);
	}
	
	/**
	 * 布局中的android:onClick="TitleButtonRestartOnClick"属性会调用该函数
	 * 由onClick的回调函数来决定参数的类型，注意：不能更改函数参数
	 * 
	 * @param view 产生这个事件的控件
	 */
	public void TitleButtonRestartOnClick(View view) {
		/* 清除更新记录状态 */
		DBBase.getInstance().resetUpdateState();
		// The database reset runs before the service is messaged, and no payload is sent with the
		// message.
		sendMsgToService(MESSAGE_ID_DATA_UPDATE, null);
	}
	
	/** 自己的Handler */
	private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Handles no messages of its own; every message goes only to the base handler.
            switch(msg.what) {
                default:
                	break;
            }
        }
    };
    
    /** 
     * 广播接收Receiver
     */
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BroadcastUpdate")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_UPDATE");
				/* 获取更新信息 */
				UploadInfo updateInfo = intent.getExtras().getParcelable("UpdateInfo");
				
				// Matching uses both the type and the local id, so a page and a collection with
				// equal local ids are kept apart.
				ObjectParcelable object = updateInfo.getObject();
				if(object instanceof CollectionInfo) {
					CollectionInfo collection = (CollectionInfo)object;
					for(Object temp : mList) {
						if(temp instanceof CollectionInfo) {
							CollectionInfo collectionTemp = (CollectionInfo)temp;
							if(collectionTemp.getLocalId() == collection.getLocalId()) {
								// Example: a state of 0 for collection local id 5 removes that
								// draft; any other state is copied onto the listed object, and the
								// progress is given to the adapter.
								if(collection.getUpdateState() == 0) {
									/* 删除此对象 */
									mList.remove(collectionTemp);
								}
								else {
									collectionTemp.setUpdateState(collection.getUpdateState());
									mAdapter.setProgress(collectionTemp, updateInfo.getProgress());
								}
								
								/* 更新到界面 */
					    		mAdapter.notifyDataSetChanged();
								
								// Stops at the first match, so the loop never steps on after mList
								// has been changed by the removal.
								break;
							}
						}
					}
				}
				else if(object instanceof PageInfo) {
					PageInfo page = (PageInfo)object;
					for(Object temp : mList) {
						if(temp instanceof PageInfo) {
							PageInfo pageTemp = (PageInfo)temp;
							if(pageTemp.getLocalId() == page.getLocalId()) {
								// Uses the same rule as for collections: state 0 removes the page
								// draft, and any other state is copied over along with the
								// progress.
								if(page.getUpdateState() == 0) {
									/* 删除此对象 */
									mList.remove(pageTemp);
								}
								else {
									pageTemp.setUpdateState(page.getUpdateState());
									mAdapter.setProgress(pageTemp, updateInfo.getProgress());
								}
								
								/* 更新到界面 */
					    		mAdapter.notifyDataSetChanged();
								
								break;
							}
						}
					}
				}
			}
		}
	};
}
