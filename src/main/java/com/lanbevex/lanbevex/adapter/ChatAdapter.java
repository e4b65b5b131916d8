/*
 * Shows a two-person letter thread, with the logged-in user's letters on the right and the other
 * user's on the left. The constructor reads both users from the database and starts one portrait
 * download for each. Each download callback stores a rounded bitmap and refreshes the list; until
 * then rows show the default portrait. getItemViewType and getViewTypeCount work together so that
 * a recycled row always has the left or right layout its letter needs. setDeleteState switches the
 * delete buttons on every row.
 */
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
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.Util;

public class ChatAdapter extends BaseAdapter implements E.PS, E.DataBase
{
    private static final String TAG = "ChatAdapter";
    
    // 应用程序上下文
    private Context      mContext = null;
    
    // 用户信息
    public UserInfo mMy     = null;
    /**
     * Both are null when the database has no record; then no portrait is downloaded and rows keep
     * the default image.
     */
    public UserInfo mOther  = null;
    
    // 信件列表
    private LetterList   mList    = null;
    
    // 布局加载器
    private LayoutInflater mInflater        = null;
    
    // 我的头像
    private Bitmap LetterMy = null;
    // 他人头像
    private Bitmap LetterOther = null;
    
    // 显示删除按钮标志
    private boolean   mDeleteState = false;
    
    /**
     * ViewHolder 类。
     */
    static class ViewHolder
    {
        TextViewBase mTime;
        ImageViewBase  mPortrait;
        TextViewBase mContent;
        ButtonBase   mDelete;
    }
    
    /**
     * ChatAdapter 构造函数。
     * @param context 应用程序上下文
     * @param list 信件列表
     * @param userId 用户ID
     */
    public ChatAdapter(Context context, LetterList list,int userId)
    {
        // 初始化数据
        mContext = context;
        // The caller's list is held by reference, so items the caller adds show up after
        // notifyDataSetChanged.
        mList = list;
        
        // 获取布局加载器
        mInflater = LayoutInflater.from(mContext);

        // 从数据库中获取我的信息
        mMy = DBBase.getInstance().getUserInfo(ApplicationBase.getLoginUserId());
        
        // 从数据库中获取他人信息
        mOther = DBBase.getInstance().getUserInfo(userId);

        // Nothing is downloaded when there is no user info or the portrait URL is empty; LetterMy
        // then stays null.
        if(mMy != null && !Util.isEmptyString(mMy.getPortraitUrl()))
        {
            // 下载我的头像
            ImageUtil.loadImage( mContext, null, 0, 2,
                mMy.getPortraitUrl(), 60, 60, new LoadImageCallback()
                {
                    @Override
                    public void callback(String key, Bitmap bitmap)
                    {
                        DebugBase.Log(TAG, "my callback bitmap["+bitmap+"]");
                        
                        // 转换为圆头像
                        Bitmap round = ImageUtil.getRoundedBitmap(bitmap);
                        // A rounded bitmap replaces the default only when it is not null;
                        // otherwise the earlier value is kept.
                        if(round != null)
                        {
                            // 设置我的头像
                            LetterMy = round;
                            
                            // 刷新界面
                            notifyDataSetChanged();
                        }
                    }
                }
            );
        }
        // Same flow as above, for the other user's portrait, stored in LetterOther.
        if(mOther != null && !Util.isEmptyString(mOther.getPortraitUrl()))
        {
            // 下载他人头像
            ImageUtil.loadImage(mContext, null, 0, 2,
                mOther.getPortraitUrl(), 60, 60, new LoadImageCallback()
                {
                    @Override
                    public void callback(String key, Bitmap bitmap)
                    {
                        DebugBase.Log(TAG, "other callback bitmap["+bitmap+"]");
                        
                        // 转换为圆头像
                        Bitmap round = ImageUtil.getRoundedBitmap(bitmap);
                        if(round != null)
                        {
                            // 设置他人头像
                            LetterOther = round;
                            
                            // 刷新界面
                            notifyDataSetChanged();
                        }
                    }
                }
            );
        }
    }
    
