/*
 * Builds popup rows from the popup_friend_item layout and recycles them through a ViewHolder. Each
 * cover is first requested without a callback; a returned bitmap is shown at once. Otherwise the
 * row shows the default image, and a second request with a callback sets the bitmap once loaded.
 * The check box mirrors StrollInfo.getChecked on every bind and ignores its own clicks.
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
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.StrollList;

/**
 * Strolls to pick from in a popup: cover, name and a read-only check box per stroll. The checked
 * state lives in StrollInfo and is changed by the popup's item click.
 */
public class PopupStrollAdapter extends BaseAdapter implements E.DataBase {
    private static final String TAG = "PopupStrollAdapter";

    private Context mContext = null;
    private StrollList mList = null;
    private LayoutInflater mInflater = null;

    public PopupStrollAdapter(Context context, StrollList list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count comes straight from the shared StrollList, so changes to it show after the
        // owner notifies the adapter.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // PopupAddFriend tests the item for null, so an out-of-range position gives null.
        return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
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
            holder.mCover = (ImageViewBase) convertView.findViewById(R.id.popup_friend_item_portrait);
            holder.mName = (TextViewBase) convertView.findViewById(R.id.popup_friend_item_name);
            holder.mCheck = (CheckBoxBase) convertView.findViewById(R.id.popup_friend_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // getView is only called for positions 0..getCount()-1, so getItem's null case is not
        // reached here.
        StrollInfo info = (StrollInfo)getItem(position);

        // 溜溜图片
        final ImageViewBase cover = holder.mCover;
        // The view's current size is passed; on a freshly inflated row not yet laid out, getWidth
        // and getHeight are 0. A null result means no bitmap is ready yet.
        Bitmap coverBitmap = ImageUtil.loadImage(mContext, holder.mCover, R.drawable.stroll_item_default_bg, 4,
                info.getStrollCover(), holder.mCover.getWidth(), holder.mCover.getHeight(), null);
        if (null == coverBitmap) {
            // Reset first so a recycled row never shows another stroll's cover while loading.
            holder.mCover.setImageResource(R.drawable.stroll_item_default_bg);
            ImageUtil.loadImage(mContext, holder.mCover, R.drawable.stroll_item_default_bg, 4,
                    info.getStrollCover(), holder.mCover.getWidth(), holder.mCover.getHeight(), new LoadImageCallback() {
                @Override
                public void callback(String key, Bitmap bitmap) {
                    DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
                    // A null bitmap in the callback leaves the default image in place.
                    if (null != bitmap) {
                        cover.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            holder.mCover.setImageBitmap(coverBitmap);
        }

        holder.mName.setEmojiText(info.getStrollName());
        // Clicks go to the grid item, not the box.
        holder.mCheck.setClickable(false);
        // Set on every bind, because a recycled row would otherwise keep the previous stroll's
        // check state.
        holder.mCheck.setChecked(info.getChecked());
        return convertView;
    }

    static class ViewHolder {
        ImageViewBase mCover;
        TextViewBase mName;
        CheckBoxBase mCheck;
    }
}
