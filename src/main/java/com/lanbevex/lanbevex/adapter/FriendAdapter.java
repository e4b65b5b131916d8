/*
 * Shows the friends of a UserList as friend_item rows, optionally preceded by an add entry that
 * takes position 0 and shifts every friend down by one. Each friend row shows a rounded portrait,
 * name, collection count and introduction. It also has a delete button whose visibility follows
 * the delete state. Portrait sizes are read once from dimension resources in the constructor and
 * passed to every image request. setDeleteState also calls notifyDataSetChanged; showAdd only sets
 * the flag that getCount, getItem and getView read.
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
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.UserList;

/**
 * friend list
 */
public class FriendAdapter extends BaseAdapter implements E.DataBase {
	private static final String TAG = "FriendAdapter";
	private Context mContext = null;
	// friend list
	private UserList mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * When true, position 0 is the add entry and friend i sits at position i+1.
	 */
	private boolean mShowAdd = false;
	
	private int mPortraitWidth = 0;
	private int mPortraitHeight = 0;
	
	/**
	 * When true, every friend row shows its delete button; the add entry never does.
	 */
	private boolean mDeleteState = false;

	public FriendAdapter(Context context, UserList list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		// getDimension returns pixels as a float and the cast truncates it, so 48.75 becomes 48.
		mPortraitWidth = (int)mContext.getResources().getDimension(R.dimen.list_item_portrait_width);
		mPortraitHeight = (int)mContext.getResources().getDimension(R.dimen.list_item_portrait_height);
	}

	@Override
	public int getCount() {
		// With 3 friends and the add entry shown the count is 4; without it, 3.
		return mShowAdd ? mList.size()+1 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions and the add entry both yield null, so callers can only tell them
		// apart by position. With the add entry shown, position 2 maps to mList.get(1).
		if (position < 0 || position >= getCount()) {
			return null;
		}
		if (mShowAdd && position == 0) {
			return null;
		}
		return mList.get(mShowAdd ? position-1 : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.mPortrait = (ImageViewBase) convertView.findViewById(R.id.friend_item_portrait);
			holder.mName = (TextViewBase) convertView.findViewById(R.id.friend_item_name);
			holder.mCollectionCount = (TextViewBase) convertView.findViewById(R.id.friend_item_collection_count);
			holder.mIntroduce = (TextViewBase) convertView.findViewById(R.id.friend_item_introduce);
			holder.mDelete = (ButtonBase) convertView.findViewById(R.id.friend_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add entry clears the name, count and intro, and hides the delete button left by a
		// recycled view.
		if (mShowAdd && position == 0) {
			holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
			holder.mName.setEmojiText("");
			holder.mCollectionCount.setText("");
			holder.mIntroduce.setEmojiText("");
			holder.mDelete.setTag(null);
			holder.mDelete.setVisibility(View.GONE);
		} else {
			// Any position below getCount other than the add slot maps to a list entry, so this
			// cast reads a friend from mList.
			final UserInfo user = (UserInfo) getItem(position);
			Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(mContext, holder.mPortrait, R.drawable.setting_profile_portrait_default, 2, user.getPortraitUrl(), mPortraitWidth, mPortraitHeight, null));
			if (null == bmp) {
				holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
				
				final ImageViewBase portrait = holder.mPortrait;
				ImageUtil.loadImage(mContext, holder.mPortrait, R.drawable.setting_profile_portrait_default, 2, user.getPortraitUrl(), mPortraitWidth, mPortraitHeight, new LoadImageCallback() {

					@Override
					public void callback(String uri, Bitmap bitmap) {
						DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
						if (null != (bitmap=ImageUtil.getRoundedBitmap(bitmap))) {
							portrait.setImageBitmap(bitmap);
						}
					}

				});
			} else {
				holder.mPortrait.setImageBitmap(bmp);
			}
			holder.mName.setEmojiText(user.getShowName());
			// The count is followed directly by the collection_unit string, with nothing added
			// between them.
			holder.mCollectionCount.setText(user.getCollectionCount() + mContext.getResources().getString(R.string.collection_unit));
			holder.mIntroduce.setEmojiText(user.getIntroduce());
			// The button carries its friend, so code reading its tag gets this row's user; the add
			// entry sets the tag to null.
			holder.mDelete.setTag(user);
			if (mDeleteState) {
				holder.mDelete.setVisibility(View.VISIBLE);
			} else {
				holder.mDelete.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	public boolean getDeleteState() {
		return mDeleteState;
	}
	
	public void setDeleteState(boolean deleteState) {
		mDeleteState = deleteState;
		// notifyDataSetChanged makes shown rows rebind, so their delete buttons appear or
		// disappear at once.
		notifyDataSetChanged();
	}

	public void showAdd(boolean showAdd) {
		mShowAdd = showAdd;
	}
	
	public boolean isShowAdd() {
		return mShowAdd;
	}

	/**
	 * Caches a row's child views; there is one instance per inflated row, kept in its tag.
	 */
	static class ViewHolder {
		ImageViewBase mPortrait;
		TextViewBase mName;
		TextViewBase mCollectionCount;
		TextViewBase mIntroduce;
		ButtonBase mDelete;
	}

}
