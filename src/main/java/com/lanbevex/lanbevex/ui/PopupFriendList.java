/*
 * Shows a popup with a pull-to-refresh list of users from a shared UserList, where tapping a row
 * toggles that user's checked flag and its checkbox. Pulling down or up sends a GetFriendListReq
 * through ActivityBase.sendMsgToServer with the activity's messenger. The reply is handled outside
 * this class. notifyDataSetChanged and onRefreshComplete let a caller redraw the rows and end the
 * refresh indicator. The same UserList instance backs both the adapter and the click handler.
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
import com.lanbevex.lanbevex.adapter.PopupFriendAdapter;
import com.lanbevex.lanbevex.ps.GetFriendListReq;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.UserList;
import com.lanbevex.lanbevex.util.Util;

public class PopupFriendList extends PopupBase implements E.DataBase, E.PS{
	
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	private PullToRefreshListView mListView = null;
	private PopupFriendAdapter mAdapter = null;
	/**
	 * Shared with the adapter and read directly by the click handler, so its indexes must line up
	 * with the adapter's rows.
	 */
	private UserList mList = null;

	public PopupFriendList(ActivityBase activity, UserList list) {
		super(activity);
		
		mActivity = activity;
		mList = list;
		mInflater = (LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup)mInflater.inflate(R.layout.popup_friend_list, null);
		setContentView(mRootView);
		
		mListView = (PullToRefreshListView)mRootView.findViewById(R.id.popup_friend_list_listview);
		mAdapter = new PopupFriendAdapter(mActivity, mList);
		mListView.getRefreshableView().setAdapter(mAdapter);
		
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions are one higher than mList indexes, so position 1 is item
						// 0. Position 0 is skipped, and the upper bound keeps position - 1 within
						// the adapter's count.
						if(position > 0 && position <= mAdapter.getCount())
						{
							UserInfo item = (UserInfo)mList.get(position - 1);
							// The model flag is flipped first, and the row's checkbox is then set
							// from it, keeping view and data in step.
							item.setChecked(!item.getChecked());
							
							CheckBoxBase checkbox = (CheckBoxBase)view.findViewById(
									R.id.popup_friend_item_check);
							checkbox.setChecked(item.getChecked());
						}
					}
				});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always sends user id 0, the fixed default version and a last argument
				// of 1, whatever the list holds.
				int userId = 0;
				String friendVersion = "1753-1-1 00:00:00";
				
				ActivityBase.sendMsgToServer(new MessageBase(
						new GetFriendListReq(userId, friendVersion,
								50,
								1),
						mActivity.getActivityMessenger()));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				int userId = 0;
				String friendVersion = "1753-1-1 00:00:00";
				
				// Pull-up starts from the item returned by getFirstItem(128, false). If there is
				// none, it falls back to the same id 0 and default version as pull-down, with a
				// last argument of 2.
				UserInfo userInfo = mList.getFirstItem(128, false);
				if(userInfo != null)
				{
					userId = userInfo.getUserId();
					friendVersion = userInfo.getFriendVersion();
				}

				ActivityBase.sendMsgToServer(new MessageBase(
						new GetFriendListReq(userId, friendVersion,
								50,
								2),
						mActivity.getActivityMessenger()));
			}
		});
	}
	
	/**
	 * Fills the screen except for a margin on each side. For example, a 1080x1920 screen with a
	 * 20px margin gives a 1040x1880 window at (20, 20).
	 */
	public void show(View v)
	{
		preShow();

        int screenWidth = Util.getScreenWidth();
        int screenHeight = Util.getScreenHeight();
        int margin = (int)Util.getResDimen(R.dimen.popup_friend_margin);
        int x = margin;
        int y = margin;
        int width = screenWidth - 2 * margin;
        int height = screenHeight - 2 * margin;
        
		// An already visible window is only moved and resized. Otherwise it is shown at the margin
		// offset and then sized, since showAtLocation takes no size.
		if (this.mWindow.isShowing()) {
			this.mWindow.update(x, y, width, height);
		} else {
			this.mWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
			this.mWindow.update(width, height);
		}
	}
	
	/**
	 * Call after changing mList so the adapter redraws the rows.
	 */
	public void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Ends the refresh indicator started by either pull direction.
	 */
	public void onRefreshComplete() 
	{
		mListView.onRefreshComplete();
	}
	
}
