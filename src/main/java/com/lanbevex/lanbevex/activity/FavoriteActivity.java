/*
 * Shows the user's favorites as two swipeable tabs, collections and pages, each a pull-to-refresh
 * list that getFavoriteCollectionListFromDB and getFavoritePageListFromDB fill before any server
 * reply arrives. Tab clicks and swipes both go through the ViewPager. Its page-change callback
 * updates mCurrentIndex through updateTab and slides the cursor image, and updateTabCursor then
 * pins the cursor in place with an image matrix. Pull gestures send GetFavoriteListReq, and delete
 * confirmations send a FavoriteReq tagged with the item. Both replies come back through mHandler,
 * which edits mCollectionList or mPageList and notifies the matching adapter.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.CollectionAdapter;
import com.lanbevex.lanbevex.adapter.PageListAdapter;
import com.lanbevex.lanbevex.adapter.StrollSearchAdapter;
import com.lanbevex.lanbevex.ps.BaseInfo;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.FavoriteReq;
import com.lanbevex.lanbevex.ps.FavoriteRsp;
import com.lanbevex.lanbevex.ps.GetFavoriteListReq;
import com.lanbevex.lanbevex.ps.GetFavoriteListRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.ViewPagerBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class FavoriteActivity extends ActivityBase {
	private final static String TAG = "FavoriteActivity";
	
	/**
	 * Title button whose background shows whether delete mode is on; both delete-state setters
	 * repaint it.
	 */
	private ButtonBase mDelete = null;
	
	private RelativeLayoutBase mCollectionLayout = null;
	private ImageViewBase mCollectionIcon = null;
	private TextViewBase mCollectionText = null;
	private RelativeLayoutBase mPageLayout = null;
	private ImageViewBase mPageIcon = null;
	private TextViewBase mPageText = null;
	private ImageViewBase mTabCursor = null;
	private ViewPagerBase mViewPager = null;
	private ArrayList<View> mViewList = null;
	private PullToRefreshListView mCollectionListView = null;
	private PullToRefreshListView mPageListView = null;

	/**
	 * Half of one tab's spare width beside the cursor image, e.g. screen 720 and image 100 give
	 * (360 - 100) / 2 = 130.
	 */
	private int mOffset = 0;// 动画图片偏移量
	private int mCurrentIndex = 0;// 当前页卡编号
	private int mBmpWidth = 0; // 动画图片宽度
	/**
	 * The adapters read these lists; mHandler clears, fills, sorts or trims them in place and then
	 * calls notifyDataSetChanged.
	 */
	private CollectionList mCollectionList = new CollectionList();
	private PageList mPageList = new PageList();
	private CollectionAdapter mCollectionAdapter = null;
	private PageListAdapter mPageListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mHandler is a field initializer, so it already exists here and the base class can route
		// replies to it.
		super.onCreate(savedInstanceState, mHandler);

		// All views and listeners are set up only when the layout was set; otherwise every view
		// field stays null.
		if (setContentViewCatchException(R.layout.favorite)) {
			mDelete = (ButtonBase)findViewById(R.id.favorite_title_button_delete);
			
			mCollectionLayout = (RelativeLayoutBase)findViewById(R.id.favorite_tab_collection_layout);
			mCollectionIcon = (ImageViewBase)findViewById(R.id.favorite_tab_collection_icon);
			mCollectionText = (TextViewBase)findViewById(R.id.favorite_tab_collection_text);
			mPageLayout = (RelativeLayoutBase)findViewById(R.id.favorite_tab_page_layout);
			mPageIcon = (ImageViewBase)findViewById(R.id.favorite_tab_page_icon);
			mPageText = (TextViewBase)findViewById(R.id.favorite_tab_page_text);
			mTabCursor = (ImageViewBase)findViewById(R.id.favorite_tab_cursor);
			mViewPager = (ViewPagerBase)findViewById(R.id.favorite_viewpager);

			// Index 0 is the collection page and 1 the page list, matching the order in which the
			// views are added to mViewList below.
			mCollectionLayout.setOnClickListener(new TabOnClickListener(0));
			mPageLayout.setOnClickListener(new TabOnClickListener(1));

			mViewList = new ArrayList<View>();
			LayoutInflater mInflater = getLayoutInflater();
			View tempView = mInflater.inflate(R.layout.favorite_collection, null);
			mCollectionListView = (PullToRefreshListView)tempView.findViewById(R.id.favorite_collection_list);
			mViewList.add(tempView);
			tempView = mInflater.inflate(R.layout.favorite_page, null);
			mPageListView = (PullToRefreshListView)tempView.findViewById(R.id.favorite_page_list);
			mViewList.add(tempView);
			
			mViewPager.setAdapter(new StrollSearchAdapter(mViewList));
			mViewPager.setCurrentItem(0);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
					// Snaps the cursor to the slot for mCurrentIndex whenever the scroll state
					// changes.
					updateTabCursor();
				}

				public void onPageScrolled(int index, float arg1, int arg2) {
				}

				public void onPageSelected(int index) {
					Animation animation = null;

					// One tab width is mOffset*2 + mBmpWidth, e.g. 130*2 + 100 = 360, so the
					// cursor moves exactly half of a 720 screen.
					switch (index) {
					case 0:// 切换到第一个页面
						if (mCurrentIndex == 1) {
							// 1->0时
							animation = new TranslateAnimation(0, -(mOffset*2 + mBmpWidth), 0, 0);
						}
						break;
					case 1:// 切换到第二个页面
						if (mCurrentIndex == 0) {
							// 0->1时
							animation = new TranslateAnimation(0, mOffset*2 + mBmpWidth, 0, 0);
						}
						break;
					}

					DebugBase.Log(TAG, "onPageSelected arg0[" + index + "] mOffset[" + mOffset + "]");
					// Runs after the switch because the switch must still see the previous
					// mCurrentIndex to pick a direction.
					updateTab(index);
					animation.setFillAfter(true);
					animation.setDuration(300);
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}

						public void onAnimationRepeat(Animation animation) {}

						// When the slide ends, the cursor is pinned by matrix at the new tab's
						// slot, so it stays put after the animation is cleared.
						public void onAnimationEnd(Animation animation) {
							updateTabCursor();
						}
					});

					mTabCursor.startAnimation(animation);
				}
			});
			
			BitmapFactory.Options option = ImageUtil.getImageOption(R.drawable.stroll_search_tab_cursor);
			// The image's width is scaled by screen density to get the cursor width in pixels.
			mBmpWidth = (int)(option.outWidth * Util.getScreenDensity());
			mOffset = ((Util.getScreenWidth() / 2) - mBmpWidth) / 2;

			// Must come after mBmpWidth and mOffset are set, because it places the cursor from
			// them.
			updateTabCursor();

			getFavoriteCollectionListFromDB(mCollectionList);
			getFavoritePageListFromDB(mPageList);
			mCollectionAdapter = new CollectionAdapter(this, mCollectionList, true, false, false, false);
			mPageListAdapter = new PageListAdapter(this, mPageList, true, true, false, 5);
			mCollectionListView.getRefreshableView().setAdapter(mCollectionAdapter);
			mPageListView.getRefreshableView().setAdapter(mPageListAdapter);
			
			mCollectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-down asks from the start: id 0 with the fixed default version string,
					// type 1 (collections), 50 items, direction 1, which tells mHandler to clear
					// the list first.
					int noteId = 0;
					String version = "1753-1-1 00:00:00";
					
					setCollectionDeleteState(false);
					setPageListDeleteState(false);
					sendMsgToServer(new MessageBase(new GetFavoriteListReq(noteId, version, 
							1, 50, 1), mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					int noteId = 0;
					String version = "1753-1-1 00:00:00";
					CollectionInfo collection = null;
					
					setCollectionDeleteState(false);
					setPageListDeleteState(false);
					// Scans from the end for the last collection whose owner has bit 0x20 set
					// (e.g. 0x21 matches, 0x01 does not). Its server id and favorite version
					// become the starting point for direction 2. If none matches, the defaults are
					// sent.
					for (int i = mCollectionList.size() - 1; i >= 0; i--) {
						collection = (CollectionInfo)mCollectionList.get(i);
						if ((collection.getOwner() & 0x20) == 32) {
							noteId = collection.getServerId();
							version = collection.getFavoriteVersion();
							break;
						}
					}
					sendMsgToServer(new MessageBase(new GetFavoriteListReq(noteId, version, 
							1, 50, 2), mActivityMessenger));
				}
			});

			mCollectionListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DebugBase.Log(TAG, "onItemClick position[" + position + "]");
					setCollectionDeleteState(false);
					setPageListDeleteState(false);
					// List positions are one ahead of adapter indexes, so position 0 and positions
					// past the count are ignored.
					if (position > 0 && position <= mCollectionAdapter.getCount()) {
						CollectionInfo collection = (CollectionInfo)mCollectionAdapter.getItem(position - 1);
						PageListActivity.showActivity(FavoriteActivity.this, collection.getLocalId(), 2, collection.getUserId(), true);
					}
				}
			});
			
			mCollectionListView.setScrollingWhileRefreshingEnabled(true);
            // Posted so it runs once the view is attached; the list enters its refreshing state
            // only for a logged-in user.
            mCollectionListView.post(new Runnable() {
                @Override
                public void run() {
                    if (ApplicationBase.isLogin()) {
                    	mCollectionListView.setRefreshing(false);
                    }
                }
            });
            
            mPageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					int pageId = 0;
					String version = "1753-1-1 00:00:00";
					
					setCollectionDeleteState(false);
					setPageListDeleteState(false);
					// Same as the collection pull-down, but with type 0 (pages) and 20 items per
					// request.
					sendMsgToServer(new MessageBase(new GetFavoriteListReq(pageId, version, 0,
							20, 1), mActivityMessenger));
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					int pageId = 0;
					String version = "1753-1-1 00:00:00";
					PageInfo page = null;
					
					setCollectionDeleteState(false);
					setPageListDeleteState(false);
					// The page returned by getFirstItem(32, false), if any, supplies the id and
					// version for the next batch. Without one, the defaults are sent.
					page = mPageList.getFirstItem(32, false);
					if (page != null) {
						pageId = page.getServerId();
						version = page.getFavoriteVersion();
					}
					sendMsgToServer(new MessageBase(new GetFavoriteListReq(pageId, version, 0,
							20, 2), mActivityMessenger));
				}
			});
			
            mPageListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				PageInfo pageInfo = null;
    				
    				if (position > 0 && position <= mPageListAdapter.getCount()) {
    					setCollectionDeleteState(false);
    					setPageListDeleteState(false);
    					// Reads from mPageList directly, using the same one-position shift as the
    					// adapter.
    					pageInfo = (PageInfo)mPageList.get(position - 1);
    					DebugBase.Log(TAG, "onItemClick position[" + position + "] getChecked[" + 
    							pageInfo.getChecked() + "] getSummary[" + pageInfo.getSummary() + "]");
    					// Only pages with a positive local id open the viewer.
    					if (null != pageInfo && pageInfo.getLocalId() > 0) {
    						PageViewerActivity.showActivity(FavoriteActivity.this, pageInfo.getLocalId(), 
    								pageInfo.getUserId(), 32);
    					}
    				}
    			}
    		});
            
            mPageListView.setScrollingWhileRefreshingEnabled(true);
            mPageListView.post(new Runnable() {
                @Override
                public void run() {
                    if (ApplicationBase.isLogin()) {
                    	mPageListView.setRefreshing(false);
                    }
                }
            });
		}
	}

	/**
	 * Starts this screen from any context.
	 */
	public static void showActivity(Context context) {
		Intent it = new Intent(context, FavoriteActivity.class);
		context.startActivity(it);
	}
	
	public void uploadOnClick(View view) {
	}
	
	public void medalOnClick(View view) {
	}
	
	/**
	 * The clicked view's tag carries the item to delete, either a CollectionInfo or a PageInfo.
	 * Without a tag nothing happens.
	 */
	public void deleteOnClick(View view) {
		Object temp = view.getTag();
		
		if (temp == null) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_hint);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only on confirmation: an item with a positive server id becomes a single
				// UpdateInfo with state 1, sent as a FavoriteReq of type 1 for collections or 0
				// for pages. Items without a server id send nothing.
				if (temp instanceof CollectionInfo) {
					CollectionInfo collection = (CollectionInfo)temp;
					if (collection.getServerId() > 0) {
						UpdateInfo updateInfo = null;
						ArrayList<UpdateInfo> ids = new ArrayList<UpdateInfo>();
						
						updateInfo = new UpdateInfo();
						updateInfo.mKeyLocalId = collection.getLocalId();
						updateInfo.mKeyServerId = collection.getServerId();
						updateInfo.mState = 1;
						ids.add(updateInfo);
						
						FavoriteReq req = new FavoriteReq(1, ids);
						// The tag rides along with the request so that mHandler knows which item
						// to drop from the list once the server agrees.
						req.setTag(temp);
						sendMsgToServer(new MessageBase(req,
								FavoriteActivity.this.mActivityMessenger));
					}
				} else if (temp instanceof PageInfo) {
					PageInfo page = (PageInfo)temp;
					if (page.getServerId() > 0) {
						UpdateInfo updateInfo = null;
						ArrayList<UpdateInfo> ids = new ArrayList<UpdateInfo>();
						
						updateInfo = new UpdateInfo();
						updateInfo.mKeyLocalId = page.getLocalId();
						updateInfo.mKeyServerId = page.getServerId();
						updateInfo.mState = 1;
						ids.add(updateInfo);
						
						FavoriteReq req = new FavoriteReq(0, ids);
						req.setTag(temp);
						sendMsgToServer(new MessageBase(req,
								FavoriteActivity.this.mActivityMessenger));
					}
				}
			}
		});
		// Cancel and dismissal leave everything unchanged.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.show();
		return;
	}
	
	/**
	 * Toggles delete mode only for the tab currently shown.
	 */
	public void TitleButtonDeleteOnClick(View view) {
		if (mCurrentIndex == 0) {
			setCollectionDeleteState(!mCollectionAdapter.getDeleteState());
		} else if (1 == mCurrentIndex) {
			setPageListDeleteState(!mPageListAdapter.getDeleteState());
		}
	}
	
	/**
	 * Leaves delete mode on both tabs and then switches page. The tab highlight and mCurrentIndex
	 * change later, in onPageSelected.
	 */
	public class TabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			setCollectionDeleteState(false);
			setPageListDeleteState(false);
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * Replaces any running slide with a zero translation. It then places the image by matrix at
	 * mOffset for tab 0, or at mOffset*3 + mBmpWidth for tab 1, e.g. 130*3 + 100 = 490 = 360 +
	 * 130.
	 */
	public void updateTabCursor() {
		mTabCursor.clearAnimation();
		TranslateAnimation anim = null;

		// 取消动画
		anim = new TranslateAnimation(0, 0, 0, 0);
		mTabCursor.setAnimation(anim);

		if (mCurrentIndex == 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(mOffset, 0);
			mTabCursor.setImageMatrix(matrix);// 设置动画初始位置
		} else {
			Matrix matrix = new Matrix();
			matrix.setTranslate(mOffset * 3 + mBmpWidth, 0);
			mTabCursor.setImageMatrix(matrix);// 设置动画初始位置
		}
	}

	/**
	 * Records the selected tab and swaps pressed and normal backgrounds, icons and text colours
	 * between the two tabs.
	 */
	public void updateTab(int index) {
		mCurrentIndex = index;
		if (mCurrentIndex == 0) {
			mCollectionLayout.setBackgroundResource(R.drawable.stroll_search_tab_bg_press);
			mCollectionIcon.setBackgroundResource(R.drawable.stroll_search_collection_icon_press);
			mCollectionText.setTextColor(getResources().getColor(R.color.stroll_search_tab_text_select));
			mPageLayout.setBackgroundResource(R.drawable.stroll_search_tab_bg);
			mPageIcon.setBackgroundResource(R.drawable.favorite_page_icon);
			mPageText.setTextColor(getResources().getColor(R.color.stroll_search_tab_text_unselect));
		} else {
			mCollectionLayout.setBackgroundResource(R.drawable.stroll_search_tab_bg);
			mCollectionIcon.setBackgroundResource(R.drawable.stroll_search_collection_icon);
			mCollectionText.setTextColor(getResources().getColor(R.color.stroll_search_tab_text_unselect));
			mPageLayout.setBackgroundResource(R.drawable.stroll_search_tab_bg_press);
			mPageIcon.setBackgroundResource(R.drawable.favorite_page_icon_press);
			mPageText.setTextColor(getResources().getColor(R.color.stroll_search_tab_text_select));
		}
	}
	
	/**
	 * Acts only when the state really changes, so the many calls with false cost nothing when
	 * delete mode is already off. Both setters share mDelete, so the last one that changes state
	 * decides its icon.
	 */
	private void setCollectionDeleteState(boolean delete) {
		if (delete != mCollectionAdapter.getDeleteState()) {
			if (delete) {
				mDelete.setBackgroundResource(R.drawable.button_title_bar_ok);
			} else {
				mDelete.setBackgroundResource(R.drawable.button_title_bar_delete);
			}
			
			mCollectionAdapter.setDeleteState(delete);
		}
	}
	
	private void setPageListDeleteState(boolean delete) {
		if (delete != mPageListAdapter.getDeleteState()) {
			if (delete) {
				mDelete.setBackgroundResource(R.drawable.button_title_bar_ok);
			} else {
				mDelete.setBackgroundResource(R.drawable.button_title_bar_delete);
			}
			
			mPageListAdapter.setDeleteState(delete);
		}
	}
	
	/**
	 * Handles server replies; both request kinds carry their request back in the MessageBase, so
	 * the handler reads the type, direction or tag from it.
	 */
	private ActivityBase.BaseHandler mHandler = new ActivityBase.BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_ID_NET_SEND_RSP:
				MessageBase sendRsp = (MessageBase) msg.obj;
				PSUACBase sendUac = (PSUACBase) sendRsp.getReq();
				switch (sendUac.getAId()) {
				case PS_AID_FAVORITE_REQ:
					// The outer result reports whether the exchange itself worked, and getErrorId
					// reports what the server decided; each failure gets its own message.
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						FavoriteReq favoriteReq = (FavoriteReq)sendRsp.getReq();
						FavoriteRsp favoriteRsp = (FavoriteRsp)sendRsp.getRsp();
						if (0 == favoriteRsp.getErrorId()) {
							Object temp = favoriteReq.getTag();
							
							if (temp instanceof CollectionInfo) {
								CollectionInfo collection = (CollectionInfo)temp;
								// Removes by server id, the same key that was sent in the request.
								mCollectionList.removeByServerId(collection.getServerId());
								mCollectionAdapter.notifyDataSetChanged();
							} else if (temp instanceof PageInfo) {
								PageInfo page = (PageInfo)temp;
								mPageList.removeByServerId(page.getServerId());
								mPageListAdapter.notifyDataSetChanged();
							}
						} else {
							showErrorInfo(favoriteRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.favorite_fail);
					}
					break;
				case PS_AID_GET_FAVORITE_LIST_REQ:
					GetFavoriteListReq getFavoriteListReq = (GetFavoriteListReq)sendRsp.getReq();
					// Type 0 means pages and 1 means collections, matching the values the pull
					// listeners send.
					int type = getFavoriteListReq.getType();
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						GetFavoriteListRsp getFavoriteListRsp = (GetFavoriteListRsp)sendRsp.getRsp();
						if (0 == getFavoriteListRsp.getErrorId()) {
							// The list is replaced rather than extended on a pull-down (direction
							// 1), or whenever the reply's isContinue is 0, even on a pull-up.
							if (1 == getFavoriteListReq.getDirection() ||
									0 == getFavoriteListRsp.getIsContinue()) {
								if (type == 0) {
									mPageList.clear();
								} else if (1 == type) {
									mCollectionList.clear();
								}
							}
							
							ArrayList<BaseInfo> list = getFavoriteListRsp.getList();
							if (list != null) {
								// Each entry is cast by type, so a reply of type 0 must hold
								// PageInfo objects and one of type 1 must hold CollectionInfo
								// objects.
								for (BaseInfo temp : list) {
									if (type == 0) {
										PageInfo info = (PageInfo)temp;
										mPageList.add(info);
									} else if (1 == type) {
										CollectionInfo info = (CollectionInfo)temp;
										mCollectionList.add(info);
									}
								}
							}
							
							if (type == 0) {
								// After merging, the list is re-sorted with sort(5, false) before
								// the adapter redraws, so newly added items take their sorted
								// place.
								mPageList.sort(5, false);
								mPageListAdapter.notifyDataSetChanged();
							} else if (1 == type) {
								mCollectionList.sort(5, false);
								mCollectionAdapter.notifyDataSetChanged();
							}
						} else {
							showErrorInfo(getFavoriteListRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.get_fail);
					}
					
					// The refresh spinner is closed on every outcome, success or failure, for the
					// list whose type was requested.
					if (type == 0) {
						mPageListView.onRefreshComplete();
					} else if (1== type) {
						mCollectionListView.onRefreshComplete();
					}
					break;
				}
				break;
			}	
		}
	};
}
