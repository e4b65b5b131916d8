/*
 * Supplies rows for an adapter view such as a ListView from a LetterList of system letters, and
 * reads that list directly for its count and items. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. For each row it sets the new-marker and the time, then builds
 * the text from the letter's type, its sender flag and, for some types, the page or collection it
 * refers to. Only incoming friend requests (type 1) that have not been replied to show the
 * agree/refuse buttons, and both buttons carry the letter as their tag.
 */
package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.LinearLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.Util;

public class MessageAdapter extends BaseAdapter implements E.PS, E.DataBase
{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * This is the caller's list, not a copy, so getCount and getItem always see its current
	 * contents.
	 */
	private LetterList mList = null;
	
	public MessageAdapter(Context context, LetterList list)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
	}
	
	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is just the row position, so it does not stay the same for a letter when the list
		// is reordered or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		// A null view means no recycled row is available, so a new row is inflated and its child
		// views are looked up once and stored in a holder.
		if(view == null)
		{
			view = mInflater.inflate(R.layout.message_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.mNew = (ImageViewBase)view.findViewById(R.id.message_item_new);
			viewHolder.mTime = (TextViewBase)view.findViewById(R.id.message_item_time);
			viewHolder.mContent = (TextViewBase)view.findViewById(R.id.message_item_content);
			viewHolder.mButtonLayout = (LinearLayoutBase)view.findViewById(R.id.message_item_button_layout);
			viewHolder.mAgree = (ButtonBase)view.findViewById(R.id.message_item_agree);
			viewHolder.mRefuse = (ButtonBase)view.findViewById(R.id.message_item_refuse);
			
			// The holder is stored in the tag so the else branch can take it back from a recycled
			// row without calling findViewById again.
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		Letter letter = mList.get(position);
		//更新消息为已读
		if(1 == letter.getRead())
		{
			viewHolder.mNew.setVisibility(View.GONE);
		}
		else
		{
			// An unread letter shows the new-marker only when its sender flag is false, but the
			// read update below still runs for every unread letter, including sent ones.
			if(letter.getIsSender())
			{
				viewHolder.mNew.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.mNew.setVisibility(View.VISIBLE);
			}
			// The update runs only when getRead() is not 1. The value 1 passed here matches the
			// check above.
			DBBase.getInstance().updateLetterRead(letter.getServerId(), 1);
		}
		
		viewHolder.mTime.setText(Util.formatTime(letter.getTime()));
		// Both buttons hold the letter so a click listener can take it from the clicked view's
		// tag.
		viewHolder.mAgree.setTag(letter);
		viewHolder.mRefuse.setTag(letter);
		
		// Every branch sets the button layout's visibility because rows are recycled, so a row
		// last used for a friend request would otherwise keep its buttons. Types 5 and any unknown
		// type fall to default.
		switch(letter.getType())
		{
			case 1:
			{
				if(letter.getIsSender())
				{
					// Names are always shown as show-name followed by the id in brackets. For
					// example, show-name N with id 42 gives N(42) between the prefix and suffix
					// strings.
					String nick = mContext.getResources().getString(R.string.system_message_send_add_friend_prefix) + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_send_add_friend_suffix);
					viewHolder.mContent.setEmojiText(nick);
					viewHolder.mButtonLayout.setVisibility(View.GONE);
				}
				else
				{
					// Only this branch uses setHtmlText, because the text contains a br tag and a
					// font tag that put the request's own content on a second line in a colour.
					String nick = letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_add_friend) + "<br><font color='#D8C4A8'>" + letter.getContent() + "</font>";
					viewHolder.mContent.setHtmlText(nick);
					
					// Both buttons are disabled as well as hidden, so a recycled row cannot act on
					// an answered request.
					if(letter.getReplied())
					{
						viewHolder.mAgree.setEnabled(false);
						viewHolder.mRefuse.setEnabled(false);
						
						viewHolder.mButtonLayout.setVisibility(View.GONE);
					}
					else
					{
						viewHolder.mAgree.setEnabled(true);
						viewHolder.mRefuse.setEnabled(true);
						
						viewHolder.mButtonLayout.setVisibility(View.VISIBLE);
					}
				}
				
				break;
			}
			case 2:
			{
				// Types 2 and 3 build the same shape of text and differ only in their string
				// resources, with one wording for a sender letter and another for a received one.
				String nick = "";
				if(letter.getIsSender())
				{
					nick = nick + mContext.getResources().getString(R.string.system_message_add_friend_agree_my_prefix) + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_add_friend_agree_my_suffix);
				}
				else
				{
					nick = nick + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_add_friend_agree_other);
				}
				
				viewHolder.mContent.setEmojiText(nick);
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
			case 3:
			{
				String nick = "";
				if(letter.getIsSender())
				{
					nick = nick + mContext.getResources().getString(R.string.system_message_add_friend_refuse_my_prefix) + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_add_friend_refuse_my_suffix);
				}
				else
				{
					nick = nick + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_add_friend_refuse_other);
				}
				
				viewHolder.mContent.setEmojiText(nick);
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
			case 4:
			{
				String nick = letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_delete_friend);
				viewHolder.mContent.setEmojiText(nick);
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
			case 6:
			{
				String msg = "";
				if(letter.getIsSender())
				{
					msg = msg + mContext.getResources().getString(R.string.system_message_recommend_my_prefix) + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_recommend_my_suffix);
					// The page or collection label is added only for sender letters, and it is
					// added even when the matching info object is null. A content type other than
					// 0 or 1 adds no label.
					if(letter.getContentType() == 0)
					{
						msg = msg + mContext.getResources().getString(R.string.system_message_page);
					}
					else if(1 == letter.getContentType())
					{
						msg = msg + mContext.getResources().getString(R.string.system_message_collection);
					}
				}
				else
				{
					msg = msg + letter.getUserShowName() + "(" + letter.getUserId() + ")" + mContext.getResources().getString(R.string.system_message_recommend_other);
				}
				
				// The title is added in the 《》 brackets only when the info object is present.
				// Otherwise the text ends after the label or the recommend string.
				if(letter.getContentType() == 0)
				{
					PageInfo pageInfo = letter.getContentPage();
					if(pageInfo != null)
					{
						msg = msg + "《" + pageInfo.getTitle() + "》";
					}
				}
				else if(1 == letter.getContentType())
				{	
					CollectionInfo collectionInfo = letter.getContentCollection();
					if(collectionInfo != null)
					{
						msg = msg + "《" + collectionInfo.getName() + "》";
					}
				}
				
				viewHolder.mContent.setEmojiText(msg);
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
			case 7:
			{
				String msg = "";
				
				if(letter.getIsSender())
				{
					msg = msg + Util.getResString(R.string.system_message_chosen_my_prefix);
				}
				else
				{
					msg = msg + Util.getResString(R.string.system_message_chosen_other_prefix);
					msg = msg + letter.getUserShowName() + "(" + letter.getUserId() + ")";
				}
				msg = msg + Util.getResString(R.string.system_message_chosen_middle);
				
				// Unlike type 6, the page or collection label here is added only together with a
				// non-null title, and the suffix is always added last.
				if(letter.getContentType() == 0)
				{
					PageInfo pageInfo = letter.getContentPage();
					if(pageInfo != null)
					{
						msg = msg + Util.getResString(R.string.system_message_page);
						msg = msg + "《" + pageInfo.getTitle() + "》";
					}
				}
				else if(1 == letter.getContentType())
				{	
					CollectionInfo collectionInfo = letter.getContentCollection();
					if(collectionInfo != null)
					{
						msg = msg + Util.getResString(R.string.system_message_collection);
						msg = msg + "《" + collectionInfo.getName() + "》";
					}
				}
				
				if(letter.getIsSender())
				{
					msg = msg + Util.getResString(R.string.system_message_chosen_my_suffix);
				}
				else
				{
					msg = msg + Util.getResString(R.string.system_message_chosen_other_suffix);
				}
				
				viewHolder.mContent.setEmojiText(msg);
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
			case 8:
			{
				String msg = "";
				
				// The title goes in round brackets before the delete string. If the content type
				// is neither 0 nor 1, msg stays empty and the row shows no text.
				if(letter.getContentType() == 0)
				{
					PageInfo pageInfo = letter.getContentPage();
					if(pageInfo != null)
					{
						msg = msg + "(" + pageInfo.getTitle() + ")";
					}
					
					msg = msg + mContext.getResources().getString(R.string.system_message_delete);
				}
				else if(1 == letter.getContentType())
				{	
					CollectionInfo collectionInfo = letter.getContentCollection();
					if(collectionInfo != null)
					{
						msg = msg + "(" + collectionInfo.getName() + ")";
					}
					
					msg = msg + mContext.getResources().getString(R.string.system_message_delete);
				}
				
				viewHolder.mContent.setEmojiText(msg);
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
			// Unhandled types show the letter's raw content.
			default:
			{
				viewHolder.mContent.setEmojiText(letter.getContent());
				viewHolder.mButtonLayout.setVisibility(View.GONE);
				break;
			}
		}
		
		return view;
	}
	
	/**
	 * Holds the child views found when a row is inflated, so rebinding a recycled row needs no
	 * lookups.
	 */
	static class ViewHolder
	{
		ImageViewBase mNew;					// 消息是否为新
		TextViewBase mTime;					// 时间
		TextViewBase mContent;				// 系统消息内容
		LinearLayoutBase mButtonLayout;		// 同意/拒绝按钮布局
		ButtonBase mAgree;					// 同意按钮
		ButtonBase mRefuse;					// 拒绝按钮
	}
}
