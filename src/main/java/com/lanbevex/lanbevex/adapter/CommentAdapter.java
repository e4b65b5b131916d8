/*
 * Binds each Comment from a CommentList into a comment_item row, reusing inflated rows through a
 * ViewHolder kept in the row's tag. A row shows the commenter's portrait, name, time and content.
 * When the comment answers another, a nested block also shows the replied comment's portrait,
 * name, time and content. An anonymous flag of 1 replaces a name with "***" and the portrait with
 * a fixed image source. Each portrait first uses what a plain ImageUtil.loadImage call returns;
 * when the rounded result is null, the default drawable is shown and a second call with a callback
 * sets the rounded bitmap later.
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
import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.RelativeLayoutBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.CommentList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.Util;

public class CommentAdapter extends BaseAdapter implements E.DataBase, E.PS{
	private static final String TAG = "CommentAdapter";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	// comment list
	private CommentList mList = null;

	public CommentAdapter(Context context, CommentList list) {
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
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view that stays visible is set again below, so a recycled row keeps nothing from
		// the comment it showed before.
		Comment comment = mList.get(position);
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so one is inflated and its children
		// are looked up once and stored in its tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.mPortrait = (ImageViewBase) convertView.findViewById(R.id.comment_item_portrait);
			holder.mNick = (TextViewBase) convertView.findViewById(R.id.comment_item_nick);
			holder.mTime = (TextViewBase) convertView.findViewById(R.id.comment_item_time);
			holder.mContent = (TextViewBase) convertView.findViewById(R.id.comment_item_content);
			
			holder.mRepliedPortrait = (ImageViewBase) convertView.findViewById(R.id.comment_item_replied_portrait);
			holder.mRepliedNick = (TextViewBase) convertView.findViewById(R.id.comment_item_replied_nick);
			holder.mRepliedTime = (TextViewBase) convertView.findViewById(R.id.comment_item_replied_time);
			holder.mRepliedContent = (TextViewBase) convertView.findViewById(R.id.comment_item_replied_content);
			holder.mRepliedLayout = (RelativeLayoutBase) convertView.findViewById(R.id.comment_item_replied_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Puts the comment on the portrait's tag, so code reading that tag gets the comment bound
		// to this row.
		holder.mPortrait.setTag(comment);
		// Anonymous comments skip the portrait URL and the reply suffix, so the name is just "***"
		// even when the comment answers another.
		if (1 == comment.getCommentAnonymous()) {
			holder.mPortrait.setImageBitmap(
					ImageUtil.loadImage(mContext, holder.mPortrait, R.drawable.setting_profile_portrait_default,
					3, "id:///2130838236", null));
			holder.mNick.setEmojiText("***");
		} else {
			String portraitUrl = comment.getPortraitUrl();
			Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(mContext, holder.mPortrait,
					R.drawable.setting_profile_portrait_default, 2, portraitUrl, holder.mPortrait.getWidth(), holder.mPortrait.getHeight(), null));
			if (null == bmp) {
				holder.mPortrait.setImageResource(R.drawable.setting_profile_portrait_default);

				// Captured as final so the callback can reach it; a recycled row's next bind
				// cancels this load.
				final ImageViewBase portrait = holder.mPortrait;
				// This request repeats the first one with a callback. The callback rounds the
				// delivered bitmap and sets it only when the rounded result is not null; otherwise
				// the default drawable stays.
				ImageUtil.loadImage(mContext, holder.mPortrait,
						R.drawable.setting_profile_portrait_default, 2, portraitUrl, holder.mPortrait.getWidth(), holder.mPortrait.getHeight(), new LoadImageCallback() {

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

			// For a reply the name becomes HTML. For example, "Ann" answering "Bo" yields
			// "Ann<font color='#000000'>", then the reply string, then "</font>Bo", which
			// setHtmlText renders. An anonymous replied comment puts "***" in place of "Bo".
			String nick = comment.getUserShowName();
			if (comment.getRepliedCommentServerId() > 0) {
				nick += "<font color='#000000'>"+Util.getResString(R.string.reply)+"</font>";
				if (1 == comment.getRepliedCommentAnonymous()) {
					nick += "***";
				} else {
					nick += comment.getRepliedUserShowName();
				}
			}
			holder.mNick.setHtmlText(nick);
		}

		holder.mTime.setText(Util.formatTime(comment.getCommentTime()));
		holder.mContent.setEmojiText(comment.getCommentContent());
		
		// A replied comment server id above 0 marks this comment as a reply; 0 or less hides the
		// nested block.
		if (comment.getRepliedCommentServerId() > 0) {
			holder.mRepliedPortrait.setTag(comment);
			holder.mRepliedLayout.setVisibility(View.VISIBLE);
			if (1 == comment.getRepliedCommentAnonymous()) {
				holder.mRepliedPortrait.setImageBitmap(
						ImageUtil.loadImage(mContext, holder.mRepliedPortrait, R.drawable.setting_profile_portrait_default,
						3, "id:///2130838236", null));
				holder.mRepliedNick.setEmojiText("***");
			} else {
				String portraitUrl = comment.getRepliedPortraitUrl();
				Bitmap bmp = ImageUtil.getRoundedBitmap(ImageUtil.loadImage(mContext, holder.mRepliedPortrait,
						R.drawable.setting_profile_portrait_default, 2, portraitUrl, holder.mRepliedPortrait.getWidth(), holder.mRepliedPortrait.getHeight(), null));
				if (null == bmp) {
					holder.mRepliedPortrait.setImageResource(R.drawable.setting_profile_portrait_default);
					
					final ImageViewBase portrait = holder.mRepliedPortrait;
					ImageUtil.loadImage(mContext, holder.mRepliedPortrait,
							R.drawable.setting_profile_portrait_default, 2, portraitUrl, holder.mRepliedPortrait.getWidth(), holder.mRepliedPortrait.getHeight(), new LoadImageCallback() {

								@Override
								public void callback(String uri, Bitmap bitmap) {
									DebugBase.Log(TAG, "callback bitmap[" + bitmap + "]");
									if (null != (bitmap=ImageUtil.getRoundedBitmap(bitmap))) {
										portrait.setImageBitmap(bitmap);
									}
								}

							});
				} else {
					holder.mRepliedPortrait.setImageBitmap(bmp);
				}
				
				holder.mRepliedNick.setEmojiText(comment.getRepliedUserShowName());
			}
			
			holder.mRepliedTime.setText(Util.formatTime(comment.getRepliedCommentTime()));
			
			// A replied comment state of 1 shows the comment_deleted string instead of the replied
			// text.
			if (1 == comment.getRepliedCommentState()) {
				holder.mRepliedContent.setText(R.string.comment_deleted);
			} else {
				holder.mRepliedContent.setEmojiText(comment.getRepliedCommentContent());
			}
		} else {
			// Hiding the block matters for recycled rows, whose nested views may still hold a
			// previous reply.
			holder.mRepliedLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so a reused row needs no findViewById calls; there is one
	 * instance per inflated row, stored as its tag.
	 */
	static class ViewHolder {
		ImageViewBase mPortrait;
		TextViewBase mNick;
		TextViewBase mTime;
		TextViewBase mContent;
		
		ImageViewBase mRepliedPortrait;
		TextViewBase mRepliedNick;
		TextViewBase mRepliedTime;
		TextViewBase mRepliedContent;
		
		RelativeLayoutBase mRepliedLayout;
	}

}
