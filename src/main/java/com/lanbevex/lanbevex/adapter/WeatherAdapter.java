/*
 * Builds the spinner's weather rows from the list WeatherInfo.getWeatherList returns. The adapter
 * reads that list in its constructor, and each row shows one entry's icon and name. getItem
 * returns the entry at a position, and getItemId returns the position itself. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag.
 */
package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.WeatherInfo;

import java.util.ArrayList;

/**
 * Weather choices for a spinner, in WeatherInfo table order, so a position converts to a weather
 * id through WeatherInfo.getWeatherId. Each row is the weather icon and its name; the first entry
 * (no weather) has no icon.
 */
public class WeatherAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<WeatherInfo> mList = null;
	private LayoutInflater mInflater = null;

	public WeatherAdapter(Context context) {
		mContext = context;
		mList = WeatherInfo.getWeatherList();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row carries its ViewHolder in its tag, so the two findViewById lookups run
		// only when a row is first inflated.
		if (null == convertView) {
			// With a null parent, the layout's root layout parameters are not applied at
			// inflation.
			convertView = mInflater.inflate(R.layout.weather_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageViewBase) convertView.findViewById(R.id.weather_item_icon);
			holder.mName = (TextViewBase) convertView.findViewById(R.id.weather_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WeatherInfo info = mList.get(position);
		// An image id of 0 marks the entry with no icon. GONE hides the icon and frees its space,
		// and setting visibility in both branches resets a recycled row that last showed an icon.
		if (info.mImgId != 0) {
			holder.mIcon.setImageResource(info.mImgId);
			holder.mIcon.setVisibility(View.VISIBLE);
		} else {
			holder.mIcon.setVisibility(View.GONE);
		}
		holder.mName.setText(info.mNameId);

		return convertView;
	}

	static class ViewHolder {
		ImageViewBase mIcon;
		TextViewBase mName;
	}
}
