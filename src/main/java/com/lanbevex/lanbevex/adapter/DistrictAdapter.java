/*
 * Loads the districts for one parent once, in the constructor, and renders each as the platform's
 * simple spinner row. Rows are recycled through a ViewHolder kept in the view's tag, so text1 is
 * looked up only when a row is first inflated. Changing the parent needs a new adapter, since the
 * list is never reloaded.
 */
package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbevex.lanbevex.util.DistrictInfo;

import java.util.ArrayList;

/**
 * The districts under one parent for a spinner: parent 0 gives the provinces, a province id its
 * cities. Rows are the platform's plain spinner item showing the district name.
 */
public class DistrictAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<DistrictInfo> mList = null;
	private LayoutInflater mInflater = null;

	public DistrictAdapter(Context context, int parentId) {
		mContext = context;
		mList = DistrictInfo.getDistrictList(parentId);
		mInflater = LayoutInflater.from(mContext);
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
		// The position itself serves as the id; callers get the district from getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			// Inflated with the parent for its layout params but not attached, as the adapter
			// contract expects.
			convertView = mInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// mNameId is passed to setText(int), so it is read as a string resource id, not as literal
		// text.
		holder.mName.setText(mList.get(position).mNameId);

		return convertView;
	}

	static class ViewHolder {
		TextView mName;
	}
}
