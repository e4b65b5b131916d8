package com.lanbevex.lanbevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DraftList;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Rows of the draft list: collections and pages not yet uploaded, each with its name or title, its
 * upload state and, once UpdateTask has told it, its upload progress in percent on the state icon.
 * Uses the page list row with only the title and the state icon shown.
 */
public class DraftAdapter extends BaseAdapter {
	private static final String TAG = "DraftAdapter";

	private Context mContext = null;
	private DraftList mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Progress is keyed by object identity, so only the same instance in mList matches. Items that
	 * compare equal still keep separate entries. Entries are never removed here.
	 */
	private final Map<Object, Integer> mProgress = new IdentityHashMap<Object, Integer>();

	public DraftAdapter(Context context, DraftList list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * This only stores the value; the caller must call notifyDataSetChanged for the row to redraw.
	 */
	public void setProgress(Object item, int progress) {
		mProgress.put(item, progress);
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
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.page_list_item, null);

			holder = new ViewHolder();
			holder.mTitle = (TextViewBase) convertView.findViewById(R.id.page_list_item_content);
			holder.mUpload = (ButtonBase) convertView.findViewById(R.id.page_list_item_upload_state);

			// Parts of the page row a draft does not use.
			convertView.findViewById(R.id.page_list_item_check).setVisibility(View.GONE);
			convertView.findViewById(R.id.page_list_item_time_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.page_list_item_image).setVisibility(View.GONE);
			convertView.findViewById(R.id.page_list_item_nick).setVisibility(View.GONE);
			convertView.findViewById(R.id.page_list_item_count_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.page_list_item_delete).setVisibility(View.GONE);
			convertView.findViewById(R.id.page_list_item_new).setVisibility(View.GONE);
			// The state icon only shows the state here; the whole upload restarts from the title
			// bar.
			holder.mUpload.setClickable(false);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An item that is neither a collection nor a page shows an empty title, and its state of
		// -1 hides the icon.
		String title = "";
		int updateState = -1;
		Object temp = getItem(position);
		if (temp instanceof CollectionInfo) {
			CollectionInfo info = (CollectionInfo) temp;
			title = info.getName();
			updateState = info.getUpdateState();
		} else if (temp instanceof PageInfo) {
			PageInfo info = (PageInfo) temp;
			title = info.getTitle();
			updateState = info.getUpdateState();
		}

		holder.mTitle.setEmojiText(title);
		// The text is set on every bind, so a recycled row without progress clears the previous
		// row's percentage.
		holder.mUpload.setText(mProgress.containsKey(temp) ? mProgress.get(temp) + "%" : "");

		// Same icons as the page list: 0 wait, 1 pause, 2 fail, 3 uploading.
		holder.mUpload.setVisibility(View.VISIBLE);
		// Visibility is restored above on each bind because the default case hides the icon and
		// the view may be reused.
		switch (updateState) {
		case 0:
			holder.mUpload.setBackgroundResource(R.drawable.button_upload_wait);
			break;
		case 1:
			holder.mUpload.setBackgroundResource(R.drawable.button_upload_pause);
			break;
		case 2:
			holder.mUpload.setBackgroundResource(R.drawable.button_upload_fail);
			break;
		case 3:
			holder.mUpload.setBackgroundResource(R.drawable.button_upload_start);
			break;
		default:
			holder.mUpload.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	static class ViewHolder {
		TextViewBase mTitle;
		ButtonBase mUpload;
	}
}
