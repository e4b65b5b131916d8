/*
 * Supplies one full page view per PageInfo to a ViewPager, showing title, owner or sender,
 * weather, event time and content. When the list is empty, getCount reports one item and
 * instantiateItem builds a placeholder that shows only the empty-list message. Each built page is
 * tagged with its position, and its PageInfo's update-view flag is cleared. After
 * notifyDataSetChanged, getItemPosition reads the tag and the flag, so a page is rebuilt only when
 * its flag has been set again, its position is out of range, or it has no tag. Pages whose content
 * still needs fetching send a content request carrying the collection ids given at construction.
 */
package com.lanbevex.lanbevex.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.GetPageContentReq;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.SpinnerBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.lanbevex.util.Util;
import com.lanbevex.lanbevex.util.WeatherInfo;

public class PageViewerAdapter extends PagerAdapter implements E.DataBase, E.PS, E.SortType {
	private ActivityBase mActivity = null;
	private PageList mList = null;
	private LayoutInflater mInflater = null;
	private int mCollectionLocalId = 0;
	private int mCollectionServerId = 0;
	private int mPageOwner = 0; 
	private int mForCollectionLocalId = 0;  //这几个id用于获取页内容的请求
	private WeatherAdapter mWeatherAdapter = null;
	/**
	 * This is stored and exposed through getSortType; instantiateItem itself does not read it.
	 */
	private int mSortType = 2;

	