    /**
     * 获取信件列表个数。
     * @return 信件列表个数
     */
    @Override
    public int getCount()
    {
        return mList.size();
    }

    /**
     * 获取信件列表指定Item。
     * @return 信件列表指定Item
     */
    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    /**
     * 获取信件列表指定ItemID。
     * @return 信件列表指定ItemID
     */
    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it changes when letters are inserted above.
        return position;
    }
    
    /**
     * 获取信件列表指定Item 类型。
     * @return 信件列表指定Item 类型:
     * 0-左边消息 ;1-右边消息
     */
    @Override
    public int getItemViewType(int position)
    {
        // 获取信件信息
        Letter info = mList.get(position);
        
        // The return value must stay within 0 to getViewTypeCount() - 1, the range BaseAdapter
        // expects.
        if(info.getIsSender())
            // 右边消息(我的消息)
            return 1;
        else
            // 左边消息(他人消息)
            return 0;
        
    }
  
    /**
     * 获取信件列表Item 类型个数。
     * @return Item 类型个数
     */
    @Override
    public int getViewTypeCount()
    {
        // Two types give ListView separate recycle pools, so a right-hand row is never reused for
        // a left-hand letter.
        return 2;
    }
  
    /**
     * 获取信件列表指定位置的View。
     * @param position 位置
     * @param convertView convertView
     * @param parent parent
     * @return 信件列表指定位置的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        // 获取信件信息
        Letter info = mList.get(position);
        
        // The layout is chosen only when a row is inflated. A recycled convertView already has the
        // right side because it came from the pool for this view type.
        if (convertView == null)
        {
            // 加载界面
            if (info.getIsSender())
            {
                // 右边消息(我的消息)
                convertView = mInflater.inflate(R.layout.chat_item_right, null);    
            }
            else
            {
                // 左边消息(他人消息)
                convertView = mInflater.inflate(R.layout.chat_item_left, null);
            }
            
            // 获取界面资源
            holder = new ViewHolder();
            // Both layouts must define all four ids, since one holder type serves both sides.
            holder.mTime    = (TextViewBase)convertView.findViewById(R.id.chat_item_time);
            holder.mPortrait  = (ImageViewBase)convertView.findViewById(R.id.chat_item_image);
            holder.mContent = (TextViewBase)convertView.findViewById(R.id.chat_item_content);
            holder.mDelete  = (ButtonBase)convertView.findViewById(R.id.chat_item_delete);
            
            // 设置ViewHolder
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        
        // 设置信件信息
        holder.mPortrait.setTag(info);

        // 设置时间
        holder.mTime.setText(Util.formatTime(info.getTime()));
        
        // The portrait is set on every bind because recycled rows still show the previous letter's
        // image.
        if(info.getIsSender())
        {
            // 我发的信
            if(LetterMy != null)
            {
                // 设置我的头像
                holder.mPortrait.setImageBitmap(LetterMy);
            }
            else
            {
                // 设置默认头像
                holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
            }
        }
        else
        {
            // 他人发的信
            if(LetterOther != null)
            {
                // 设置他人头像
                holder.mPortrait.setImageBitmap(LetterOther);
            }
            else
            {
                // 设置默认头像
                holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
            }
        }
        
        // 设置信件内容
        holder.mContent.setEmojiText(info.getContent());
        
        // 设置删除按钮
        holder.mDelete.setTag(info);
        // Visibility is set on every bind so that a recycled row follows the current delete mode.
        if(mDeleteState)
            holder.mDelete.setVisibility(View.VISIBLE);
        else
            holder.mDelete.setVisibility(View.GONE);
        
        return convertView;
    }
    
    /**
     * 获取是否显示删除按钮标志。
     * @return 是否显示删除按钮
     */
    public boolean getDeleteState()
    {
        return mDeleteState;
    }
    
    /**
     * 设置是否显示删除按钮标志。
     * @param state 是否显示删除按钮
     */
    public void setDeleteState(boolean state)
    {
        // Notifying rebinds the visible rows, which is what applies the new button visibility.
        mDeleteState = state;
        // 通知更新
        notifyDataSetChanged();
    }
}
