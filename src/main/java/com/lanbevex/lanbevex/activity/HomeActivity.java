/*
 * Shows the home screen. On create it fills a pager adapter with the strolls stored in the local
 * database, then asks the server for a fresh stroll list. When a reply with no error arrives, the
 * handler reloads that same list from the database and notifies the adapter. A sliding menu hosts
 * the menu layout, and login and logout broadcasts switch which of the login and logout items is
 * visible. Menu item clicks first slide the menu back to the content and then start the target
 * screen, while the SlidingMenuCallback methods forward to the SlidingMenu view from the layout.
 */
package com.lanbevex.lanbevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.HomeStrollPagerAdapter;
import com.lanbevex.lanbevex.interfaces.SlidingMenuCallback;
import com.lanbevex.lanbevex.ps.GetStrollListReq;
import com.lanbevex.lanbevex.ps.GetStrollListRsp;
import com.lanbevex.lanbevex.ps.LogoutReq;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.SlidingMenu;
import com.lanbevex.lanbevex.ui.ViewPagerBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.StrollList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

/**
 * Home screen: the stroll covers, six to a page, in a pager, and a side menu (toggled from the
 * title bar) leading to the other screens.
 */
public class HomeActivity extends ActivityBase implements SlidingMenuCallback {
	/**
	 * Tag for DebugBase logging.
	 */
	private static final String TAG = "HomeActivity";

	/**
	 * Set only when the layout inflates; every SlidingMenuCallback method below dereferences it,
	 * so they depend on setContentViewCatchException having succeeded.
	 */
	private SlidingMenu mSlidingMenu = null;
	private ViewPagerBase mPager = null;
	private View mMenuLogin = null;
	private View mMenuLogout = null;

	/**
	 * The adapter is given this same object, so a refresh clears and refills it in place rather
	 * than replacing it.
	 */
	private StrollList mList = new StrollList();
	private HomeStrollPagerAdapter mAdapter = null;

