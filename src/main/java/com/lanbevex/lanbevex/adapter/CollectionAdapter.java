/*
 * Binds a list of collections, holding either CollectionInfo or StrollCollectionInfo items, into
 * collection_item rows. The four constructor flags decide whether the nickname, privacy lock,
 * comment count and edit button are read and shown. getView copies each item's fields into local
 * defaults, loads the cover from the returned bitmap or through an async callback, then sets each
 * control's visibility from localId, the item type and the flags. A localId of 0 marks a special
 * row: it shows the medal button and hides delete, edit, lock and page count. StrollCollectionInfo
 * items also leave localId at 0, but they still show the page count.
 */
package com.lanbevex.lanbevex.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter implements E.DataBase, E.PS
{
    private static final String TAG = "CollectionAdapter";
    
    // Activity 对象
    private ActivityBase mActivity = null;
    // 列表
    private ArrayList<?> mList = null;
    // 布局加载器
    private LayoutInflater mInflater = null;
    
    // 是否显示删除按钮标志位
    private boolean mDeleteState = false;
    
    // 是否显示昵称标志位
    private boolean mShowNick = false;
    
    // 是否显示隐私标志位
    private boolean mShowPrivacy = false;
    
    // 是否显示评论标志位
    private boolean mShowComment = false;
    
    // 是否显示编辑按钮
    private boolean mShowEdit = false;

    /**
     * ViewHolder 类。
     */
    static class ViewHolder
    {
    	ImageViewBase  mCover;
        TextViewBase mPageCount;
        TextViewBase mName;
        TextViewBase mCommentCount;
        TextViewBase mNick;
        ButtonBase mDelete;
        ButtonBase mEdit;
        ButtonBase mMedal;
        ImageViewBase  mLock;
    }

    /**
     * The list is held by reference. Items that are neither of the two supported types leave every
     * local at its default value.
     */
    public CollectionAdapter(
        ActivityBase activity, ArrayList<?> list, boolean showNick, boolean showPrivacy, boolean showComment, boolean showEdit)
    {
        // 初始化数据
        mActivity = activity;
        mList = list;
        
        // 获取布局加载器
        mInflater = LayoutInflater.from(mActivity);
        
        // 初始化数据
        mShowNick = showNick;
        mShowPrivacy = showPrivacy;
        mShowComment = showComment;
        mShowEdit = showEdit;
    }
    
    /**
     * 获取收藏列表个数。
     * @return 收藏列表个数
     */
    @Override
    public int getCount()
    {
        return mList.size();
    }
    
    /**
     * 获取收藏列表指定Item。
     * @return 收藏列表指定Item
     */
    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }
    
    /**
     * 获取收藏列表指定ItemID。
     * @return 收藏列表指定ItemID
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * 获取收藏列表指定位置的View。
     * @param position 位置
     * @param convertView convertView
     * @param parent parent
     * @return 收藏列表指定位置的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            // 加载界面
            convertView = mInflater.inflate(R.layout.collection_item, null);
            
            // 获取界面资源
            holder = new ViewHolder();
            holder.mCover = (ImageViewBase)convertView.findViewById(R.id.collection_item_cover);
            holder.mDelete = (ButtonBase)convertView.findViewById(R.id.collection_item_delete);
            holder.mEdit = (ButtonBase)convertView.findViewById(R.id.collection_item_edit);
            holder.mMedal = (ButtonBase)convertView.findViewById(R.id.collection_item_medal);
            holder.mLock = (ImageViewBase)convertView.findViewById(R.id.collection_item_lock);
            holder.mPageCount = (TextViewBase)convertView.findViewById(R.id.collection_item_page_count);
            holder.mName = (TextViewBase)convertView.findViewById(R.id.collection_item_name);
            holder.mCommentCount = (TextViewBase)convertView.findViewById(R.id.collection_item_comment_count);
            holder.mNick = (TextViewBase)convertView.findViewById(R.id.collection_item_nick);
            
            // 设置ViewHolder
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        
        // 收藏变量
        String cover = null;
        String nick = null;
        // These defaults stay in place for fields that the item type or the flags do not read.
        int privacy = 1;
        int comment = 0;
        int pageCount = 0;
        String name = null;
        // Only CollectionInfo sets this, so every stroll row keeps 0 and follows the same delete,
        // edit and lock rules as a CollectionInfo with id 0.
        int localId = 0;
        
        // 获取收藏数据
        Object temp = getItem(position);
        
        // 获取收藏类型：是否浪迹
        boolean isStroll = false; 
        if(temp instanceof CollectionInfo)
        {
            isStroll = false;
            CollectionInfo info = (CollectionInfo)temp;
            localId = info.getLocalId();
            cover = info.getCoverURL();
            if(mShowNick)
                nick = info.getUserShowName();
            if(mShowPrivacy)
                privacy = info.getPrivacy();
            if(mShowComment)
                comment = info.getCommentCount();
            pageCount = info.getPageCount();
            name = info.getName();
            // Only a CollectionInfo with localId 0 shows the medal button.
            if(localId == 0)
                holder.mMedal.setVisibility(View.VISIBLE);
            else
                holder.mMedal.setVisibility(View.GONE);
        }
        else if(temp instanceof StrollCollectionInfo)
        {
            isStroll = true;
            StrollCollectionInfo info = (StrollCollectionInfo)temp;
            cover = info.getStrollCollectionCover();
            if(mShowNick)
                nick = info.getUserShowName();
            pageCount = info.getStrollCollectionPageCount();
            name = info.getStrollCollectionName();
            holder.mMedal.setVisibility(View.GONE);
        }
        
        // 下载并设置收藏封面
        Bitmap bmp = ImageUtil.loadImage(mActivity, holder.mCover, R.drawable.collection_cover_default,
            4, cover, holder.mCover.getWidth(), holder.mCover.getHeight(), null);
        // The first call passes no callback and uses whatever bitmap it returns. On a freshly
        // inflated row the cover's width and height are still 0, because layout has not happened
        // yet.
        if (bmp == null)
        {
            // 设置默认封面
            holder.mCover.setImageResource(R.drawable.collection_cover_default);
            
            // Captured as final so the anonymous callback can reach the view. If the row is
            // recycled before the load finishes, the next bind's lookup cancels this load.
            final ImageViewBase coverView = holder.mCover;
            
            // 下载封面
            ImageUtil.loadImage(mActivity, holder.mCover, R.drawable.collection_cover_default,
                4, cover, holder.mCover.getWidth(), holder.mCover.getHeight(), new LoadImageCallback()
                {
                    @Override
                    public void callback(String key, Bitmap bitmap)
                    {
                        // A null bitmap leaves the default cover in place.
                        if (bitmap != null)
                            coverView.setImageBitmap(bitmap);
                    }
                });
        }
        else
            holder.mCover.setImageBitmap(bmp);
        
        // 设置删除按钮
        holder.mDelete.setTag(temp);
        // Delete appears only in delete mode and only for rows with a nonzero localId.
        if (mDeleteState)
        {
            if (localId == 0)
                holder.mDelete.setVisibility(View.GONE);
            else
                holder.mDelete.setVisibility(View.VISIBLE);
        }
        else
            holder.mDelete.setVisibility(View.GONE);
        
        // 设置编辑按钮
        holder.mEdit.setTag(temp);
        if(mShowEdit)
        {
            // INVISIBLE hides the edit button but keeps its space, so rows with id 0 line up with
            // the others; GONE is used only when editing is switched off.
            if(localId == 0)
                holder.mEdit.setVisibility(View.INVISIBLE);
            else
                holder.mEdit.setVisibility(View.VISIBLE);
        }
        else
            holder.mEdit.setVisibility(View.GONE);
        
        // 设置隐私
        if(mShowPrivacy && localId != 0)
        {
            // The lock is shown only when privacy was read, because privacy is read under the same
            // flag. A privacy of 0 gives the locked icon.
            holder.mLock.setVisibility(View.VISIBLE);
            if (privacy == 0)
                holder.mLock.setBackgroundResource(R.drawable.edit_page_lock);
            else
                holder.mLock.setBackgroundResource(R.drawable.edit_page_unlock);
        }
        else
            holder.mLock.setVisibility(View.INVISIBLE);
        
        // 设置收藏名称
        holder.mName.setEmojiText(name);
        
        // 设置页数和评论数目
        if (!(localId == 0 && !isStroll))
        {
            // This branch runs for every stroll row and for collections with a nonzero localId;
            // only a CollectionInfo with localId 0 goes to the else branch.
            holder.mPageCount.setVisibility(View.VISIBLE);
            // A pageCount of 12 produces "(12" followed by the fixed suffix character and ")".
            holder.mPageCount.setText("(" + pageCount + "ƪ)");
            
            if(mShowComment)
            {
                holder.mCommentCount.setVisibility(View.VISIBLE);
                // A leading space separates the count from whatever precedes it in the layout.
                holder.mCommentCount.setText(" " + comment);
            }
            else
                holder.mCommentCount.setVisibility(View.GONE);
        }
        else
        {
            // INVISIBLE keeps the page count's space, while the comment count is removed with
            // GONE.
            holder.mPageCount.setVisibility(View.INVISIBLE);
            holder.mCommentCount.setVisibility(View.GONE);
        }
        
        DebugBase.Log(TAG, "getView mShowNick[" + mShowNick + "] nick[" + nick + "]");
        
        // 设置昵称
        if(mShowNick)
        {
            // The nickname is null for item types that set none, and is passed as null to
            // setEmojiText.
            holder.mNick.setVisibility(View.VISIBLE);
            holder.mNick.setEmojiText(nick);
        }
        else
        {
            holder.mNick.setVisibility(View.GONE);
        }
        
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
        // Notifying rebinds visible rows, so the delete buttons follow the new state at once.
        mDeleteState = state;
        
        // 通知更新
        notifyDataSetChanged();
    }
}
