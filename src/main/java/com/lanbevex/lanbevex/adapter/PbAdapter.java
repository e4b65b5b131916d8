/*
 * Binds phone-book entries to pb_item rows that show the name and, by flags fixed at construction,
 * a relation button, a round portrait and a checkbox. Each entry's UserInfo relation value chooses
 * both the button's text and whether a portrait is drawn. Row views are recycled through a
 * ViewHolder kept in the row tag. The checkbox writes its state straight back into the bound
 * UserInfo, so the caller reads selections from the list's users.
 */
package com.lanbevex.lanbevex.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.PbList;
import com.lanbevex.lanbevex.util.PhoneBookInfo;

//pb_item: 头像, 名字, 状态, check
public class PbAdapter extends BaseAdapter implements E.PS, E.DataBase  {
	private static final String TAG = "PbAdapter";
	private ActivityBase mActivity = null;
	private PbList mList = null;
	private LayoutInflater mInflater = null;
	private boolean mShowPortrait = false;
	private boolean mShowState = false;
	private boolean mShowCheckBox = false;
	
	public PbAdapter(ActivityBase activity, PbList list, boolean showPortrait, boolean showState, boolean showCheckBox) {
		this.mActivity = activity;
		this.mList = list;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mShowPortrait = showPortrait;
		this.mShowState = showState;
		this.mShowCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return ((position>=0) && (position<this.mList.size()))? this.mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.pb_item, null);
			holder = new ViewHolder();
			holder.mPortrait = (ImageViewBase)convertView.findViewById(R.id.pb_item_portrait);
			holder.mName = (TextViewBase)convertView.findViewById(R.id.pb_item_name);
			holder.mState = (ButtonBase)convertView.findViewById(R.id.pb_item_state);
			holder.mCheck = (CheckBoxBase)convertView.findViewById(R.id.pb_item_checkbox);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Each entry must have a user, because its relation value drives the button and the
		// portrait below.
		PhoneBookInfo pb = (PhoneBookInfo)this.getItem(position);
		holder.mName.setEmojiText(pb.getName());
		
		UserInfo user = pb.getUser();
		int relation = user.getRelation();
		if (this.mShowState) {
			holder.mState.setVisibility(View.VISIBLE);
			// The entry is stored on the button, so a click listener reading the tag gets this
			// row's entry.
			holder.mState.setTag(pb);
			// Relations -6 and 1 show the add text, -3 and 0 show the added text, and -1 and all
			// other values show the invite text; for example, relation 5 shows invite.
			switch (relation) {
			case -6:
			case 1:
				holder.mState.setText(R.string.pb_state_add);
				break;
			case -3:
			case 0:
				holder.mState.setText(R.string.pb_state_added);
				break;
			case -1:
				holder.mState.setText(R.string.pb_state_invite);
				break;
			default: //其它都可发邀请
				holder.mState.setText(R.string.pb_state_invite);
				break;
			}
		}
		else {
			holder.mState.setVisibility(View.GONE);
		}

		if (this.mShowPortrait) {
			// Only relations -6, -3, 0 and 1 show a portrait. The rounded result of a request
			// without a callback is used first; when that is null, the default image is shown and
			// a request with a callback sets the rounded bitmap later.
			switch (relation) {
			case -6:
			case -3:
			case 0:
			case 1:
				holder.mPortrait.setVisibility(View.VISIBLE);
				Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(mActivity, holder.mPortrait,
						R.drawable.setting_profile_portrait_default, 2,
						user.getPortraitUrl(), holder.mPortrait.getWidth(), holder.mPortrait.getHeight(), null));
				if (null == bmp) {
					holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
					// A local variable captures the image view so the anonymous callback can set
					// the bitmap on it.
					ImageViewBase portrait = holder.mPortrait;
					ImageUtil.loadImage(mActivity, holder.mPortrait,
							R.drawable.setting_profile_portrait_default, 2,
							user.getPortraitUrl(), holder.mPortrait.getWidth(), holder.mPortrait.getHeight(),
							new LoadImageCallback() {
						@Override
						public void callback(String key, Bitmap bitmap) {
							DebugBase.Log(TAG, "callback bitmap["+bitmap+"]");
							Bitmap round = ImageUtil.getRoundedBitmap(bitmap);
							if (null != round)
								portrait.setImageBitmap(round);
						}
					});
				}
				else holder.mPortrait.setImageBitmap(bmp);
				break;
			default: //其它不显示头像
				holder.mPortrait.setVisibility(View.GONE);
				break;
			}
		}
		else {
			holder.mPortrait.setVisibility(View.GONE);
		}
		
		if (this.mShowCheckBox) {
			holder.mCheck.setVisibility(View.VISIBLE);
			//复用的view上还挂着上一条纪录的listener, 先去掉以免改写上一条的选中状态
			holder.mCheck.setOnCheckedChangeListener(null);
			holder.mCheck.setChecked(user.getChecked());
			// The listener reads the user from this tag rather than from a captured variable, so a
			// check change updates whichever user the row is bound to when the listener fires.
			holder.mCheck.setTag(user);
			holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					UserInfo temp = (UserInfo)buttonView.getTag();
					temp.setChecked(isChecked);
				}
			});
		}
		else {
			holder.mCheck.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		CheckBoxBase mCheck;
		ImageViewBase mPortrait;
		TextViewBase mName;
		ButtonBase mState;
	}
	
}
