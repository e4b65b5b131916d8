/*
 * Shows a popup with a text editor for adding a friend and, optionally, a pull-to-refresh grid of
 * strolls of which up to three can be ticked. The stroll list is first read from the local
 * database. When that list is empty, or when the user pulls in either direction, a
 * GetStrollListReq goes out with mMessenger, and mHandler refills the list from the reply. After
 * show, the caller reads the typed text, the user id and the checked strolls' server ids through
 * the getters.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.PopupStrollAdapter;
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
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class PopupAddFriend extends PopupBase implements E.PS, E.MessageIDBase {
	private static final String TAG = "PopupAddFriend";
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	private EditTextBase mEditor = null;

	/**
	 * Stored for the caller through setUserId and getUserId; no other code here reads it.
	 */
	private int mUserId = 0;
	private boolean mShowStroll = false;
	private PullToRefreshGridView mStrollGrid = null;
	/**
	 * Shared by the adapter and mHandler; replies refill this same object, so the adapter keeps
	 * showing it.
	 */
	private StrollList mList = new StrollList();
	private PopupStrollAdapter mStrollAdapter = null;

	public PopupAddFriend(ActivityBase activity, int editHintId, int saveStringId, int editMaxLength, boolean showStroll) {
		super(activity);

		mActivity = activity;
		mShowStroll = showStroll;

		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) mInflater.inflate(R.layout.popup_add_friend, null);
		setContentView(mRootView);

		mEditor = (EditTextBase) mRootView.findViewById(R.id.popup_add_friend_edit);
		ButtonBase okButton = (ButtonBase) mRootView.findViewById(R.id.popup_add_friend_ok);
		mStrollGrid = (PullToRefreshGridView) mRootView.findViewById(R.id.popup_add_friend_stroll_grid);

		// A zero argument keeps the layout's own hint or button text, and a zero max length falls
		// back to 15.
		if (0 != editHintId)
			mEditor.setHint(editHintId);
		if (0 != saveStringId)
			okButton.setText(saveStringId);
		if (0 != editMaxLength)
			mEditor.addTextChangedListener(new TextWatcherBase(mEditor, editMaxLength));
		else
			mEditor.addTextChangedListener(new TextWatcherBase(mEditor, 15));

		// Clearing the editor on dismiss makes each later show start with empty text.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				DebugBase.Log(TAG, "onDismiss");
				setEditString("");
			}
		});

		if (mShowStroll) {
			mStrollGrid.setVisibility(View.VISIBLE);

			ActivityBase.getStrollListFromDB(mList);
			mStrollAdapter = new PopupStrollAdapter(mActivity, mList);
			mStrollGrid.getRefreshableView().setAdapter(mStrollAdapter);

			if (0 == mList.size()) {
				// post runs the request later on the UI thread rather than inside the constructor.
				mStrollGrid.post(new Runnable() {
					@Override
					public void run() {
						ActivityBase.sendMsgToServer(new MessageBase(new GetStrollListReq(), mMessenger));
					}
				});
			}

			// Both pull directions send the same full request, and the reply replaces the list
			// rather than appending to it.
			mStrollGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					ActivityBase.sendMsgToServer(new MessageBase(new GetStrollListReq(), mMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					ActivityBase.sendMsgToServer(new MessageBase(new GetStrollListReq(), mMessenger));
				}
			});

			mStrollGrid.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping toggles the stroll, but checking is refused with a toast once three
					// are checked; for example, with three checked, a tap on an unchecked one
					// changes nothing.
					StrollInfo si = (StrollInfo) mStrollAdapter.getItem(position);
					if (null != si) {
						boolean old = si.getChecked();

						if (old) {
							si.setChecked(false);
							mStrollAdapter.notifyDataSetChanged();
						} else {
							if (mList.getCheckedCount() >= 3) {
								ToastBase.show(R.string.contribute_error_max_strolls);
							} else {
								si.setChecked(true);
								mStrollAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});

			mStrollGrid.setScrollingWhileRefreshingEnabled(true);
		} else {
			mStrollGrid.setVisibility(View.GONE);
		}
	}

	public PopupAddFriend(ActivityBase activity) {
		this(activity, 0, 0, 0, false);
	}

	/**
	 * Places the popup one margin from the top left, at full screen width minus both side margins
	 * and four fifths of the screen height; for example, a 480x800 screen gives x 10, width 460
	 * and height 640.
	 */
	public void show(View anchor) {
		preShow();

		int screenWidth = Util.getScreenWidth();
		int screenHeight = Util.getScreenHeight();

		int margin = (int) Util.getResDimen(R.dimen.popup_friend_margin);
		int popupX = margin;
		if (screenWidth <= 480)
			popupX = 10;
		int popupY = margin;
		int popupWidth = screenWidth - popupX * 2;
		int popupHeight = screenHeight * 4 / 5;

		// Checks from an earlier showing are cleared, so getStrollIds reflects only this one.
		mList.setAllChecked(false);

		// An open popup is moved and resized in one call; otherwise it is shown at the position
		// first and then sized, since showAtLocation takes no size.
		if (mWindow.isShowing()) {
			mWindow.update(popupX, popupY, popupWidth, popupHeight);
		} else {
			mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
			mWindow.update(popupWidth, popupHeight);
		}
	}

	public void setEditString(String string) {
		mEditor.setEmojiText(string);
	}

	public String getEditString() {
		return mEditor.getEmojiText();
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public int getUserId() {
		return mUserId;
	}

	/**
	 * Collects the server ids of the checked strolls in list order; the result is empty when none
	 * are checked.
	 */
	public ArrayList<Integer> getStrollIds() {
		ArrayList<Integer> strollIds = new ArrayList<Integer>();

		if (null != mList) {
			for (StrollInfo stroll : mList) {
				if (stroll.getChecked())
					strollIds.add(stroll.getStrollServerId());
			}
		}

		return strollIds;
	}

	/**
	 * Acts only on server replies to the stroll list request; every other message gets just the
	 * base handling.
	 */
	private ActivityBase.BaseHandler mHandler = new ActivityBase.BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				// server response
				case MESSAGE_ID_NET_SEND_RSP: {
					MessageBase message = (MessageBase) msg.obj;

					PSUACBase uac = (PSUACBase) message.getReq();
					switch (uac.getAId()) {
					// stroll list request
					case PS_AID_GET_STROLL_LIST_REQ:
						// A transport failure shows a generic toast, a server error id goes to
						// showErrorInfo, and only error id 0 replaces the list; in every case the
						// refresh indicator is stopped afterwards.
						if (E.NET_RESULT.ERROR_NONE == message.getResult()) {
							GetStrollListRsp rsp = (GetStrollListRsp) message.getRsp();
							if (0 == rsp.getErrorId()) {
								mList.clear();

								ArrayList<StrollInfo> rspList = rsp.getList();
								for (StrollInfo info : rspList) {
									mList.add(info);
								}

								mStrollAdapter.notifyDataSetChanged();
							} else
								ActivityBase.showErrorInfo(rsp.getErrorId());
						} else
							ToastBase.show(R.string.get_fail);

						mStrollGrid.onRefreshComplete();
						break;
					
					default:
						break;
					}
				}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Declared after mHandler so the handler already exists when field initialisation builds this
	 * Messenger; both are set before the constructor body runs, so its requests can use it.
	 */
	private Messenger mMessenger = new Messenger(mHandler);
}
