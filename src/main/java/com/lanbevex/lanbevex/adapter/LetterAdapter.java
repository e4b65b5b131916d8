package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.LetterUserList;
import com.lanbevex.lanbevex.util.Util;

/**
 * Adapter for the letter list. Rows are recycled through ViewHolder, so every branch in getView
 * sets each view's state again instead of relying on the inflated defaults.
 */
public class LetterAdapter extends BaseAdapter implements E.PS, E.DataBase
{
	private static final String TAG = "LetterAdapter";	//调试用的标签
	
	private Context mContext = null;
	private LetterUserList mList = null;
	private LayoutInflater mInflater = null;
	
	private boolean mDeleteState = false;					//删除状态
	
	public LetterAdapter(Context context, LetterUserList list)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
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
		// The id is just the position, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		Letter letter = mList.get(position);
		
		if(view == null)
		{
			view = mInflater.inflate(R.layout.letter_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.mPortrait = (ImageViewBase)view.findViewById(R.id.letter_item_image);
			viewHolder.mNew = (ImageViewBase)view.findViewById(R.id.letter_item_new);
			viewHolder.mDelete = (ButtonBase)view.findViewById(R.id.letter_item_delete);
			viewHolder.mTime = (TextViewBase)view.findViewById(R.id.letter_item_time);
			viewHolder.mNick = (TextViewBase)view.findViewById(R.id.letter_item_nick);
			viewHolder.mContent = (TextViewBase)view.findViewById(R.id.letter_item_content);
			
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		String imageUrl = letter.getPortraitUrl();
		if(!Util.isEmptyString(imageUrl))
		{
			// Called with no callback, this returns a bitmap only when one is available right
			// away. A null result takes the placeholder-plus-async path below.
			Bitmap bitmap = ImageUtil.loadImage(mContext, 
					viewHolder.mPortrait, 
					R.drawable.setting_profile_portrait_default, 
					2, 
					imageUrl, 
					64, 
					64, 
					null);
			if(bitmap != null)
			{
				bitmap = ImageUtil.getRoundedBitmap(bitmap);
				if(bitmap != null)
				{
					viewHolder.mPortrait.setImageBitmap(bitmap);
				}
				else
				{
					// If rounding the immediate bitmap fails, the default portrait is shown
					// instead of an unrounded image.
					viewHolder.mPortrait.setImageBitmap(ImageUtil.loadImage(mContext, 
							viewHolder.mPortrait, 
							R.drawable.setting_profile_portrait_default, 
							3, 
							"id:///2130838236", 
							null));
				}
			}
			else
			{
				// The default portrait is set before the async load starts. Otherwise a recycled
				// row would keep showing the previous letter's portrait until the download
				// finishes.
				viewHolder.mPortrait.setImageBitmap(ImageUtil.loadImage(mContext, 
						viewHolder.mPortrait, 
						R.drawable.setting_profile_portrait_default, 
						3, 
						"id:///2130838236", 
						null));
				
				//异步加载
				final ImageViewBase myImage = viewHolder.mPortrait;
				// The callback captures the ImageView, not the position. The rounded result goes
				// into whatever row this view holds when the load completes.
				ImageUtil.loadImage(mContext, 
						viewHolder.mPortrait, 
						R.drawable.setting_profile_portrait_default, 
						2, 
						imageUrl, 
						64, 
						64, 
						new LoadImageCallback()
						{
							@Override
							public void callback(String uri, Bitmap loadBitmap)
							{
								DebugBase.Log(TAG, "callback bitmap[" + loadBitmap + "]");
								
								Bitmap bitmap = ImageUtil.getRoundedBitmap(loadBitmap);
								// A null from rounding leaves the placeholder that was set above
								// in place.
								if(bitmap != null)
								{
									myImage.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
		else
		{
			// An empty portrait URL skips the network and goes straight to the default portrait.
			viewHolder.mPortrait.setImageBitmap(ImageUtil.loadImage(mContext, 
					viewHolder.mPortrait, 
					R.drawable.setting_profile_portrait_default, 
					3, 
					"id:///2130838236", 
					null));
		}
		
		//更新消息为已读
		if(1 == letter.getRead())
		{
			viewHolder.mNew.setVisibility(View.GONE);
		}
		else
		{
			// Letters this user sent never show the new marker, even while unread.
			if(letter.getIsSender())
			{
				viewHolder.mNew.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.mNew.setVisibility(View.VISIBLE);
			}
			// The read flag is written to the database as soon as the row is bound. The in-memory
			// letter is not changed here, so the marker still shows on this bind and disappears
			// only once the list is reloaded from the database. A value of 1 means read; any other
			// value is treated as unread.
			DBBase.getInstance().updateLetterRead(letter.getServerId(), 1);
		}
		
		// The letter is attached to the delete button so a shared click handler can tell which row
		// was pressed.
		viewHolder.mDelete.setTag(letter);
		if(mDeleteState)
		{
			viewHolder.mDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.mDelete.setVisibility(View.GONE);
		}
		
		viewHolder.mNick.setEmojiText(letter.getUserShowName());
		viewHolder.mTime.setText(Util.formatTime(letter.getTime()));
		viewHolder.mContent.setEmojiText(letter.getContent());
		
		return view;
	}
	
	public boolean getDeleteState()
	{
		return mDeleteState;
	}
	
	/**
	 * Calling notifyDataSetChanged rebinds every visible row, which shows or hides all delete
	 * buttons at once.
	 */
	public void setDeleteState(boolean deleteState)
	{
		this.mDeleteState = deleteState;
		
		//更新状态
		notifyDataSetChanged();
	}
	
	static class ViewHolder
	{
		ImageViewBase mPortrait;			// 用户头像
		ImageViewBase mNew;					// 消息是否为新
		ButtonBase mDelete;					// 删除按钮
		TextViewBase mTime;					// 时间
		TextViewBase mNick;					// 用户昵称
		TextViewBase mContent;				// 私信内容
	}
}
