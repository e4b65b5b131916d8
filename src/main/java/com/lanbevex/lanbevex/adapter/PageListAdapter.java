/*
 * Binds page records to rows of the page_list_item layout for a list view, recycling row views
 * through a ViewHolder kept in each row's tag. The list may hold PageInfo or StrollPageInfo items,
 * and getView reads each kind through its own getters into shared local values. It then applies
 * those values to the row under the show flags fixed at construction and the multi-select, delete
 * and sort settings changed later. For PageInfo rows the date labels come from getMonth and
 * getDay, whose output depends on the sort type, so setSortType redraws the list.
 */
package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.LinearLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;
import java.util.Date;

//页的显示列表: 日期, 标题, nick, 评论/阅读/推荐数
public class PageListAdapter extends BaseAdapter implements E.DataBase ,E.SortType{
	private static final String TAG = "PageListAdapter";
	private Context mContext = null;
	/**
	 * Held by reference, not copied; getCount reads its size on every call, so the caller's
	 * changes show after notifyDataSetChanged.
	 */
	private ArrayList<?> mList = null;  //PageInfo / StrollPageInfo
	private LayoutInflater mInflater = null;
	private boolean mSupportMultiSelect = false;  //是否支持多选, 如果false, 每条纪录不显示checkbox
	/**
	 * When true, every row shows its delete button; only setDeleteState changes it, and that call
	 * also refreshes the list.
	 */
	private boolean mDeleteState = false;

	private boolean mShowTime = false;    //是否显示日期
	private boolean mShowNick = false;    //是否显示nick
	private boolean mShowCount = false;   //是否显示评论/阅读/推荐数
	/**
	 * Sort type 3 makes PageInfo rows show update-time labels; any other value, including the
	 * default 2, shows the event month and year.
	 */
	private int mSortType = 2;
	
	public PageListAdapter(Context context, ArrayList<?> list, 
			boolean showDate, boolean showNick, boolean showCount, int sortType) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(mContext);
		this.mShowTime = showDate;
		this.mShowNick = showNick;
		this.mShowCount = showCount;
			
		this.mSortType = sortType;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing, and getView's instanceof checks
		// then treat that null as an unknown item.
		return ((position>=0) && (position<this.mList.size()))? this.mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder in its tag, so every view below must be set on each bind or it keeps the previous
		// item's state.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.page_list_item, null);
			
			holder = new ViewHolder();
			holder.mCheck = (CheckBoxBase)convertView.findViewById(R.id.page_list_item_check);
			holder.mTimeLayout = (LinearLayoutBase)convertView.findViewById(R.id.page_list_item_time_layout);
			holder.mMonth = (TextViewBase)convertView.findViewById(R.id.page_list_item_month);
			holder.mDay = (TextViewBase)convertView.findViewById(R.id.page_list_item_day);
			holder.mContent = (TextViewBase)convertView.findViewById(R.id.page_list_item_content);
			holder.mImage = (ImageViewBase)convertView.findViewById(R.id.page_list_item_image);
			holder.mNick = (TextViewBase)convertView.findViewById(R.id.page_list_item_nick);
			holder.mCountLayout = (LinearLayoutBase)convertView.findViewById(R.id.page_list_item_count_layout);
			holder.mCommentCount = (TextViewBase)convertView.findViewById(R.id.page_list_item_comment_count);
			holder.mReadCount = (TextViewBase)convertView.findViewById(R.id.page_list_item_read_count);
			holder.mRecommendCount = (TextViewBase)convertView.findViewById(R.id.page_list_item_recommend_count);
			
			holder.mDelete = (ButtonBase)convertView.findViewById(R.id.page_list_item_delete);
			holder.mNew = (ImageViewBase)convertView.findViewById(R.id.page_list_item_new);
			holder.mUpload = (ButtonBase)convertView.findViewById(R.id.page_list_item_upload_state);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//显示数据
		boolean check = false;
		String month = "";
		String day = "";
		String title = "";
		String sumImg = "";
		boolean needUpdate = false;
		int comment = 0;
		int read = 0;
		int recommend = 0;
		String nick = "";
		
