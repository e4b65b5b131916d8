/*
 * Holds one comment, which may be a reply to another, as a ContentValues map whose keys match the
 * column names the Cursor constructor reads. The author's and the replied-to user's name, portrait
 * and remarks live in two UserInfo objects instead of the map. A Comment is filled from a database
 * row, from a Parcel, or left empty and filled through setters; update then merges in another
 * Comment field by field. Whether a field is set is tested with containsKey on the map or with the
 * UserInfo has methods, except the page server id, which lives outside the map and counts as set
 * only when non-zero. The setters for user id, replied user id and owner write both the map and
 * the matching UserInfo, so the two copies agree.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.util.Util;

/**
 * Each field has a set, get and has method; the has methods let update copy only fields that were
 * set on the source.
 */
public class Comment extends BaseInfo {

	// ======================
	// parcel
	// ======================
	public final static Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes (map, author info, replied info, page server
	 * id); changing one order without the other would misread every later field. Field
	 * initializers run before this body, so the values read here replace the empty defaults.
	 */
	private Comment(Parcel in) {
		mValues = in.readParcelable(getClass().getClassLoader());
		mUserInfo = in.readParcelable(getClass().getClassLoader());
		mRepliedUserInfo = in.readParcelable(getClass().getClassLoader());
		// The page server id is not part of mValues, so it has to travel as a separate int.
		mPageServerId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeParcelable(mValues, flags);
		dest.writeParcelable(mUserInfo, flags);
		dest.writeParcelable(mRepliedUserInfo, flags);
		// Must stay last to match the read order in the Parcel constructor.
		dest.writeInt(mPageServerId);
	}

	// ======================
	// constructor
	// ======================
	public Comment() {

	}

	/**
	 * Expects the cursor to be on a row that has every column named below; a null cursor gives an
	 * empty Comment. The page server id has no column here, so it stays 0 and hasPageServerId
	 * returns false.
	 */
	public Comment(Cursor cursor) {
		if (cursor != null) {
			setCommentServerId(cursor.getInt(cursor.getColumnIndex("CommentServerId")));
			setCommentLocalId(cursor.getInt(cursor.getColumnIndex("CommentLocalId")));
			setPageLocalId(cursor.getInt(cursor.getColumnIndex("PageLocalId")));
			setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
			setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
			setUserRemarks(cursor.getString(cursor.getColumnIndex("Remarks")));
			setPortraitUrl(cursor.getString(cursor.getColumnIndex("PortraitUrl")));
			setCommentTime(cursor.getString(cursor.getColumnIndex("CommentTime")));
			setCommentContent(cursor.getString(cursor.getColumnIndex("CommentContent")));
			setCommentAnonymous(cursor.getInt(cursor.getColumnIndex("CommentAnonymous")));
			setCommentVersion(cursor.getString(cursor.getColumnIndex("CommentVersion")));
			setOwner(cursor.getInt(cursor.getColumnIndex("Owner")));
			setChangeState(cursor.getInt(cursor.getColumnIndex("ChangeState")));
			setUpdateState(cursor.getInt(cursor.getColumnIndex("UpdateState")));

			setRepliedCommentServerId(cursor.getInt(cursor
					.getColumnIndex("RepliedCommentServerId")));
			// The replied user's profile is not taken from this row; the id is looked up through
			// DBBase instead, while the author's profile comes straight from the row's NickName,
			// Remarks and PortraitUrl columns.
			int repliedUserId = cursor.getInt(cursor.getColumnIndex("RepliedUserId"));
			setRepliedUserId(repliedUserId);
			UserInfo userInfo = DBBase.getInstance().getUserInfo(repliedUserId);
			// The profile is copied only when the looked-up user has a non-empty nickname, so with
			// no match, or a user without a nickname, the replied name, portrait and remarks stay
			// unset and their has methods stay false.
			if (userInfo != null && !Util.isEmptyString(userInfo.getNickName())) {
				setRepliedNickName(userInfo.getNickName());
				setRepliedPortraitUrl(userInfo.getPortraitUrl());
				setRepliedUserRemarks(userInfo.getRemarks());
			}

			setRepliedCommentTime(cursor.getString(cursor
					.getColumnIndex("RepliedCommentTime")));
			setRepliedCommentContent(cursor.getString(cursor
					.getColumnIndex("RepliedCommentContent")));
			setRepliedCommentAnonymous(cursor.getInt(cursor
					.getColumnIndex("RepliedCommentAnonymous")));
			setRepliedCommentVersion(cursor.getString(cursor
					.getColumnIndex("RepliedCommentVersion")));
			setRepliedCommentState(cursor.getInt(cursor
					.getColumnIndex("RepliedCommentState")));
		}
	}

