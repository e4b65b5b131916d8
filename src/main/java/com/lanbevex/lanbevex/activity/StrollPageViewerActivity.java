/*
 * Shows the pages of one stroll in a horizontally swipeable, pull-to-refresh pager and acts on
 * whichever page is current: favoriting, commenting, sharing and recommending it to friends. The
 * stroll id and starting page id arrive as intent extras; mList is filled from the local database
 * first and then kept current by server replies. Replies come back on mHandler through
 * mActivityMessenger. Sub-list replies are not merged there but handed to ApplicationBase, and
 * mBroadcastListener merges the resulting broadcast into mList. refreshButton re-syncs the bottom
 * buttons, the badge and the popup's favorite state after any page change or favorite reply.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.StrollPageViewerAdapter;
import com.lanbevex.lanbevex.ps.FavoriteReq;
import com.lanbevex.lanbevex.ps.FavoriteRsp;
import com.lanbevex.lanbevex.ps.GetFriendListReq;
import com.lanbevex.lanbevex.ps.GetFriendListRsp;
import com.lanbevex.lanbevex.ps.GetStrollPageRsp;
import com.lanbevex.lanbevex.ps.GetStrollSubListReq;
import com.lanbevex.lanbevex.ps.GetStrollSubListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.RecommendReq;
import com.lanbevex.lanbevex.ps.RecommendRsp;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.LinearLayoutBase;
import com.lanbevex.lanbevex.ui.PopupFriendList;
import com.lanbevex.lanbevex.ui.PopupPageViewMore;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.StrollPageList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.UserList;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class StrollPageViewerActivity extends ActivityBase {
	private static final String TAG = "StrollPageViewerActivity";

	private ButtonBase mButtonCollectionList = null;
	private LinearLayoutBase mButtonLayout = null;
	private RelativeLayoutBase mButtonComment= null;
	private TextViewBase mNewComment = null;
	private RelativeLayoutBase mButtonEdit = null;

	/**
	 * Backing list shared by reference with mAdapter, so every change made here must be followed
	 * by mAdapter.notifyDataSetChanged() for the pager to show it.
	 */
	private StrollPageList mList = new StrollPageList();
	/**
	 * Both ids are read from the launching intent; getInt yields 0 when an extra is absent.
	 */
	private int mStrollServerId = 0;
	private int mStrollPageServerId = 0;
	private PullToRefreshViewPager mPager = null;
	private StrollPageViewerAdapter mAdapter = null;

    // 推荐页推荐对话框
	private PopupFriendList mPopupRecommend = null;
	/**
	 * Friends offered in the recommend popup; the same list instance is passed to mPopupRecommend,
	 * so filling or clearing it here changes what the popup shows.
	 */
	private UserList mFriendList = new UserList();

	// more popup window
	private PopupPageViewMore mPopupMore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is passed to the base class, which routes server replies back to mHandler.
		super.onCreate(savedInstanceState, mHandler);

		// The receiver is registered before the layout is inflated, and onDestroy unregisters it
		// whether or not inflation succeeded.
		IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastGetStrollPageListRsp");
        filter.addAction("BroadcastEditUser");
        registerReceiver(mBroadcastListener, filter);

		// Everything that reads the views is skipped if inflation fails, so the view fields then
		// stay null.
		if(setContentViewCatchException(R.layout.page_viewer)) {
			DebugBase.Log(TAG, "onCreate");

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			mStrollServerId = bundle.getInt("StrollServerId");
			mStrollPageServerId = bundle.getInt("StrollPageServerId");
			DebugBase.Log(TAG, "onCreate mStrollServerId[" + mStrollServerId + "] mStrollPageServerId[" + mStrollPageServerId + "]");

			// Fills mList from the local database before the adapter is created, so the first
			// layout already has pages and setCurrentItem below can find the requested page.
			getStrollPageListFromDB(mList, mStrollServerId);

			mButtonCollectionList = (ButtonBase)findViewById(R.id.page_viewer_title_button_collection_list);
			mPager = (PullToRefreshViewPager)findViewById(R.id.page_viewer_viewpager);

			mButtonLayout = (LinearLayoutBase)findViewById(R.id.page_viewer_button_layout);
			mButtonComment = (RelativeLayoutBase)findViewById(R.id.page_viewer_comment);
			mButtonEdit = (RelativeLayoutBase)findViewById(R.id.page_viewer_edit);
			mNewComment = (TextViewBase)findViewById(R.id.page_viewer_new_comment);

			mButtonCollectionList.setVisibility(View.GONE);

			// Both pull directions ask for up to 24 pages of this stroll. Pull-down sends server
			// id 0, the fixed default version and index -1 with direction 1, which asks from the
			// start. Pull-up sends the last page's server id, version and index as a cursor with
			// direction 2, which asks for what follows it.
			mPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                    int serverId = 0;
                    String version = "1753-1-1 00:00:00";
                    int direction = 1;
                    int index = -1;
					ActivityBase.sendMsgToServer(new MessageBase(new GetStrollSubListReq(mStrollServerId, 0,
                            serverId, 24, version,
                            direction, index),
                            mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
					int serverId = 0;
                    String version = "1753-1-1 00:00:00";
                    int direction = 2;
                    int index = -1;
					// With an empty list the pull-up request falls back to the same cursor values
					// as a pull-down, differing only in direction.
					if (null != mList && 0 < mList.size()) {
                        StrollPageInfo strollPageInfo = mList.get(mList.size() - 1);
                        serverId = strollPageInfo.getStrollPageServerId();
                        version = strollPageInfo.getStrollPageVersion();
						index = strollPageInfo.getStrollIndex();
					}

					ActivityBase.sendMsgToServer(new MessageBase(new GetStrollSubListReq(mStrollServerId, 0,
                            serverId, 24, version,
                            direction, index),
                            mActivityMessenger));
				}
			});
			// Only the scroll-state callback does work: each time a swipe starts or settles, the
			// buttons and badge are re-read from the now-current page.
			mPager.getRefreshableView().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					refreshButton();
				}
			});

			mAdapter = new StrollPageViewerAdapter(this, mList);
			mPager.getRefreshableView().setAdapter(mAdapter);
			// Opens on the page whose server id came in the intent; the position comes from
			// mList.getIndex.
			mPager.getRefreshableView().setCurrentItem(mList.getIndex(mStrollPageServerId));

			mPager.setScrollingWhileRefreshingEnabled(true);
			mPager.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			getFriendListFromDB(mFriendList);
			// The popup is built after getFriendListFromDB so it starts with the cached friends.
			mPopupRecommend = new PopupFriendList(this, mFriendList);

			mPopupMore = new PopupPageViewMore(this);

			// Called once here so the buttons match the opening page before any swipe happens.
			refreshButton();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastListener);
		super.onDestroy();
	}

	/**
	 * Starts this activity with the two extras that onCreate reads back by the same keys.
	 */
	public static void showActivity(Context context, int strollServerId, int currentStrollPageServerId) {
		Intent intent = new Intent(context, StrollPageViewerActivity.class);
		intent.putExtra("StrollServerId", strollServerId);
		intent.putExtra("StrollPageServerId", currentStrollPageServerId);
		context.startActivity(intent);
	}

	public void editOnClick(View v) {
	}

	public void deleteOnClick(View v) {
	}

	/**
	 * Toggles the favorite mark of the current page. mState carries the page's current state: 1 if
	 * it is already a favorite, otherwise 0. The reply handler flips whichever state was sent.
	 */
	public void favoriteOnClick(View v) {
        mPopupMore.dismiss();

		if(ApplicationBase.isLogin()) {
			int index = mPager.getRefreshableView().getCurrentItem();
			DebugBase.Log(TAG, "favoriteOnClick index[" + index + "]");
			// getCurrentItem is never negative, so this bound alone keeps get() in range; an empty
			// list skips everything.
			if(index < mList.size()) {
                StrollPageInfo strollPageInfo = mList.get(index);
				if (null != strollPageInfo) {
					int pageServerId = strollPageInfo.getPageServerId();
					// A page without a positive server id has not reached the server yet, so it
					// cannot be favorited.
					if(0 < pageServerId) {
                        ArrayList<UpdateInfo> ids = new ArrayList<UpdateInfo>();
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.mKeyServerId = strollPageInfo.getPageServerId();
                        updateInfo.mState = 1 == strollPageInfo.getStrollPageIsFavorite() ? 1 : 0;
                        ids.add(updateInfo);
						FavoriteReq req = new FavoriteReq(0, ids);
						// The page object rides on the request as its tag. The reply therefore
						// updates that exact page even if the user has swiped elsewhere meanwhile.
						req.setTag(strollPageInfo);
						sendMsgToServer(new MessageBase(req, mActivityMessenger));
					} else {
						ToastBase.show(R.string.page_unupdate);
					}
				}
			}
		} else {
			ToastBase.show(R.string.unlogin);
		}
	}

	/**
	 * Opens comments for the current page by its local id, not its server id. The new-comment
	 * count is zeroed and the badge hidden first, so the badge stays hidden when the user returns.
	 */
	public void commentOnClick(View v) {
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "commentOnClick index[" + index + "]");
		if(index < mList.size()) {
            StrollPageInfo pageInfo = mList.get(index);
			int localId = pageInfo.getPageInfo().getLocalId();
			if(0 < localId) {
                pageInfo.setNewCommentCount(0);
				mNewComment.setVisibility(View.GONE);
				CommentActivity.showActivity(this, localId);
			}
		}
	}

	public void copyOnClick(View v) {
	}

	// more popup window
	public void moreOnClick(View v) {
		mPopupMore.show(v);
	}

	/**
	 * The share handlers follow one pattern. Each needs a positive page server id, builds the
	 * share link with Util.getShareUrl, and shows page_unupdate otherwise. Each dismisses the more
	 * popup at the end whichever branch ran.
	 */
	public void sinaWeiboOnClick(View v) {
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "sinaWeiboOnClick index[" + index + "]");
		if(index < mList.size()) {
            StrollPageInfo page = mList.get(index);
			if(null != page) {
				if(0 < page.getPageServerId()) {
					String url = Util.getShareUrl(page.getPageServerId());
					sendWebPageToSinaWeibo(url, page.getStrollPageTitle(),
                            page.getStrollPageSummary(), page.getStrollPageSumImg());
				} else {
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
		mPopupMore.dismiss();
	}

	public void tencentWeiboOnClick(View v) {
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "tencentWeiboOnClick index[" + index + "]");
		if(index < mList.size()) {
            StrollPageInfo page = mList.get(index);
			if(null != page) {
				if(0 < page.getPageServerId()) {
					String url = Util.getShareUrl(page.getPageServerId());
					// This target gets an empty string in place of the summary image that the
					// other two share calls pass.
					sendWebPageToTencentWeibo(url, page.getStrollPageTitle(),
                            page.getStrollPageSummary(), "");
				} else {
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
		mPopupMore.dismiss();
	}

	public void weixinOnClick(View v) {
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "weixinOnClick index[" + index + "]");
		if(index < mList.size()) {
            StrollPageInfo page = mList.get(index);
			if(null != page) {
				if(0 < page.getPageServerId()) {
					// The dialog asks where to share. Item 1 selects the timeline, and any other
					// item shares without it.
					new AlertDialog.Builder(this)
							.setTitle(R.string.share_to)
							.setItems(getResources().getStringArray(R.array.weixin_share_to),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichPlace) {
											DebugBase.Log(TAG, "AlertDialog weixin onClick[" + whichPlace + "]");
											boolean shareTimeline = 1 == whichPlace;
											String url = Util.getShareUrl(page.getPageServerId());
									sendWebPageToWeixin(url, page.getStrollPageTitle(),
                                            page.getStrollPageSummary(), page.getStrollPageSumImg(), shareTimeline);
										}
									})
							.show();
				} else {
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
		mPopupMore.dismiss();
	}

	public void smsShareOnClick(View v) {
		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "smsShareOnClick index[" + index + "]");
		if(index < mList.size()) {
            StrollPageInfo pageInfo = mList.get(index);
			if(null != pageInfo) {
				if(0 < pageInfo.getPageServerId()) {
					// The share text goes into a contact-picking screen rather than being sent
					// directly from here.
					AddFriendByPbActivity.showActivity(this, R.string.sms_share, true,
							Util.getShareStringBySms(pageInfo.getStrollPageTitle(), pageInfo.getPageServerId()));
				} else {
					ToastBase.show(R.string.page_unupdate);
				}
			}
		}
		mPopupMore.dismiss();
	}

	public void contributeOnClick(View v) {
	}

	/**
	 * Selections from an earlier recommendation are cleared so only friends ticked this time get
	 * sent.
	 */
	public void recommendOnClick(View v) {
        mPopupMore.dismiss();

		// 清空选择状态
		mFriendList.clearCheck();
		mPopupRecommend.show(v);
	}

	public void pupupCloseOnClick(View v) {
		mPopupRecommend.dismiss();
		mPopupMore.dismiss();
	}

	/**
	 * Sends the current page to every friend ticked in the popup. Nothing is sent when the page
	 * has no server id or when no friend is ticked.
	 */
	public void popupFriendListOkOnClick(View v) {
		mPopupRecommend.dismiss();

		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "popupFriendListOkOnClick index[" + index + "]");
		if(index < mList.size()) {
            StrollPageInfo info = mList.get(index);
			if(0 < info.getPageServerId()) {
				ArrayList<Integer> friendIds = new ArrayList<Integer>();
				for(UserInfo friend : mFriendList) {
					if(friend.getChecked()) {
						friendIds.add(friend.getUserId());
					}
				}

				// 只发送选中好友的Id
				if(0 < friendIds.size()) {
					ArrayList<Integer> ids = new ArrayList<Integer>();
					ids.add(info.getPageServerId());
					sendMsgToServer(new MessageBase(new RecommendReq(null, ids, friendIds), mActivityMessenger));
				}
			}
		}
	}

	public void popupCollectionListOkOnClick(View v) {
	}

    /**
     * The tapped view carries a UserInfo as its tag. A null tag or a non-positive user id opens
     * nothing.
     */
    public void portraitOnClick(View v) {
        UserInfo user = (UserInfo)v.getTag();
        if(null != user) {
            if(0 < user.getUserId()) {
                ProfileActivity.showActivity(this, user.getUserId());
            }
        }
    }

	/**
	 * Handles server replies only; each case keys on the action id of the request that produced
	 * the reply. For most cases a transport failure shows a toast, while a server error id is
	 * shown through showErrorInfo.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MESSAGE_ID_NET_SEND_RSP: // 服务器响应
					MessageBase rsp = (MessageBase)msg.obj;
					PSUACBase req = (PSUACBase)rsp.getReq();
					switch(req.getAId()) {
                        case PS_AID_GET_FRIEND_LIST_REQ: // 获取好友列表
                            if(E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
                                GetFriendListReq friendListReq = (GetFriendListReq)rsp.getReq();
                                GetFriendListRsp friendListRsp = (GetFriendListRsp)rsp.getRsp();
                                if(0 == friendListRsp.getErrorId()) {
                                    int direction = friendListReq.getDirection();
                                    // Direction 1 or a reply saying no more follow means the list
                                    // is being replaced rather than extended, so old entries are
                                    // dropped first.
                                    if((1 == direction) ||
                                            (0 == friendListRsp.getIsContinue())) {
                                        mFriendList.clear();
                                    }

                                    UserInfo[] userInfos = friendListRsp.getFriends();
                                    if(null != userInfos) {
                                        for(UserInfo info : userInfos) {
                                            // Relation 0 adds the user and re-sorts immediately;
                                            // any other relation removes that user by id. For
                                            // example, a reply holding one friend with relation 0
                                            // and one with relation 2 adds the first and removes
                                            // the second.
                                            if(0 == info.getRelation()) {
                                                mFriendList.add(info);
                                                mFriendList.sort(8, false);
                                            } else {
                                                mFriendList.removeById(info.getUserId());
                                            }
                                        }
                                    }

                                    mPopupRecommend.notifyDataSetChanged();
                                } else {
                                    ActivityBase.showErrorInfo(friendListRsp.getErrorId());
                                }
                            } else {
                                ToastBase.show(R.string.get_friend_fail);
                            }
                            // Called on every outcome so the popup's refresh indicator always
                            // stops.
                            mPopupRecommend.onRefreshComplete();
                            break;
                        case PS_AID_GET_STROLL_SUB_LIST_REQ: // 获取Stroll子页列表
                            if(E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
                                GetStrollSubListRsp getStrollSubListRsp = (GetStrollSubListRsp)rsp.getRsp();
                                if(0 == getStrollSubListRsp.getErrorId()) {
                                    // mList is not touched here. The reply is passed to
                                    // ApplicationBase, and the page list is merged when
                                    // mBroadcastListener receives the GetStrollSubListRsp extra.
                                    ApplicationBase.sendGetStrollPageListRspBroadcast(getStrollSubListRsp);
                                } else {
                                    ActivityBase.showErrorInfo(getStrollSubListRsp.getErrorId());
                                }
                            } else {
                                ToastBase.show(R.string.get_page_fail);
                            }
                            // Ends the pull-to-refresh animation whether or not the request
                            // succeeded.
                            mPager.onRefreshComplete();
                            break;
						case PS_AID_GET_STROLL_PAGE_REQ: // 获取页面列表
							if(E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
								GetStrollPageRsp getStrollPageRsp = (GetStrollPageRsp)rsp.getRsp();
								if(0 == getStrollPageRsp.getErrorId()) {
                                    // Each returned page is appended to the end of mList in reply
                                    // order before the adapter is notified.
                                    ArrayList<StrollPageInfo> pageList = getStrollPageRsp.getPageContent();
                                    if(null != pageList) {
                                        for(StrollPageInfo info : pageList) {
                                            mList.add(info);
                                        }
                                    }

									mAdapter.notifyDataSetChanged();
								} else {
									ActivityBase.showErrorInfo(getStrollPageRsp.getErrorId());
								}
							} else {
								ToastBase.show(R.string.get_page_fail);
							}
							mPager.onRefreshComplete();
							break;
						case PS_AID_FAVORITE_REQ: // 收藏/取消收藏
							if(E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
								FavoriteReq favoriteReq = (FavoriteReq)rsp.getReq();
								FavoriteRsp favoriteRsp = (FavoriteRsp)rsp.getRsp();
								if(0 == favoriteRsp.getErrorId()) {
                                    StrollPageInfo strollPageInfo = (StrollPageInfo)favoriteReq.getTag();
                                    ArrayList<UpdateInfo> ids = favoriteReq.getIds();
									if(null != ids) {
										// The saved state is flipped on success. A page sent with
										// 0, meaning not a favorite, becomes 1 with the favorited
										// toast; one sent with 1 becomes 0 with the unfavorite
										// toast.
										for(UpdateInfo info : ids) {
											if(0 == info.mState) {
												strollPageInfo.setStrollPageIsFavorite(1);
												ToastBase.show(R.string.favorited);
											} else if(1 == info.mState) {
												strollPageInfo.setStrollPageIsFavorite(0);
												ToastBase.show(R.string.unfavorite);
											}
										}
									}
								} else {
									ActivityBase.showErrorInfo(favoriteRsp.getErrorId());
								}
							} else {
								ToastBase.show(R.string.favorite_fail);
							}
							// Runs after success or failure so the popup's favorite state reflects
							// whatever the current page now holds.
							refreshButton();
							break;
						case PS_AID_RECOMMEND_REQ: // 推荐给用户
							if(E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
								RecommendRsp recommendRsp = (RecommendRsp)rsp.getRsp();
								if(0 == recommendRsp.getErrorId()) {
									ToastBase.show(R.string.recommend_success);
								} else {
									ActivityBase.showErrorInfo(recommendRsp.getErrorId());
								}
							}
							else {
								ToastBase.show(R.string.recommend_fail);
							}
							mPopupRecommend.onRefreshComplete();
							break;
					}
					break;
			}
		}
	};

    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // A stroll-page broadcast carries a GetStrollSubListRsp, which refreshStrollPageList
            // merges into mList for this stroll id before the pager is redrawn.
            if (intent.getAction().equals("BroadcastGetStrollPageListRsp")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_GET_STROLL_PAGE_LIST_RSP");
                GetStrollSubListRsp getStrollPageListRsp = intent.getExtras().getParcelable(
                        "GetStrollSubListRsp");
                refreshStrollPageList(getStrollPageListRsp,
                        mList, mStrollServerId);
                mAdapter.notifyDataSetChanged();
            } else if(intent.getAction().equals("BroadcastEditUser")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_EDIT_USER");
                UserInfo userInfo = intent.getExtras().getParcelable(
                        "UserInfo");
                // A user edit updates the remarks stored on matching pages, so pages showing that
                // user redraw with the new value.
                mList.updateRemarks(userInfo);
                mAdapter.notifyDataSetChanged();
            }
		}
	};

	/**
	 * Derives all bottom-bar state from mList and the current pager position. Comment is shown and
	 * edit hidden whenever any page exists, and the whole bar is hidden when the list is empty.
	 * The popup's favorite mark and the new-comment badge follow the current page; a count of 3,
	 * for instance, shows a visible badge reading "3".
	 */
	private void refreshButton() {
		if(0 < mList.size()) {
			mButtonLayout.setVisibility(View.VISIBLE);
			mButtonComment.setVisibility(View.VISIBLE);
			mButtonEdit.setVisibility(View.GONE);
		} else {
			mButtonLayout.setVisibility(View.GONE);
		}

		mPopupMore.refreshButton(false);

		int index = mPager.getRefreshableView().getCurrentItem();
		DebugBase.Log(TAG, "refreshButton index[" + index + "] size[" + mList.size() + "]");
		if(index < mList.size()) {
            StrollPageInfo pageInfo = mList.get(index);

			mPopupMore.refreshFavoriteState(1 == pageInfo.getStrollPageIsFavorite());

			if(0 < pageInfo.getNewCommentCount()) {
				mNewComment.setVisibility(View.VISIBLE);
				mNewComment.setText("" + pageInfo.getNewCommentCount());
			} else {
				mNewComment.setVisibility(View.GONE);
			}
		} else {
			mPopupMore.refreshFavoriteState(false);
			mNewComment.setVisibility(View.GONE);
		}
	}
}