	/**
	 * Receives the replies to requests sent with mActivityMessenger; only the stroll list request
	 * is acted on, and other request ids fall through to the default branch.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_ID_NET_SEND_RSP: // send response
				MessageBase sendRsp = (MessageBase)msg.obj;
				PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
				switch (sendUac.getAId()) {
				case PS_AID_GET_STROLL_LIST_REQ: // get stroll list, already stored by ServiceBase
					// The response object is read only when the network result is ERROR_NONE; any
					// transport failure just shows the generic get_fail toast.
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						GetStrollListRsp getStrollListRsp = (GetStrollListRsp)sendRsp.getRsp();
						if (0 == getStrollListRsp.getErrorId()) {
							// Cleared first and refilled from the database, because the adapter
							// keeps a reference to mList and only needs notifyDataSetChanged.
							mList.clear();
							getStrollListFromDB(mList);
							mAdapter.notifyDataSetChanged();
						} else {
							showErrorInfo(getStrollListRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.get_fail);
					}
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
			if (intent.getAction().equals("BroadcastLogin")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
				loginStateChange();
			} else if (intent.getAction().equals("BroadcastLogout")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGOUT");
				loginStateChange();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Field initialisers have already run at this point, so mHandler is non-null when handed
		// to the base onCreate.
		super.onCreate(savedInstanceState, mHandler);

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastLogin");
		filter.addAction("BroadcastLogout");
		// The receiver is registered before the layout check, so it exists even if inflation
		// fails, which matches the unconditional unregister in onDestroy.
		registerReceiver(mBroadcastListener, filter);

		if (setContentViewCatchException(R.layout.home)) {
			mSlidingMenu = (SlidingMenu)findViewById(R.id.home_sliding_menu);
			// Must follow the lookup of mSlidingMenu, because the overridden setBehindContentView
			// forwards to it; the menu items are looked up only after the menu layout is attached.
			setBehindContentView(R.layout.home_menu);
			mMenuLogin = findViewById(R.id.home_menu_login);
			mMenuLogout = findViewById(R.id.home_menu_logout);
			// Needs mMenuLogin and mMenuLogout, so it runs only after both have been found.
			loginStateChange();

			// Two covers a row, three rows a page, with mMargin around and between them; the
			// cover is as large as both the width and the height below the title bar allow.
			int margin = getResources().getDimensionPixelSize(R.dimen.home_stroll_margin);
			int titleHeight = getResources().getDimensionPixelSize(R.dimen.home_title_bar_height);
			// Integer division truncates. For example, with a 720 by 1280 screen, a margin of 20
			// and a title bar of 96: the width bound is (720-60)/2 = 330 and the height bound is
			// (1280-96-80)/3 = 368, so each cover is 330.
			int width = Math.min((Util.getScreenWidth() - margin * 3) / 2,
					(Util.getScreenHeight() - titleHeight - margin * 4) / 3);

			mPager = (ViewPagerBase)findViewById(R.id.home_stroll_pager);
			// Local data is loaded first so the pager has content before the server reply arrives.
			getStrollListFromDB(mList);
			mAdapter = new HomeStrollPagerAdapter(this, mList);
			mAdapter.setItemWidth(width);
			mAdapter.setItemMargin(margin);
			mPager.setAdapter(mAdapter);

			// The reply comes back to mHandler as MESSAGE_ID_NET_SEND_RSP with this request
			// attached, which is how the handler tells it apart.
			sendMsgToServer(new MessageBase(new GetStrollListReq(), mActivityMessenger));
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the base teardown; this pairs with the registration made at the
		// start of onCreate.
		unregisterReceiver(mBroadcastListener);
		super.onDestroy();
	}

	public static void showActivity(Context from) {
		Intent it = new Intent(from, HomeActivity.class);
		from.startActivity(it);
	}

	// 登录状态切换: 未登录显示"登录", 已登录显示"退出登录"
	private void loginStateChange() {
		if (ApplicationBase.isLogin()) {
			mMenuLogin.setVisibility(View.GONE);
			mMenuLogout.setVisibility(View.VISIBLE);
		} else {
			mMenuLogin.setVisibility(View.VISIBLE);
			mMenuLogout.setVisibility(View.GONE);
		}
	}

	// 点击溜溜封面 (home_stroll_page): type 1 is a collection stroll, type 0 a page stroll
	public void strollCoverOnClick(View view) {
		// The cover view's tag carries its StrollInfo. A view with no tag is ignored, and stroll
		// types other than 0 and 1 open nothing.
		StrollInfo info = (StrollInfo)view.getTag();
		if (null != info) {
			int strollServerId = info.getStrollServerId();
			int strollType = info.getStrollType();
			DebugBase.Log(TAG, "strollCoverOnClick strollServerId[" + strollServerId + "] strollType[" + strollType + "]");
			if (1 == strollType) {
				StrollCollectionActivity.showActivity(this, strollServerId);
			} else if (0 == strollType) {
				StrollPageListActivity.showActivity(this, strollServerId);
			}
		}
	}

	// 标题栏菜单按钮
	public void TitleButtonMenuOnClick(View view) {
		toggle();
	}

	// 菜单项: 先收起菜单, 再打开对应页面
	public void menuStrollOnClick(View view) {
		showContent();
		StrollActivity.showActivity(this);
	}

	public void menuMyOnClick(View view) {
		showContent();
		MyActivity.showActivity(this);
	}

	public void menuFriendOnClick(View view) {
		showContent();
		FriendActivity.showActivity(this);
	}

	public void menuFavoriteOnClick(View view) {
		showContent();
		FavoriteActivity.showActivity(this);
	}

	public void menuLetterOnClick(View view) {
		showContent();
		LetterActivity.showActivity(this);
	}

	public void menuMessageOnClick(View view) {
		showContent();
		MessageActivity.showActivity(this);
	}

	public void menuDraftOnClick(View view) {
		showContent();
		DraftActivity.showActivity(this);
	}

	public void menuProfileOnClick(View view) {
		showContent();
		// The profile opened is that of the logged-in user, by the id held in ApplicationBase.
		ProfileActivity.showActivity(this, ApplicationBase.getLoginUserId());
	}

	public void menuFeedbackOnClick(View view) {
		showContent();
		FeedbackActivity.showActivity(this);
	}

	public void menuAboutOnClick(View view) {
		showContent();
		AboutActivity.showActivity(this);
	}

	public void menuLoginOnClick(View view) {
		showContent();
		LoginActivity.showActivity(this);
	}

	// 退出登录: ServiceBase收到回复后调用ApplicationBase.logoutSuccess
	public void menuLogoutOnClick(View view) {
		showContent();
		// The handler has no case for the logout reply, so the menu items change only when
		// BroadcastLogout arrives.
		sendMsgToServer(new MessageBase(new LogoutReq(), mActivityMessenger));
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	// The home screen has only the left menu; with no secondary menu the content stays shown.
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showContent();
	}

	@Override
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(int id) {
		// The inflated menu takes layout params from mSlidingMenu but is not attached to it
		// (attachToRoot false); setMenu does the attaching.
		setBehindContentView(getLayoutInflater().inflate(id, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		// The params are set on the view before it is handed on, so setMenu receives a view that
		// already carries them.
		view.setLayoutParams(layoutParams);
		setBehindContentView(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	// The title bar lies outside the SlidingMenu in home.xml and never slides, so there is nothing
	// to switch here.
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