		Object temp = this.getItem(position);
		if (temp instanceof PageInfo) {
			PageInfo info = (PageInfo)this.getItem(position);
			check = info.getChecked();
			
			month = getMonth(info);
			day = getDay(info);
			title = info.getTitle();
			sumImg = info.getSumImg();
			// Only a value of exactly 1 counts as needing update.
			needUpdate = (1==info.getNeedUpdate())? true : false;
			comment = info.getCommentCount();
			read = info.getReadCount();
			recommend = 0;
			nick = info.getUserShowName();
			
			//设置上传状态
			DebugBase.Log(TAG, "getView getChangeState["+info.getChangeState()+"] getUpdateState["+info.getUpdateState()+"]");
			// Change state 0 hides the upload button. Otherwise update states 0 to 3 choose the
			// wait, pause, fail or start drawable, and any other value hides it; for example,
			// change state 2 with update state 1 shows the pause background.
			if (info.getChangeState() == 0) { //如果无修改, 不显示状态按钮
				holder.mUpload.setVisibility(View.GONE);
			}
			else { //有修改状态, 显示相关的状态按钮: 等待上传/暂停上传/上传失败/上传中
				holder.mUpload.setVisibility(View.VISIBLE);
				switch (info.getUpdateState()) {
				case 0:
					holder.mUpload.setBackgroundResource(R.drawable.button_upload_wait);
					break;
				case 1:
					holder.mUpload.setBackgroundResource(R.drawable.button_upload_pause);
					break;
				case 2:
					holder.mUpload.setBackgroundResource(R.drawable.button_upload_fail);
					break;
				case 3:
					holder.mUpload.setBackgroundResource(R.drawable.button_upload_start);
					break;
				default:
					holder.mUpload.setVisibility(View.GONE);
					break;
				}
			}
		}
		else if (temp instanceof StrollPageInfo) {
			StrollPageInfo info = (StrollPageInfo)this.getItem(position);
			check = false;
			
			month = Util.getMonth(info.getStrollPageEventTime());
			day = Util.getDayOfMonth(info.getStrollPageEventTime());
			title = info.getStrollPageTitle();
			sumImg = info.getStrollPageSumImg();
			needUpdate = (1==info.getPageNeedUpdate())? true : false;
			comment = info.getStrollPageCommentCount();
			read = info.getStrollPageReadCount();
			recommend = 0;
			
			// Stroll items carry only a user id, so the nick is looked up in the database on every
			// bind; it stays empty when no user is found or the show name is empty.
			UserInfo user = DBBase.getInstance().getUserInfo(info.getUserId());
			if (user!=null && !Util.isEmptyString(user.getShowName())) {
				nick = user.getShowName();
			}
			// Stroll items have no upload state, so the button is always hidden for them.
			holder.mUpload.setVisibility(View.GONE);
		}
		
		//设置显示状态
		if (this.mSupportMultiSelect) { //多选
			holder.mCheck.setVisibility(View.VISIBLE);
		}
		else {
			holder.mCheck.setVisibility(View.GONE);
		}
		// This is set even when the checkbox is hidden, so a recycled row never keeps the previous
		// item's check.
		holder.mCheck.setChecked(check);
		
		if (this.mShowTime) {
			holder.mTimeLayout.setVisibility(View.VISIBLE);
			// In update-time mode getMonth returns empty for today and yesterday, and that empty
			// value hides the month view, leaving only the day label.
			if (Util.isEmptyString(month)) 
				holder.mMonth.setVisibility(View.GONE);
			else {
				holder.mMonth.setVisibility(View.VISIBLE);
				holder.mMonth.setHtmlText(month);
			}
			// HTML text is used because getDay can return markup, such as the small year suffix.
			holder.mDay.setHtmlText(day);
		}
		else holder.mTimeLayout.setVisibility(View.GONE);
		holder.mContent.setEmojiText(title);
		if (Util.isEmptyString(sumImg))
			holder.mImage.setVisibility(View.GONE);
		else holder.mImage.setVisibility(View.GONE);  //暂时不显示
		
		if (this.mShowNick) {
			holder.mNick.setVisibility(View.VISIBLE);
			holder.mNick.setEmojiText(nick);
		}
		else holder.mNick.setVisibility(View.GONE);
		
		if (this.mShowCount) {
		    holder.mCountLayout.setVisibility(View.VISIBLE);
		    // Counts are shown with a leading space, so 12 comments become " 12"; recommend is
		    // always 0 here.
		    holder.mCommentCount.setText(" "+comment);
		    holder.mReadCount.setText(" "+read);
		    holder.mRecommendCount.setText(" "+recommend);
		}
		else holder.mCountLayout.setVisibility(View.GONE);
		
