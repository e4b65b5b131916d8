/*
 * Supplies a ViewPager with one page per entry in a StrollPageList, or with a single placeholder
 * page showing the empty-list message when the list is empty. instantiateItem inflates the page
 * layout and fills it from the entry: the author's name and portrait from the DBBase user record,
 * a read-only weather spinner, the title, the event time and the content. When the entry still
 * needs its content, it asks the server for it instead. Each built view is tagged with its list
 * index and the entry's update-view flag is cleared, so getItemPosition keeps that view until the
 * flag is set again. One WeatherAdapter is shared by all pages.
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
import com.lanbevex.lanbevex.ps.GetStrollPageReq;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.SpinnerBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.StrollPageList;
import com.lanbevex.lanbevex.util.Util;
import com.lanbevex.lanbevex.util.WeatherInfo;

public class StrollPageViewerAdapter extends PagerAdapter implements E.DataBase, E.PS {
	private StrollPageList mList;
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	/**
	 * Created once in the constructor and handed to every page's weather spinner.
	 */
	private WeatherAdapter mWeatherAdapter = null;
	
	public StrollPageViewerAdapter(ActivityBase activity, StrollPageList list) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		mList = list;

		mWeatherAdapter = new WeatherAdapter(mActivity);
	}

	@Override
	public int getCount() {
		// Never returns 0, so the pager always has a page to show: 0 entries gives 1 placeholder
		// page, 3 entries give 3 pages.
		return mList.size() == 0 ? 1 : mList.size();
	}

	// Pages whose view is already up to date keep their position; others are rebuilt
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild the view. The untagged placeholder
		// page and tags that no longer fall inside the list both end up here.
		int position = POSITION_NONE;
		Object obj = ((View) object).getTag();
		if (obj != null) {
			// The tag is the list index that instantiateItem stored when it built this view.
			int index = (Integer) obj;
			if (index >= 0 && index < mList.size()) {
				StrollPageInfo strollPageInfo = mList.get(index);
				if (strollPageInfo != null && !strollPageInfo.getUpdateView()) {
					position = POSITION_UNCHANGED;
				}
			}
		}
		return position;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so identity is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null) {
			View view = (View) object;
			TextViewBase pageContent = (TextViewBase) view
					.findViewById(R.id.page_viewer_item_content);
			// Assumes every page view was inflated from page_viewer_item, so the content view is
			// always present to be destroyed before removal.
			pageContent.destroy();
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent; it is attached to the container only at the end of this
		// method.
		View view = mInflater.inflate(R.layout.page_viewer_item, null);
		
		RelativeLayoutBase titleLayout = (RelativeLayoutBase) view
				.findViewById(R.id.page_viewer_item_title_layout);
		RelativeLayoutBase weatherLayout = (RelativeLayoutBase) view
				.findViewById(R.id.page_viewer_item_weather_layout);
		ImageViewBase privacy = (ImageViewBase) view
				.findViewById(R.id.page_viewer_item_privacy);
		final ImageViewBase portrait = (ImageViewBase) view
				.findViewById(R.id.page_viewer_item_portrait);
		TextViewBase nick = (TextViewBase) view
				.findViewById(R.id.page_viewer_item_nick);
		TextViewBase title = (TextViewBase) view
				.findViewById(R.id.page_viewer_item_title);
		SpinnerBase weather = (SpinnerBase) view
				.findViewById(R.id.page_viewer_item_weather);
		TextViewBase time = (TextViewBase) view
				.findViewById(R.id.page_viewer_item_event_time);
		TextViewBase content = (TextViewBase) view
				.findViewById(R.id.page_viewer_item_content);

		// Only reached for the single placeholder position; the title and weather rows are hidden
		// and no tag is set.
		if (mList.size() == 0) {
			titleLayout.setVisibility(View.GONE);
			weatherLayout.setVisibility(View.GONE);
			content.setText(R.string.page_list_empty);
		} else {
			final StrollPageInfo info = mList.get(position);
			titleLayout.setVisibility(View.VISIBLE);
			weatherLayout.setVisibility(View.VISIBLE);

			// The privacy icon is hidden on every page.
			privacy.setVisibility(View.GONE);

			final UserInfo user = DBBase.getInstance().getUserInfo(
					info.getUserId());
			if (user != null) {
				portrait.setVisibility(View.VISIBLE);
				nick.setVisibility(View.VISIBLE);
				// Attaches the user record to both views so it can be read back from them later.
				portrait.setTag(user);
				nick.setTag(user);

				nick.setEmojiText(user.getShowName());

				// The first load passes no callback and its result is rounded at once. If that
				// gives null, the default drawable is shown and a second load is made whose
				// callback rounds the delivered bitmap and sets it.
				Bitmap bmp = ImageUtil
						.getRoundedBitmap((ImageUtil.loadImage(mActivity, portrait,
								R.drawable.setting_profile_portrait_default, 2,
								user.getPortraitUrl(), portrait.getWidth(),
								portrait.getHeight(), null)));
				if (bmp == null) {
					portrait.setImageResource(R.drawable.setting_profile_portrait_default);
					ImageUtil.loadImage(mActivity, portrait,
							R.drawable.setting_profile_portrait_default, 2,
							user.getPortraitUrl(), portrait.getWidth(),
							portrait.getHeight(), new LoadImageCallback() {
								@Override
								public void callback(String imageUrl,
										Bitmap bitmap) {
									bitmap = ImageUtil
											.getRoundedBitmap(bitmap);
									if (bitmap != null) {
										portrait.setImageBitmap(bitmap);
									}
								}
							});
				} else {
					portrait.setImageBitmap(bmp);
				}
			} else {
				// if the user can't be found, hide the portrait
				portrait.setVisibility(View.GONE);
				nick.setVisibility(View.GONE);
			}

			// A weather value of 0 hides the spinner. Any other value selects the position that
			// WeatherInfo maps it to, and the spinner is disabled so the user cannot change it.
			if (info.getStrollPageWeather() == 0) {
				weather.setVisibility(View.GONE);
			} else {
				weather.setVisibility(View.VISIBLE);
				weather.setAdapter(mWeatherAdapter);
				weather.setSelection(WeatherInfo.getWeatherIndex(info
						.getStrollPageWeather()));
				weather.setEnabled(false);
			}
			
			// A value of 1 shows the loading text instead of content and sends a request for this
			// page's server id. The reply goes to the activity's messenger, not to this adapter.
			if (1 == info.getPageNeedUpdate()) {
				content.setText(R.string.page_content_getting);
				
				// The request takes an array of server ids; here it holds exactly one.
				int temp[] = new int[1];
				temp[0]= info.getStrollPageServerId();
				GetStrollPageReq getStrollPageReq = new GetStrollPageReq(temp);
				MessageBase message = new MessageBase(
						getStrollPageReq,
						mActivity.getActivityMessenger());
				ActivityBase.sendMsgToServer(message);
			} else {
				content.setHtmlText(info.getStrollPageContent());
			}

			title.setEmojiText(info.getStrollPageTitle());
			time.setText(Util.formatTimeForPage(info.getStrollPageEventTime()));
			// Clearing the flag lets getItemPosition report this view as unchanged on later data
			// refreshes.
			info.setUpdateView(false);

			view.setTag(position);
		}
		((ViewPager) container).addView(view, 0);
		return view;
	}
}
