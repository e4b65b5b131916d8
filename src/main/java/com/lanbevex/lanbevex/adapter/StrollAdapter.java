/*
 * Binds each StrollInfo of a StrollList to a row with a background image and a name label. The
 * label is visible only while the background shows the default image. It is hidden at once when
 * the callback-free load returns a bitmap, or hidden later by the callback when an asynchronous
 * load delivers one. Rows are recycled through a ViewHolder in the view tag, and the name text is
 * set on every bind even when the label is hidden.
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
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.StrollList;

public class StrollAdapter extends BaseAdapter implements E.DataBase {
    private static final String TAG = "StrollAdapter";

    private Context mContext = null;
    private StrollList mList = null;
    private LayoutInflater mInflater = null;

    public StrollAdapter(Context context, StrollList list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position, or one at or past the size, returns null instead of throwing;
        // getView dereferences the item, so it needs positions below getCount.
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
            convertView = mInflater.inflate(R.layout.stroll_item, null);
            holder = new ViewHolder();
            holder.mBackground = (ImageViewBase) convertView.findViewById(R.id.stroll_item_background);
            holder.mName = (TextViewBase) convertView.findViewById(R.id.stroll_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // 溜溜图片
        StrollInfo info = (StrollInfo)getItem(position);
        // Final copies let the anonymous callback update this row's image and label.
        final ImageViewBase imageView = holder.mBackground;
        final TextViewBase nameView = holder.mName;
        // The fourth argument 4 is the same one the collection cover loads pass; whether this
        // callback-free call returns a bitmap decides which branch runs.
        Bitmap logBitmap = ImageUtil.loadImage(mContext,holder.mBackground,R.drawable.stroll_item_default_bg, 4,
                info.getStrollCover(),
                holder.mBackground.getWidth(),
                holder.mBackground.getHeight(),null);
        if (null == logBitmap) {
            holder.mBackground.setImageResource(R.drawable.stroll_item_default_bg);
            // Needed on a recycled row, whose label an earlier bind with an image may have hidden.
            holder.mName.setVisibility(View.VISIBLE);

            // 网络加载背景图片
            ImageUtil.loadImage(mContext,holder.mBackground,R.drawable.stroll_item_default_bg, 4,
                    info.getStrollCover(),
                    holder.mBackground.getWidth(),
                    holder.mBackground.getHeight(), new LoadImageCallback() {
                @Override
                public void callback(String key, Bitmap bitmap) {
                    DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
                    if (null != bitmap) {
                        imageView.setImageBitmap(bitmap);
                        // The label is hidden only when a real bitmap arrives; a null result keeps
                        // the default background with the name visible.
                        nameView.setVisibility(View.GONE);
                    }
                }
            }
            );
        }else {
            holder.mBackground.setImageBitmap(logBitmap);
            holder.mName.setVisibility(View.GONE);
        }

        // Set on every bind after the visibility choice, so a recycled row never keeps the
        // previous item's name.
        holder.mName.setEmojiText(info.getStrollName());
        return convertView;
    }

    static class ViewHolder {
        ImageViewBase mBackground;
        TextViewBase mName;
    }
}