		// The row's item is stored on the delete and upload buttons, so a click listener reading
		// the tag gets the record rather than a position.
		holder.mDelete.setTag(temp);
		if (mDeleteState) holder.mDelete.setVisibility(View.VISIBLE);
		else holder.mDelete.setVisibility(View.GONE);
		
		if (needUpdate) holder.mNew.setVisibility(View.GONE);
		else holder.mNew.setVisibility(View.GONE);
		
		holder.mUpload.setTag(temp);
			
		return convertView;
	}

	static class ViewHolder {
		CheckBoxBase mCheck;
		LinearLayoutBase mTimeLayout;
		TextViewBase mMonth;
		TextViewBase mDay;
		TextViewBase mContent;
		ImageViewBase mImage;
		TextViewBase mNick;
		LinearLayoutBase mCountLayout;
		TextViewBase mCommentCount;
		TextViewBase mReadCount;
		TextViewBase mRecommendCount;
		ButtonBase mDelete;
		ImageViewBase mNew;
		ButtonBase mUpload;
	}
	
	public void setMultiSelect(boolean support) {
		this.mSupportMultiSelect = support;
	}
	
	public boolean getMultiSelect() {
		return this.mSupportMultiSelect;
	}
	
	public boolean getDeleteState() {
		return this.mDeleteState;
		
	}
	public void setDeleteState(boolean state) {
		this.mDeleteState = state;
		// The list refreshes at once so the delete buttons show or hide on every visible row;
		// setMultiSelect does not refresh, so its checkbox change appears on the next bind.
		this.notifyDataSetChanged();
	}
	
	public int getSortType() {
		return this.mSortType;
	}
    public void setSortType(int type) {
    	this.mSortType = type;
    	// Refreshing makes every visible row recompute its date labels under the new sort type.
    	this.notifyDataSetChanged();
    }
    
    /**
     * In update-time mode (sort type 3) this gives 今天 for the current date, 昨天 when the day of
     * month is one less in the same month and year, and the day of month otherwise. For example,
     * an update on the 9th viewed on the 10th gives 昨天, but an update on the 31st viewed on the
     * 1st gives the day of month because the months differ. In any other mode it returns the event
     * year with a small 年 suffix, so the day slot shows the year.
     */
    public String getDay(PageInfo page) {
	    String result = "";
		if (3 == getSortType()) { //按更新时间显示
			try {
				String datetime = page.getUpdateTime();
				Date date = Util.getDate(datetime);
				Date current = new Date(System.currentTimeMillis());
				
				if (date.getYear() == current.getYear() && date.getMonth()== current.getMonth()) { //本月本年
					if (date.getDate()==current.getDate()) 
						result = "今天";
					else if (date.getDate()+1==current.getDate()) 
						result = "昨天";
					else result = Util.getDayOfMonth(datetime);
				}
				else result = Util.getDayOfMonth(datetime);
			}
			catch (Exception e) {
				// Any parse or comparison failure is logged and leaves an empty label.
				DebugBase.Log_e(TAG, "getDay e["+e.toString()+"]");
			}
		}
		else { //按事件时间显示年份
			result = Util.getYear(page.getEventTime()) + "<small>年</small>";
		}
		return result;
	}
	
	/**
	 * Mirrors getDay. In update-time mode it is empty for today and yesterday, which makes getView
	 * hide the month view, and otherwise it is the month number of the update time plus 月. In
	 * other modes it is the month number of the event time plus 月.
	 */
	public String getMonth(PageInfo page) {
		String result = "";
		if (3 == getSortType()) { //按更新时间显示
			try {
				String datetime = page.getUpdateTime();
				Date date = Util.getDate(datetime);
				Date current = new Date(System.currentTimeMillis());
				if (date.getYear() == current.getYear() && date.getMonth()== current.getMonth()) { //本月本年
					if (date.getDate()==current.getDate()) 
						result = "";
					else if (date.getDate()+1==current.getDate()) 
						result = "";
					else result = Util.getMonthNum(page.getUpdateTime()) + "月";
				}
				else result = Util.getMonthNum(page.getUpdateTime()) + "月";
			}
			catch (Exception e) {
				DebugBase.Log_e(TAG, "getDay e["+e.toString()+"]");
			}
		}
		else { //按事件时间显示月份
			result = Util.getMonthNum(page.getEventTime()) + "月";
		}
		return result;
	}
}
