/*
 * Feeds a list view with one row per element of a caller-supplied list, each row holding an
 * optional cover image, a name and a check box. getView reuses a recycled row through a ViewHolder
 * kept in the view's tag. It reads cover, name and check state according to whether the element is
 * a CollectionInfo or a StrollCollectionInfo, then fills the row. A cover is requested from
 * ImageUtil.loadImage once without a callback, and its return value is used directly if non-null.
 * Otherwise a second request with a callback sets the bitmap later.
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
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.ImageUtil;

import java.util.ArrayList;

public class PopupCollectionAdapter extends BaseAdapter implements E.DataBase,E.PS {
    private Context mContext = null;
    /**
     * Elements may be CollectionInfo, StrollCollectionInfo or any other type; the list is held by
     * reference, so getCount and getItem read its current contents.
     */
    private ArrayList<?> mList = null;
    private LayoutInflater mInflater = null;
    /**
     * When false, getView sets the cover view to GONE and makes no image request at all.
     */
    private boolean mShowCover = false;

    public PopupCollectionAdapter(Context context, ArrayList<?> list, boolean showCover) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        mShowCover = showCover;
    }

    @Override
    public int getCount() {
        return mList.size();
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
            convertView = mInflater.inflate(R.layout.popup_collection_item, null);
            holder = new ViewHolder();
            holder.mCover = (ImageViewBase) convertView.findViewById(R.id.popup_collection_item_cover);
            holder.mName = (TextViewBase) convertView.findViewById(R.id.popup_collection_item_name);
            holder.mCheck = (CheckBoxBase) convertView.findViewById(R.id.popup_collection_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // An element of any other type keeps these defaults: null cover and name, unchecked box. A
        // StrollCollectionInfo never sets check, so its box always shows unchecked. getItem does
        // no bounds check, so position must be below getCount.
        String cover = null;
        String name = null;
        boolean check = false;
        Object temp = getItem(position);
        if (temp instanceof CollectionInfo) {
            CollectionInfo info = (CollectionInfo)temp;
            cover = info.getCoverURL();
            name = info.getName();
            check = info.getChecked();
        } else {
            if (temp instanceof StrollCollectionInfo) {
                StrollCollectionInfo info = (StrollCollectionInfo)temp;
                cover = info.getStrollCollectionCover();
                name = info.getStrollCollectionName();
            }
        }

        if (mShowCover) {
            holder.mCover.setVisibility(View.VISIBLE);
            // Final local copy so the anonymous callback can reach the view; the holder field
            // itself is not final.
            final ImageViewBase coverView = holder.mCover;
            // The width and height passed are the view's current size, which is 0 before the row's
            // first layout.
            Bitmap cachedCoverBitmap = ImageUtil.loadImage(mContext,holder.mCover,R.drawable.collection_cover_default,4,cover,holder.mCover.getWidth(),holder.mCover.getHeight(),null);
            if (null == cachedCoverBitmap) {
                holder.mCover.setImageResource(R.drawable.collection_cover_default);
                // not cached yet: show the default cover and load the real one asynchronously
                ImageUtil.loadImage(mContext,holder.mCover,R.drawable.collection_cover_default,4,cover,holder.mCover.getWidth(),holder.mCover.getHeight(),new LoadImageCallback() {
                    @Override
                    public void callback(String key, Bitmap bitmap) {
                        if (null != bitmap) {
                            // A row recycled for another position has cancelled this load when
                            // it was bound again.
                            coverView.setImageBitmap(bitmap);
                        }
                    }
                });
            }else {
                holder.mCover.setImageBitmap(cachedCoverBitmap);
            }
        } else {
            holder.mCover.setVisibility(View.GONE);
        }
        holder.mName.setEmojiText(name);
        // The box only mirrors the element's checked state; made non-clickable, it does not toggle
        // itself on tap.
        holder.mCheck.setClickable(false);
        holder.mCheck.setChecked(check);
        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row, so rebinding a recycled row needs
     * no findViewById calls.
     */
    static class ViewHolder {
        ImageViewBase mCover;
        TextViewBase mName;
        CheckBoxBase mCheck;
    }
}