	public PageViewerAdapter(ActivityBase activity, PageList list, int collectionLocalId, int collectionServerId, int pageOwner, int forCollectionLocalId, int sortType) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mList = list;
		this.mCollectionLocalId = collectionLocalId;
		this.mCollectionServerId = collectionServerId;
		this.mPageOwner = pageOwner;
		this.mForCollectionLocalId = forCollectionLocalId;
		// One weather adapter is shared by the weather spinner of every page.
		mWeatherAdapter = new WeatherAdapter(mActivity);
		this.mSortType = sortType;
	}

	@Override
	public int getCount() {
		// An empty list still reports one item, so the pager has a page on which to show the
		// empty-list message.
		return (this.mList.size()==0)? 1 : this.mList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {    
	    // POSITION_NONE makes the ViewPager destroy and re-create the page, while
	    // POSITION_UNCHANGED keeps it. The empty-list placeholder has no tag, so it is always
	    // rebuilt, for example once pages are added.
	    int result = POSITION_NONE;
	    Object temp = ((View)object).getTag();
	    if (null != temp) {
	    	int position = ((Integer)temp).intValue();
	    	if ((position >= 0) && (position < mList.size())) {
	    		PageInfo page = mList.get(position);
	    		if (null != page) {
	    			if (false == page.getUpdateView()) result = POSITION_UNCHANGED;
	    		}
	    	}
	    }
	    return result;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page view itself is the key object that instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if (null != object) {
			View view = (View)object;
			TextViewBase content = (TextViewBase)view.findViewById(R.id.page_viewer_item_content);
			// The content view's destroy is called before the page view is removed from the pager.
			content.destroy();
			
			((ViewPager)container).removeView(view);
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.page_viewer_item, null);
		
		RelativeLayoutBase titleLayout = (RelativeLayoutBase)view.findViewById(R.id.page_viewer_item_title_layout);
		RelativeLayoutBase weatherLayout = (RelativeLayoutBase)view.findViewById(R.id.page_viewer_item_weather_layout);
		ImageViewBase privacy = (ImageViewBase)view.findViewById(R.id.page_viewer_item_privacy);
		ImageViewBase portrait = (ImageViewBase)view.findViewById(R.id.page_viewer_item_portrait);
		TextViewBase nick = (TextViewBase)view.findViewById(R.id.page_viewer_item_nick);
		TextViewBase title = (TextViewBase)view.findViewById(R.id.page_viewer_item_title);
		SpinnerBase weather = (SpinnerBase)view.findViewById(R.id.page_viewer_item_weather);
		TextViewBase time = (TextViewBase)view.findViewById(R.id.page_viewer_item_event_time);
		TextViewBase content = (TextViewBase)view.findViewById(R.id.page_viewer_item_content);

		// Here position can only be 0, the one position getCount allows for an empty list.
		if (mList.size() == 0) { //空列表, 只显示提示
			titleLayout.setVisibility(View.GONE);
			weatherLayout.setVisibility(View.GONE);
			content.setText(R.string.page_list_empty);
		}
		else {
			PageInfo info = mList.get(position);
			
			titleLayout.setVisibility(View.VISIBLE);
			weatherLayout.setVisibility(View.VISIBLE);
			// The owner's own pages show the privacy icon instead of a portrait and nick: 0 shows
			// the lock icon and any other value shows the unlock icon.
			if (ApplicationBase.isOwner(info.getUserId())) { //藏主的页,显示隐私
				privacy.setVisibility(View.VISIBLE);
				portrait.setVisibility(View.GONE);
				nick.setVisibility(View.GONE);
				
				if (0 == info.getPrivacy())  //privacy(0),public(1)
					privacy.setImageResource(R.drawable.edit_page_lock);
				else 
					privacy.setImageResource(R.drawable.edit_page_unlock);;
			}
			else { //赠阅的页, 显示头像/nick
				privacy.setVisibility(View.GONE);
				//portrait和nick只把user记录在tag里
				UserInfo user = DBBase.getInstance().getUserInfo(info.getUserId());
				if (null != user) {
					portrait.setVisibility(View.VISIBLE);
					nick.setVisibility(View.VISIBLE);
					portrait.setTag(user);
					nick.setTag(user);
					nick.setEmojiText(user.getShowName());
					
					// The rounded result of a request made without a callback is used when it is
					// not null. When it is null, the default portrait is shown and a second
					// request with a callback rounds and sets the bitmap once it is delivered.
					Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(mActivity, portrait,
							R.drawable.setting_profile_portrait_default, 2,
							user.getPortraitUrl(), portrait.getWidth(), portrait.getHeight(), null));
					if (null == bmp) {
						portrait.setImageResource(R.drawable.setting_profile_portrait_default);
						ImageUtil.loadImage(mActivity, portrait,
								R.drawable.setting_profile_portrait_default, 2,
								user.getPortraitUrl(), portrait.getWidth(), portrait.getHeight(),
								new LoadImageCallback() {
							@Override
							public void callback(String key, Bitmap bitmap) {
								Bitmap round = ImageUtil.getRoundedBitmap(bitmap);
								if (null != round)
									portrait.setImageBitmap(round);
							}
						});
					}
					else portrait.setImageBitmap(bmp);
				}
				else {
					portrait.setVisibility(View.GONE);
					nick.setVisibility(View.GONE);
				}
			}
			
			// Weather 0 hides the spinner; any other value selects the entry at WeatherInfo's
			// index and makes the spinner non-clickable, so it only displays.
			if (info.getWeather() == 0)
				weather.setVisibility(View.GONE);
			else {
				weather.setVisibility(View.VISIBLE);
				weather.setAdapter(mWeatherAdapter);
				weather.setSelection(WeatherInfo.getWeatherIndex(info.getWeather()));
				weather.setClickable(false);
			}
			
			
			// When the value is 1, a content request for this page's server id is sent each time
			// the page is built, while any stored content or a loading message is shown. The
			// request also carries the local collection id, page owner and target collection id
			// given at construction.
			if (1 == info.getNeedUpdate()) { //需要去服务器获取内容
				if (Util.isEmptyString(info.getContent()))
					content.setText(R.string.page_content_getting);
				else content.setHtmlText(info.getContent());
				
				ActivityBase.sendMsgToServer(
						new MessageBase(new GetPageContentReq(mCollectionServerId, new int[]{info.getServerId()},
						new GetPageContentReq.GetPageContentTag(mCollectionLocalId, mPageOwner, mForCollectionLocalId))
						, mActivity.getActivityMessenger()));
			}
			else content.setHtmlText(info.getContent());
			title.setEmojiText(info.getTitle());
			time.setText(Util.formatTimeForPage(info.getEventTime()));
			// Clearing this flag and then tagging the view lets getItemPosition keep this page on
			// later refreshes until the flag is set to true again.
			info.setUpdateView(false); //显示完毕, 标志updateView, 以便下次界面刷新时可以被复用
			view.setTag(position);
		}
		
		((ViewPager)container).addView(view, 0);
		
		return view;
	}
	
	public int getSortType() {
		return this.mSortType;
	}
    public void setSortType(int type) {
    	this.mSortType = type;
    	// This only stores the type and refreshes; each page stays unless getItemPosition reports
    	// it as changed.
    	this.notifyDataSetChanged();
    }

}
