/*
 * Binds each UserInfo of a UserList into a popup row with a rounded portrait, the user's display
 * name and a non-clickable check box showing the user's checked state. Rows are recycled through a
 * ViewHolder kept in the view tag. The portrait is first requested from ImageUtil.loadImage
 * without a callback. If rounding that result gives null, the default portrait is shown. A second
 * request with a callback then rounds and sets the bitmap when it arrives.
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
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.UserList;

public class PopupFriendAdapter extends BaseAdapter implements E.DataBase {
    private static final String TAG = "FriendAdapter";

    private Context mContext = null;
    private UserList mList = null;
    private LayoutInflater mInflater = null;

    public PopupFriendAdapter(Context context, UserList list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        int count = mList.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.popup_friend_item, null);
            holder = new ViewHolder();
            holder.mPortrait = (ImageViewBase) convertView.findViewById(R.id.popup_friend_item_portrait);
            holder.mName = (TextViewBase) convertView.findViewById(R.id.popup_friend_item_name);
            holder.mCheck = (CheckBoxBase) convertView.findViewById(R.id.popup_friend_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The cast requires every element of the UserList to be a UserInfo.
        final UserInfo info = (UserInfo)getItem(position);

        // 头像
        final ImageViewBase portrait = holder.mPortrait;
        // The result of the callback-free load goes straight into getRoundedBitmap, so the branch
        // below is chosen by the rounded result rather than the raw one.
        Bitmap portraitBitmap = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(mContext,holder.mPortrait,R.drawable.setting_profile_portrait_default,2,
                info.getPortraitUrl(),holder.mPortrait.getWidth(),holder.mPortrait.getHeight(),null));
        if (null == portraitBitmap) {
            holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
            // Same arguments as the first request, including the fourth argument 2, but with a
            // callback; the default drawable stays unless rounding yields a non-null bitmap.
            ImageUtil.loadImage(mContext,holder.mPortrait,R.drawable.setting_profile_portrait_default,2,
                    info.getPortraitUrl(),holder.mPortrait.getWidth(),holder.mPortrait.getHeight(),new LoadImageCallback() {
                @Override
                public void callback(String key, Bitmap bitmap) {
                    // Logs every callback, including those that deliver a null bitmap, before any
                    // rounding.
                    DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
                    Bitmap roundBitmap = ImageUtil.getRoundedBitmap(bitmap);
                    if (null != roundBitmap) {
                        portrait.setImageBitmap(roundBitmap);
                    }
                }
            });
        }else {
            holder.mPortrait.setImageBitmap(portraitBitmap);
        }

        holder .mName.setEmojiText(info.getShowName());
        // Clicks are disabled so the box only reflects the user's checked flag and does not toggle
        // itself.
        holder.mCheck.setClickable(false);
        holder.mCheck.setChecked(info.getChecked());
        return convertView;
    }

    /**
     * Caches the portrait, name and check views of an inflated row for reuse when the row is
     * recycled.
     */
    static class ViewHolder {
        ImageViewBase mPortrait;
        TextViewBase mName;
        CheckBoxBase mCheck;
    }
}