	// ======================
	// data
	// ======================
	private ContentValues mValues = new ContentValues();
	/**
	 * Author profile; its user id and owner are kept in step with the map by setUserId and
	 * setOwner.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * Profile of the user being replied to; only its user id is mirrored from the map, by
	 * setRepliedUserId.
	 */
	private UserInfo mRepliedUserInfo = new UserInfo();
	/**
	 * Zero means not set, as hasPageServerId and update both treat it.
	 */
	private int mPageServerId = 0;

	// ======================
	// public method
	// ======================
	public void update(Comment comment) {
		if (comment == null)
			return;

		if (comment.hasCommentServerId())
			setCommentServerId(comment.getCommentServerId());

		if (comment.hasCommentLocalId())
			setCommentLocalId(comment.getCommentLocalId());

		if (comment.hasPageLocalId())
			setPageLocalId(comment.getPageLocalId());

		// Because presence here means non-zero, update can never reset the page server id back to
		// 0.
		if (comment.hasPageServerId())
			setPageServerId(comment.getPageServerId());

		if (comment.hasUserId())
			setUserId(comment.getUserId());

		if (comment.hasNickName())
			setNickName(comment.getNickName());

		if (comment.hasUserRemarks())
			setUserRemarks(comment.getUserRemarks());

		if (comment.hasPortraitUrl())
			setPortraitUrl(comment.getPortraitUrl());

		if (comment.hasCommentTime())
			setCommentTime(comment.getCommentTime());

		if (comment.hasCommentContent())
			setCommentContent(comment.getCommentContent());

		if (comment.hasCommentAnonymous())
			setCommentAnonymous(comment.getCommentAnonymous());

		if (comment.hasCommentVersion())
			setCommentVersion(comment.getCommentVersion());

		if (comment.hasRepliedCommentServerId())
			setRepliedCommentServerId(comment.getRepliedCommentServerId());

		// Only the id is copied; unlike the Cursor constructor, this does not look up the replied
		// user's profile, which comes from the separate replied name, remarks and portrait checks
		// below.
		if (comment.hasRepliedUserId())
			setRepliedUserId(comment.getRepliedUserId());

		if (comment.hasRepliedNickName())
			setRepliedNickName(comment.getRepliedNickName());

		if (comment.hasRepliedUserRemarks())
			setRepliedUserRemarks(comment.getRepliedUserRemarks());

		if (comment.hasRepliedPortraitUrl())
			setRepliedPortraitUrl(comment.getRepliedPortraitUrl());

		if (comment.hasRepliedCommentTime())
			setRepliedCommentTime(comment.getRepliedCommentTime());

		if (comment.hasRepliedCommentContent())
			setRepliedCommentContent(comment.getRepliedCommentContent());

		if (comment.hasRepliedCommentAnonymous())
			setRepliedCommentAnonymous(comment.getRepliedCommentAnonymous());

		if (comment.hasRepliedCommentVersion())
			setRepliedCommentVersion(comment.getRepliedCommentVersion());

		if (comment.hasRepliedCommentState())
			setRepliedCommentState(comment.getRepliedCommentState());

		if (comment.hasOwner())
			setOwner(comment.getOwner());

		if (comment.hasChangeState())
			setChangeState(comment.getChangeState());

		if (comment.hasUpdateState())
			setUpdateState(comment.getUpdateState());
	}

	public void setCommentServerId(int commentServerId) {
		mValues.put("CommentServerId", commentServerId);
	}

	public int getCommentServerId() {
		return Util.getContentValueAsInteger(mValues, "CommentServerId");
	}

	public boolean hasCommentServerId() {
		return mValues.containsKey("CommentServerId");
	}

	public void setCommentLocalId(int commentLocalId) {
		mValues.put("CommentLocalId", commentLocalId);
	}

	public int getCommentLocalId() {
		return Util.getContentValueAsInteger(mValues, "CommentLocalId");
	}

	public boolean hasCommentLocalId() {
		return mValues.containsKey("CommentLocalId");
	}

	public void setPageLocalId(int pageId) {
		mValues.put("PageLocalId", pageId);
	}

	public int getPageLocalId() {
		return Util.getContentValueAsInteger(mValues, "PageLocalId");
	}

	public boolean hasPageLocalId() {
		return mValues.containsKey("PageLocalId");
	}

