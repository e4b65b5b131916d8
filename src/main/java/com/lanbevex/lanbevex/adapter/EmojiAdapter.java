/*
 * Supplies emoji icon views to an AdapterView. Its count and items come straight from
 * EmojiUtil.getEmojiIdList(), read afresh on each call. Rows reuse an inflated emoji_item through
 * a ViewHolder kept in its tag.
 */
package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ui.EmojiUtil;
import com.lanbevex.lanbevex.ui.ImageViewBase;

public class EmojiAdapter extends BaseAdapter{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	public EmojiAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return EmojiUtil.getEmojiIdList().size();
	}

	@Override
	public Object getItem(int position) {
		return EmojiUtil.getEmojiIdList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.emoji_item, null);
			holder.mEmojiIcon = (ImageViewBase) convertView.findViewById(R.id.emoji_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each list element is cast to Integer and used as a drawable resource id, so an element
		// of any other type throws ClassCastException here.
		holder.mEmojiIcon.setImageDrawable(mContext.getResources().getDrawable((Integer) EmojiUtil.getEmojiIdList().get(position)));
		
		return convertView;
	}

	static class ViewHolder {
		ImageViewBase mEmojiIcon;
	}

}
