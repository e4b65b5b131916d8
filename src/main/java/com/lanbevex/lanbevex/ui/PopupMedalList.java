/*
 * Shows a full-screen popup listing the letters of a LetterList through PopupMedalAdapter inside a
 * pull-to-refresh list. The adapter and this class share the same LetterList, so after it changes,
 * notifyDataSetChanged redraws the rows. Tapping a type 6 or 7 letter opens the page or collection
 * it carries, and tapping the outer layout dismisses the popup. Pulling either way sends a
 * GetMessageListReq that carries the activity's messenger. This class does not read the reply;
 * onRefreshComplete ends the refresh state.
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
import com.lanbevex.lanbevex.activity.PageListActivity;
import com.lanbevex.lanbevex.activity.PageViewerActivity;
import com.lanbevex.lanbevex.adapter.PopupMedalAdapter;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.GetMessageListReq;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.Util;

public class PopupMedalList extends PopupBase implements E.PS, E.DataBase {
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	private PullToRefreshListView mListView = null;
	private PopupMedalAdapter mAdapter = null;
	private LetterList mList = null;
	private int mUserId = 0;

	public PopupMedalList(ActivityBase activity, LetterList list, int userId) {
		super(activity);

		mActivity = activity;
		mList = list;
		mUserId = userId;

		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) mInflater.inflate(R.layout.popup_medal_list,
				null);
		setContentView(mRootView);

		RelativeLayoutBase layout = (RelativeLayoutBase) mRootView
				.findViewById(R.id.popup_medal_list_layout);
		// A click on the outer layout closes the popup.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.popup_medal_list_listview);
		mAdapter = new PopupMedalAdapter(mActivity, mList);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(
				new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the pull-to-refresh header
						if (position > 0 && position <= mAdapter.getCount()) {
							// Subtracting one skips the header row, so list position 1 reads mList
							// index 0; the bounds check keeps position within the adapter's count.
							Letter clickItem = (Letter) mList.get(position - 1);
							if (clickItem != null) {
								switch (clickItem.getType()) {
								case 6:
								case 7:
									// Content type 0 opens the page viewer and 1 the page list,
									// each only when the carried page or collection has a positive
									// local id; other letter types and content types do nothing.
									if (0 == clickItem.getContentType()) {
										PageInfo pi = clickItem
												.getContentPage();
										if (pi != null && pi.getLocalId() > 0) {
											PageViewerActivity.showActivity(
													mActivity,
													pi.getLocalId(),
													pi.getUserId(),
													16384);
										}
									} else if (1 == clickItem.getContentType()) {
										CollectionInfo ci = clickItem
												.getContentCollection();
										if (ci != null && ci.getLocalId() > 0) {
											PageListActivity
													.showActivity(
															mActivity,
															ci.getLocalId(),
															16384,
															ci.getUserId(), true);
										}
									}
									break;
								}
							}
						}
					}
				});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down asks from the start, with client id 0 and the fixed default
						// time string; the other request arguments match pull-up.
						int clientId = 0;
						String updateTime = "1753-1-1 00:00:00";
						ActivityBase
								.sendMsgToServer(new MessageBase(
										new GetMessageListReq(
												mUserId,
												7,
												-1,
												clientId,
												20,
												updateTime,
												1),
										mActivity.getActivityMessenger()));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						int clientId = 0;
						String updateTime = "1753-1-1 00:00:00";
						// Which type is looked up depends on whether mUserId is 0.
						int type = (0 == mUserId) ? 16384 : 8192;
						// Pull-up continues from the first letter of that type in mList, sending
						// its server id and version; with no such letter it falls back to the
						// pull-down values.
						Letter letter = mList.getFirstItem(type, false);
						if (letter != null) {
							clientId = letter.getServerId();
							updateTime = letter.getVersion();
						}
						ActivityBase
								.sendMsgToServer(new MessageBase(
										new GetMessageListReq(
												mUserId,
												7,
												-1,
												clientId,
												20,
												updateTime,
												1),
										mActivity.getActivityMessenger()));
					}
				});
	}

	/**
	 * Covers the whole screen from 0,0. Each call, including one that only updates an open window,
	 * then puts the list into its refreshing state without scrolling.
	 */
	public void show(View view) {
		preShow();
		int screenWidth = Util.getScreenWidth();
		int screenHeight = Util.getScreenHeight();
		int popX = 0;
		int popY = 0;
		int popW = screenWidth;
		int popH = screenHeight;
		if (mWindow.isShowing()) {
			mWindow.update(popX, popY, popW, popH);
		} else {
			mWindow.showAtLocation(view, Gravity.NO_GRAVITY, popX, popY);
			mWindow.update(popW, popH);
		}

		setRefreshing(false);
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public void onRefreshComplete() {
		mListView.onRefreshComplete();
	}

	public void setRefreshing(boolean doScroll) {
		mListView.setRefreshing(doScroll);
	}
}
