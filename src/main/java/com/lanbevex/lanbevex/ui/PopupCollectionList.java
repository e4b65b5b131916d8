/*
 * Shows a full-screen pull-to-refresh list of collections whose rows can be ticked, inflated from
 * a layout the caller chooses. The CollectionList is the caller's own object, so changes the
 * caller makes appear after notifyDataSetChanged. Pulls send a GetCollectionListReq to the
 * activity's messenger, and no reply is handled here. notifyDataSetChanged, onRefreshComplete and
 * setMode are public so whoever gets the reply can refresh the rows, stop the indicator and change
 * the pull directions.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.PopupCollectionAdapter;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

public class PopupCollectionList extends PopupBase implements E.DataBase, E.PS {
	private static final String TAG = "PopupCollectionList";
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	private PullToRefreshListView mListView = null;
	private PopupCollectionAdapter mAdapter = null;
	/**
	 * Replaced in the constructor by the caller's list; the adapter, the click handler and the
	 * pull-up scan all read that shared object.
	 */
	private CollectionList mList = new CollectionList();
	private int mUserId = 0;
	private int mRootViewId = 0;

	public PopupCollectionList(ActivityBase activity, CollectionList list, int userId, int rootViewId, boolean showCover) {
		super(activity);

		mActivity = activity;
		mList = list;
		mUserId = userId;
		mRootViewId = rootViewId;

		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The chosen layout must contain the list view and the popup_collection_layout view that
		// are looked up below.
		mRootView = (ViewGroup) mInflater.inflate(mRootViewId, null);
		setContentView(mRootView);
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.popup_collection_list_listview);

		mAdapter = new PopupCollectionAdapter(mActivity, mList, showCover);
		mListView.getRefreshableView().setAdapter(mAdapter);

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions run one ahead of list indices, so position 0 is ignored and position 1
				// toggles entry 0; only the clicked row's checkbox is updated, and the adapter is
				// not notified.
				if (position > 0 && position <= mAdapter.getCount()) {
					CollectionInfo info = (CollectionInfo) mList.get(position - 1);
					info.setChecked(!info.getChecked());
					CheckBoxBase check = (CheckBoxBase) view.findViewById(R.id.popup_collection_item_check);
					check.setChecked(info.getChecked());
				}
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh starts from synId 0 with the fixed version string and asks for up to
				// 50 entries.
				int synId = 0;
				String version = "1753-1-1 00:00:00";
				
				// last argument 1: refresh
				ActivityBase.sendMsgToServer(
						new MessageBase(new GetCollectionListReq(mUserId, version, synId, 50, 1),
								mActivity.getActivityMessenger()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				int synId = 0;
				String version = "1753-1-1 00:00:00";
				CollectionInfo temp = null;
				
				// continue from the last entry owned by the current user
				for (int i = mList.size() - 1; i >= 0; i--) {
					temp = (CollectionInfo)mList.get(i);
					// The scan stops at the last entry whose owner value has the 2 bit set and
					// uses its server id and version to continue from. If no entry has it, the
					// same start values as a refresh are sent, with mode 2.
					if ((temp.getOwner() & 2) == 2) {
						synId = temp.getServerId();
						version = temp.getVersion();
						break;
					}
				}
				
				// last argument 2: load more
				ActivityBase.sendMsgToServer(
						new MessageBase(new GetCollectionListReq(mUserId, version, synId, 50, 2),
								mActivity.getActivityMessenger()));
			}
		});
		
		// Any click on this layout dismisses the popup.
		RelativeLayoutBase layout = (RelativeLayoutBase) mRootView.findViewById(R.id.popup_collection_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show(View anchor) {
		preShow();

		int screenWidth = Util.getScreenWidth();
		int screenHeight = Util.getScreenHeight();

		// Covers the whole screen from the top-left corner; a popup already showing is only moved
		// and resized.
		int popupX = 0;
		int popupY = 0;
		int popupWidth = screenWidth;
		int popupHeight = screenHeight;

		if (mWindow.isShowing()) {
			mWindow.update(popupX, popupY, popupWidth, popupHeight);
		} else {
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
			mWindow.update(popupWidth, popupHeight);
		}
		
		DebugBase.Log(TAG, "show popX[" + popupX + "] popY[" + popupY + "] popW[" + popupWidth +
				"] popH[" + popupHeight + "] screenWidth[" + screenWidth + "] screenHeight[" + screenHeight + "]");
	}
	
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	public void onRefreshComplete() {
		mListView.onRefreshComplete();
	}
	
	public void setMode(PullToRefreshBase.Mode mode) {
		mListView.setMode(mode);
	}
}