	/**
	 * Kept in a plain field, not in mValues, so it never appears in getValues.
	 */
	public void setPageServerId(int serverId) {
		mPageServerId = serverId;
	}

	public int getPageServerId() {
		return mPageServerId;
	}

	public boolean hasPageServerId() {
		return (mPageServerId != 0);
	}

	/**
	 * Writes both copies so that getUserId, which reads the map, and getUserInfo().getUserId()
	 * agree.
	 */
	public void setUserId(int userId) {
		mValues.put("UserId", userId);
		mUserInfo.setUserId(userId);
	}

	public int getUserId() {
		return Util.getContentValueAsInteger(mValues, "UserId");
	}

	public boolean hasUserId() {
		return mValues.containsKey("UserId");
	}

	/**
	 * Stored only in mUserInfo; presence is judged by UserInfo.hasPortraitUrl, not by the map.
	 */
	public void setPortraitUrl(String portraitUrl) {
		mUserInfo.setPortraitUrl(portraitUrl);
	}

	public String getPortraitUrl() {
		return mUserInfo.getPortraitUrl();
	}

	public boolean hasPortraitUrl() {
		return mUserInfo.hasPortraitUrl();
	}

	public void setNickName(String nickName) {
		mUserInfo.setNickName(nickName);
	}

	public String getNickName() {
		return mUserInfo.getNickName();
	}

	public boolean hasNickName() {
		return mUserInfo.hasNickName();
	}

	public void setCommentTime(String commentTime) {
		Util.putContentValue(mValues, "CommentTime", commentTime);
	}

	public String getCommentTime() {
		return Util.getContentValueAsString(mValues, "CommentTime");
	}

	public boolean hasCommentTime() {
		return mValues.containsKey("CommentTime");
	}

	public void setCommentContent(String content) {
		Util.putContentValue(mValues, "CommentContent", content);
	}

	public String getCommentContent() {
		return Util.getContentValueAsString(mValues, "CommentContent");
	}

	public boolean hasCommentContent() {
		return mValues.containsKey("CommentContent");
	}

	public void setCommentAnonymous(int isAnonymous) {
		mValues.put("CommentAnonymous", isAnonymous);
	}

	public int getCommentAnonymous() {
		return Util.getContentValueAsInteger(mValues, "CommentAnonymous");
	}

	public boolean hasCommentAnonymous() {
		return mValues.containsKey("CommentAnonymous");
	}

	public void setCommentVersion(String version) {
		Util.putContentValue(mValues, "CommentVersion", version);
	}

	public String getCommentVersion() {
		return Util.getContentValueAsString(mValues, "CommentVersion");
	}

	public boolean hasCommentVersion() {
		return mValues.containsKey("CommentVersion");
	}

	public void setRepliedCommentServerId(int repliedCommentServerId) {
		mValues.put("RepliedCommentServerId", repliedCommentServerId);
	}

	public int getRepliedCommentServerId() {
		return Util.getContentValueAsInteger(mValues, "RepliedCommentServerId");
	}

	public boolean hasRepliedCommentServerId() {
		return mValues.containsKey("RepliedCommentServerId");
	}

	/**
	 * Mirrors the id into mRepliedUserInfo, as setUserId does for the author.
	 */
	public void setRepliedUserId(int repliedUserId) {
		mValues.put("RepliedUserId", repliedUserId);
		mRepliedUserInfo.setUserId(repliedUserId);
	}

	public int getRepliedUserId() {
		return Util.getContentValueAsInteger(mValues, "RepliedUserId");
	}

	public boolean hasRepliedUserId() {
		return mValues.containsKey("RepliedUserId");
	}

	public void setRepliedPortraitUrl(String repliedPortraitUrl) {
		mRepliedUserInfo.setPortraitUrl(repliedPortraitUrl);
	}

	public String getRepliedPortraitUrl() {
		return mRepliedUserInfo.getPortraitUrl();
	}

	public boolean hasRepliedPortraitUrl() {
		return mRepliedUserInfo.hasPortraitUrl();
	}

	public void setRepliedNickName(String repliedNickName) {
		mRepliedUserInfo.setNickName(repliedNickName);
	}

	public String getRepliedNickName() {
		return mRepliedUserInfo.getNickName();
	}

	public boolean hasRepliedNickName() {
		return mRepliedUserInfo.hasNickName();
	}

	public void setRepliedCommentTime(String repliedCommentTime) {
		Util.putContentValue(mValues, "RepliedCommentTime", repliedCommentTime);
	}

	public String getRepliedCommentTime() {
		return Util.getContentValueAsString(mValues, "RepliedCommentTime");
	}

	public boolean hasRepliedCommentTime() {
		return mValues.containsKey("RepliedCommentTime");
	}

	public void setRepliedCommentContent(String repliedContent) {
		Util.putContentValue(mValues, "RepliedCommentContent", repliedContent);
	}

	public String getRepliedCommentContent() {
		return Util.getContentValueAsString(mValues, "RepliedCommentContent");
	}

	public boolean hasRepliedCommentContent() {
		return mValues.containsKey("RepliedCommentContent");
	}

	public void setRepliedCommentAnonymous(int repliedIsAnonymous) {
		mValues.put("RepliedCommentAnonymous", repliedIsAnonymous);
	}

	public int getRepliedCommentAnonymous() {
		return Util.getContentValueAsInteger(mValues, "RepliedCommentAnonymous");
	}

	public boolean hasRepliedCommentAnonymous() {
		return mValues.containsKey("RepliedCommentAnonymous");
	}

	public void setRepliedCommentVersion(String repliedVerion) {
		Util.putContentValue(mValues, "RepliedCommentVersion", repliedVerion);
	}

	public String getRepliedCommentVersion() {
		return Util.getContentValueAsString(mValues, "RepliedCommentVersion");
	}

	public boolean hasRepliedCommentVersion() {
		return mValues.containsKey("RepliedCommentVersion");
	}

	public void setRepliedCommentState(int repliedCommentState) {
		mValues.put("RepliedCommentState", repliedCommentState);
	}

	public int getRepliedCommentState() {
		return Util.getContentValueAsInteger(mValues, "RepliedCommentState");
	}

	public boolean hasRepliedCommentState() {
		return mValues.containsKey("RepliedCommentState");
	}

	/**
	 * Mirrored only into the author's UserInfo; mRepliedUserInfo never receives an owner from this
	 * class.
	 */
	public void setOwner(int owner) {
		mValues.put("Owner", owner);
		mUserInfo.setOwner(owner);
	}

	public int getOwner() {
		return Util.getContentValueAsInteger(mValues, "Owner");
	}

	public boolean hasOwner() {
		return mValues.containsKey("Owner");
	}

	public void setChangeState(int changeState) {
		mValues.put("ChangeState", changeState);
	}

	public int getChangeState() {
		return Util.getContentValueAsInteger(mValues, "ChangeState");
	}

	public boolean hasChangeState() {
		return mValues.containsKey("ChangeState");
	}

	public void setUpdateState(int updateState) {
		mValues.put("UpdateState", updateState);
	}

	public int getUpdateState() {
		return Util.getContentValueAsInteger(mValues, "UpdateState");
	}

	public boolean hasUpdateState() {
		return mValues.containsKey("UpdateState");
	}

	/**
	 * Returns the live map, not a copy, so changes made through it change this comment.
	 */
	public ContentValues getValues() {
		return mValues;
	}

	/**
	 * The live author object; setting its user id or owner directly bypasses the map, and
	 * getUserId and getOwner would then disagree with it.
	 */
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public UserInfo getRepliedUserInfo() {
		return mRepliedUserInfo;
	}

	public void setUserRemarks(String remarks) {
		mUserInfo.setRemarks(remarks);
	}

	public String getUserRemarks() {
		return mUserInfo.getRemarks();
	}

	public boolean hasUserRemarks() {
		return mUserInfo.hasRemarks();
	}

	/**
	 * Prefers the remarks over the nickname whenever the remarks are not empty: remarks "Boss" and
	 * nickname "Ann" give "Boss", while empty remarks give "Ann". If both are empty, the nickname
	 * is still returned as it is.
	 */
	public String getUserShowName() {
		String showName;
		if (Util.isEmptyString(getUserRemarks())) {
			showName = getNickName();
		} else {
			showName = getUserRemarks();
		}
		return showName;
	}

	public void setRepliedUserRemarks(String remarks) {
		mRepliedUserInfo.setRemarks(remarks);
	}

	public String getRepliedUserRemarks() {
		return mRepliedUserInfo.getRemarks();
	}

	public boolean hasRepliedUserRemarks() {
		return mRepliedUserInfo.hasRemarks();
	}

	/**
	 * Same choice as getUserShowName, applied to the replied-to user's remarks and nickname.
	 */
	public String getRepliedUserShowName() {
		String showName;
		if (Util.isEmptyString(getRepliedUserRemarks())) {
			showName = getRepliedNickName();
		} else {
			showName = getRepliedUserRemarks();
		}
		return showName;
	}
}
