/*
 * Holds one page's record for display, editing and sync. Database-backed fields live in a
 * ContentValues keyed by column name, and author details live in a UserInfo. The Cursor
 * constructor fills both, taking the author's name from the user table and the unread-comment
 * count from a separate database query. update() merges in only the fields another PageInfo
 * actually holds. A list of UpdateInfo entries tracks which collections the page belongs to, and
 * the add, remove and check methods read and edit that list. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class PageInfo extends BaseInfo
{
	private static final String TAG = "PageInfo";

	/**
	 * Keys are table column names such as "PageLocalId", so this map can be written back as a row.
	 * Each has* method tests key presence, which tells a field that was never set apart from one
	 * set to 0 or empty.
	 */
	private ContentValues mValues;		//数据
	private UserInfo mUserInfo;			//用户数据
	private byte mOperation;			//操作标识

	private boolean mChecked;			//当前显示或选中状态false(不包含),true选中(包含)
	private boolean mUpdateView;		//是否需要刷新界面

	// 页面所属文集
	public ArrayList<UpdateInfo> mCollectionIds;

	private int mNewCommentCount;		//新评论
	/**
	 * Needed because the unread-comment count is a plain field outside mValues, so key presence
	 * cannot show whether it was ever set.
	 */
	private boolean mHasNewCommentCount;

	public PageInfo()
	{
		super();

		mValues = new ContentValues();	//创建数据
		mUserInfo = new UserInfo();		//用户数据
		mOperation = 0; //操作标识
		mChecked = false;				//选中添加
		mUpdateView = false;
		mCollectionIds = new ArrayList<UpdateInfo>();
		mNewCommentCount = 0;
		mHasNewCommentCount = false;
	}

	/**
	 * Reads the owner from the "Owner" column.
	 */
	public PageInfo(Cursor cursor) {
		this(cursor, false);
	}

	/**
	 * Every column named below must exist in the cursor's current row, or getColumnIndex yields -1
	 * and the read fails. With pageFromOwner true, the query must supply an "OwnerAlias" column
	 * instead.
	 */
	public PageInfo(Cursor cursor, boolean pageFromOwner)
	{
		super();

		mValues = new ContentValues();	//创建数据
		mUserInfo = new UserInfo();		//用户数据
		mOperation = 0; //操作标识
		mChecked = false;				//选中添加
		mUpdateView = false;
		mCollectionIds = new ArrayList<UpdateInfo>();
		mNewCommentCount = 0;
		mHasNewCommentCount = false;

		// 加载数据库的数据
		if (cursor != null) {
			setLocalId(cursor.getInt(cursor.getColumnIndex("PageLocalId")));
			setServerId(cursor.getInt(cursor.getColumnIndex("PageServerId")));
			final int user_id = cursor.getInt(cursor.getColumnIndex("UserId"));
			setUserId(user_id);

			// 昵称和头像从user表获取
			final UserInfo user = DBBase.getInstance().getUserInfo(user_id);
			// Nickname, portrait and remarks are copied only when the user row exists and has a
			// non-empty nickname. Otherwise all three stay unset and the matching has* methods
			// return false.
			if (null != user && !Util.isEmptyString(user.getNickName())) {
				setNickName(user.getNickName());
				setPortraitUrl(user.getPortraitUrl());
				setUserRemarks(user.getRemarks());
			}

			setCreateTime(cursor.getString(cursor.getColumnIndex("PageCreateTime")));
			setUpdateTime(cursor.getString(cursor.getColumnIndex("PageUpdateTime")));
			setEventTime(cursor.getString(cursor.getColumnIndex("PageEventTime")));
			setTitle(cursor.getString(cursor.getColumnIndex("PageTitle")));
			setContent(cursor.getString(cursor.getColumnIndex("PageContent")));
			setSummary(cursor.getString(cursor.getColumnIndex("PageSummary")));
			setSumImg(cursor.getString(cursor.getColumnIndex("PageSumImg")));
			setVersion(cursor.getString(cursor.getColumnIndex("PageVersion")));
			setPrivacy(cursor.getInt(cursor.getColumnIndex("PagePrivacy")));
			setWeather(cursor.getInt(cursor.getColumnIndex("PageWeather")));
			setCommentCount(cursor.getInt(cursor.getColumnIndex("PageCommentCount")));
			setReadCount(cursor.getInt(cursor.getColumnIndex("PageReadCount")));
			setIsFavorite(cursor.getInt(cursor.getColumnIndex("PageIsFavorite")));
			setFavoriteCount(cursor.getInt(cursor.getColumnIndex("PageFavoriteCount")));
			setFavoriteCreateTime(cursor.getString(cursor.getColumnIndex("FavoriteCreateTime")));
			setFavoriteVersion(cursor.getString(cursor.getColumnIndex("FavoriteVersion")));
			// The value read here is stored under "Owner" either way, so the column name differs
			// but the field does not.
			if (pageFromOwner) {
				setOwner(cursor.getInt(cursor.getColumnIndex("OwnerAlias")));
			} else {
				setOwner(cursor.getInt(cursor.getColumnIndex("Owner")));
			}
			setChangeState(cursor.getInt(cursor.getColumnIndex("ChangeState")));
			setUpdateState(cursor.getInt(cursor.getColumnIndex("UpdateState")));
			setNeedUpdate(cursor.getInt(cursor.getColumnIndex("PageNeedUpdate")));

			// Must run after setServerId above, since the count is looked up by the server id just
			// stored.
			setNewCommentCount(DBBase.getInstance().getNewCommentCountFromPageComment(getServerId()));
		}
	}

	private PageInfo(Parcel in) {
		// These defaults are overwritten by the reads below. They only ensure the fields start
		// defined if a read throws.
		mValues = new ContentValues();	//创建数据
		mUserInfo = new UserInfo();		//用户数据
		mOperation = 0; //操作标识
		mChecked = false;				//选中添加
		mUpdateView = false;
		mCollectionIds = new ArrayList<UpdateInfo>();
		mNewCommentCount = 0;
		mHasNewCommentCount = false;

		// Parcel序列化读顺序必须和写顺序一致
		mValues = in.readParcelable(this.getClass().getClassLoader());
		mUserInfo = in.readParcelable(this.getClass().getClassLoader());
		mOperation = in.readByte();
		// Booleans travel as ints, with 1 meaning true and any other value false.
		mChecked = (1 == in.readInt()) ? true : false;

		mUpdateView = (1 == in.readInt()) ? true : false;
		// readList appends into the fresh empty list, so the result holds exactly the written
		// entries.
		in.readList(mCollectionIds, UpdateInfo.class.getClassLoader());
		mNewCommentCount = in.readInt();
		mHasNewCommentCount = (1 == in.readInt()) ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor field for field, or
	 * values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mValues, flags);
		dest.writeParcelable(mUserInfo, flags);
		dest.writeByte(mOperation);
		dest.writeInt(mChecked ? 1 : 0);
		dest.writeInt(mUpdateView ? 1 : 0);
		dest.writeList(mCollectionIds);
		dest.writeInt(mNewCommentCount);
		dest.writeInt(mHasNewCommentCount ? 1 : 0);
	}

	public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
		public PageInfo createFromParcel(Parcel in) {
			return new PageInfo(in);
		}

		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};

	/**
	 * Each field is copied only when the source holds it, so a partial page can refresh a full one
	 * without blanking it. A null argument leaves everything unchanged, including the refresh
	 * flag.
	 */
	public void update(final PageInfo newPageInfo) {
		if (null != newPageInfo) {
			if (newPageInfo.hasLocalId()) {
				setLocalId(newPageInfo.getLocalId());
			}
			if (newPageInfo.hasServerId()) {
				setServerId(newPageInfo.getServerId());
			}
			// hasOperation always returns true, so the operation byte is always overwritten, even
			// with the source's default 0.
			if (newPageInfo.hasOperation()) {
				setOperation(newPageInfo.getOperation());
			}
			if (newPageInfo.hasUserId()) {
				setUserId(newPageInfo.getUserId());
			}
			if (newPageInfo.hasPortraitUrl()) {
				setPortraitUrl(newPageInfo.getPortraitUrl());
			}
			if (newPageInfo.hasNickName()) {
				setNickName(newPageInfo.getNickName());
			}
			if (newPageInfo.hasUserRemarks()) {
				setUserRemarks(newPageInfo.getUserRemarks());
			}
			if (newPageInfo.hasCreateTime()) {
				setCreateTime(newPageInfo.getCreateTime());
			}
			if (newPageInfo.hasUpdateTime()) {
				setUpdateTime(newPageInfo.getUpdateTime());
			}
			if (newPageInfo.hasEventTime()) {
				setEventTime(newPageInfo.getEventTime());
			}
			if (newPageInfo.hasTitle()) {
				setTitle(newPageInfo.getTitle());
			}
			if (newPageInfo.hasContent()) {
				setContent(newPageInfo.getContent());
			}
			if (newPageInfo.hasSummary()) {
				setSummary(newPageInfo.getSummary());
			}
			if (newPageInfo.hasSumImg()) {
				setSumImg(newPageInfo.getSumImg());
			}
			if (newPageInfo.hasVersion()) {
				setVersion(newPageInfo.getVersion());
			}
			if (newPageInfo.hasPrivacy()) {
				setPrivacy(newPageInfo.getPrivacy());
			}
			if (newPageInfo.hasWeather()) {
				setWeather(newPageInfo.getWeather());
			}
			if (newPageInfo.hasCommentCount()) {
				setCommentCount(newPageInfo.getCommentCount());
			}
			if (newPageInfo.hasReadCount()) {
				setReadCount(newPageInfo.getReadCount());
			}
			if (newPageInfo.hasIsFavorite()) {
				setIsFavorite(newPageInfo.getIsFavorite());
			}
			if (newPageInfo.hasFavoriteCount()) {
				setFavoriteCount(newPageInfo.getFavoriteCount());
			}
			if (newPageInfo.hasFavoriteCreateTime()) {
				setFavoriteCreateTime(newPageInfo.getFavoriteCreateTime());
			}
			if (newPageInfo.hasFavoriteVersion()) {
				setFavoriteVersion(newPageInfo.getFavoriteVersion());
			}
			if (newPageInfo.hasOwner()) {
				setOwner(newPageInfo.getOwner());
			}
			if (newPageInfo.hasChangeState()) {
				setChangeState(newPageInfo.getChangeState());
			}
			if (newPageInfo.hasUpdateState()) {
				setUpdateState(newPageInfo.getUpdateState());
			}
			if (newPageInfo.hasNeedUpdate()) {
				setNeedUpdate(newPageInfo.getNeedUpdate());
			}

			// Set for every non-null merge, even one that copied nothing new.
			setUpdateView(true);
			if (newPageInfo.hasNewCommentCount()) {
				setNewCommentCount(newPageInfo.getNewCommentCount());
			}
		}
	}

	//页面表结构
	public void setLocalId(int id)
	{
		// Int fields use mValues.put, while String fields go through Util.putContentValue. Getters
		// read back through the matching Util helper.
		mValues.put("PageLocalId",id);
	}
	public int getLocalId()
	{
		return Util.getContentValueAsInteger(mValues, "PageLocalId");
	}
	public boolean hasLocalId()
	{
		return mValues.containsKey("PageLocalId");
	}

	// 服务器端保存的id
	public void setServerId(int id)
	{
		mValues.put("PageServerId",id);
	}
	public int getServerId()
	{
		return Util.getContentValueAsInteger(mValues, "PageServerId");
	}
	public boolean hasServerId()
	{
		return mValues.containsKey("PageServerId");
	}

	public void setOperation(byte operation)
	{
		mOperation = operation;
	}
	public byte getOperation()
	{
		return mOperation;
	}
	/**
	 * Always true because the operation is a plain field with no unset state.
	 */
	public boolean hasOperation()
	{
		return true;
	}

	public void setUserId(int id)
	{
		// Also copies the id into mUserInfo, so the page and its author object agree.
		mValues.put("UserId",id);
		mUserInfo.setUserId(id);
	}
	public int getUserId()
	{
		return Util.getContentValueAsInteger(mValues, "UserId");
	}
	public boolean hasUserId()
	{
		return mValues.containsKey("UserId");
	}

	/**
	 * The nickname is kept only in mUserInfo, not in mValues, so it is not part of getValues().
	 */
	public void setNickName(String name)
	{
		mUserInfo.setNickName(name);
	}
	public String getNickName()
	{
		return mUserInfo.getNickName();
	}
	public boolean hasNickName()
	{
		return mUserInfo.hasNickName();
	}

	public void setPortraitUrl(String url)
	{
		mUserInfo.setPortraitUrl(url);
	}
	public String getPortraitUrl()
	{
		return mUserInfo.getPortraitUrl();
	}
	public boolean hasPortraitUrl()
	{
		return mUserInfo.hasPortraitUrl();
	}

	public void setCreateTime(String datatime)
	{
		Util.putContentValue(mValues,"PageCreateTime",datatime);
	}
	public String getCreateTime()
	{
		return Util.getContentValueAsString(mValues, "PageCreateTime");
	}
	public boolean hasCreateTime()
	{
		return mValues.containsKey("PageCreateTime");
	}

	public void setUpdateTime(String datatime)
	{
		Util.putContentValue(mValues,"PageUpdateTime",datatime);
	}
	public String getUpdateTime()
	{
		return Util.getContentValueAsString(mValues, "PageUpdateTime");
	}
	public boolean hasUpdateTime()
	{
		return mValues.containsKey("PageUpdateTime");
	}


	public void setEventTime(String datatime)
	{
		Util.putContentValue(mValues,"PageEventTime",datatime);
	}
	public String getEventTime()
	{
		return Util.getContentValueAsString(mValues, "PageEventTime");
	}
	public boolean hasEventTime()
	{
		return mValues.containsKey("PageEventTime");
	}

	public void setTitle(String title)
	{
		Util.putContentValue(mValues,"PageTitle",title);
	}
	public String getTitle()
	{
		return Util.getContentValueAsString(mValues, "PageTitle");
	}
	public boolean hasTitle()
	{
		return mValues.containsKey("PageTitle");
	}

	public void setContent(String content)
	{
		Util.putContentValue(mValues,"PageContent",content);
	}
	public String getContent()
	{
		return Util.getContentValueAsString(mValues, "PageContent");
	}
	public boolean hasContent()
	{
		return mValues.containsKey("PageContent");
	}

	public void setSummary(String summary)
	{
		Util.putContentValue(mValues,"PageSummary",summary);
	}
	public String getSummary()
	{
		return Util.getContentValueAsString(mValues, "PageSummary");
	}
	public boolean hasSummary()
	{
		return mValues.containsKey("PageSummary");
	}

	public void setSumImg(String summary)
	{
		Util.putContentValue(mValues,"PageSumImg",summary);
	}
	public String getSumImg()
	{
		return Util.getContentValueAsString(mValues, "PageSumImg");
	}
	public boolean hasSumImg()
	{
		return mValues.containsKey("PageSumImg");
	}

	public void setVersion(String version)
	{
		Util.putContentValue(mValues,"PageVersion",version);
	}
	public String getVersion()
	{
		return Util.getContentValueAsString(mValues, "PageVersion");
	}
	public boolean hasVersion()
	{
		return mValues.containsKey("PageVersion");
	}

	public void setPrivacy(int privacy)
	{
		mValues.put("PagePrivacy",privacy);
	}
	public int getPrivacy()
	{
		return Util.getContentValueAsInteger(mValues, "PagePrivacy");
	}
	public boolean hasPrivacy()
	{
		return mValues.containsKey("PagePrivacy");
	}

	public void setWeather(int weather)
	{
		mValues.put("PageWeather",weather);
	}
	public int getWeather()
	{
		return Util.getContentValueAsInteger(mValues, "PageWeather");
	}
	public boolean hasWeather()
	{
		return mValues.containsKey("PageWeather");
	}

	public void setCommentCount(int commentCount)
	{
		mValues.put("PageCommentCount", commentCount);
	}
	public int getCommentCount()
	{
		return Util.getContentValueAsInteger(mValues, "PageCommentCount");
	}
	public boolean hasCommentCount()
	{
		return mValues.containsKey("PageCommentCount");
	}

	public void setReadCount(int readCount)
	{
		mValues.put("PageReadCount", readCount);
	}
	public int getReadCount()
	{
		return Util.getContentValueAsInteger(mValues, "PageReadCount");
	}
	public boolean hasReadCount()
	{
		return mValues.containsKey("PageReadCount");
	}

	public void setIsFavorite(int isFavorite)
	{
		mValues.put("PageIsFavorite", isFavorite);
	}
	public int getIsFavorite()
	{
		return Util.getContentValueAsInteger(mValues, "PageIsFavorite");
	}
	public boolean hasIsFavorite()
	{
		return mValues.containsKey("PageIsFavorite");
	}

	public void setFavoriteCount(int favoriteCount)
	{
		mValues.put("PageFavoriteCount",favoriteCount);
	}
	public int getFavoriteCount()
	{
		return Util.getContentValueAsInteger(mValues, "PageFavoriteCount");
	}
	public boolean hasFavoriteCount()
	{
		return mValues.containsKey("PageFavoriteCount");
	}

	public void setFavoriteCreateTime(String time)
	{
		Util.putContentValue(mValues,"FavoriteCreateTime",time);
	}

	public String getFavoriteCreateTime()
	{
		return Util.getContentValueAsString(mValues, "FavoriteCreateTime");
	}

	public boolean hasFavoriteCreateTime()
	{
		return mValues.containsKey("FavoriteCreateTime");
	}

	public void setFavoriteVersion(String version)
	{
		Util.putContentValue(mValues,"FavoriteVersion",version);
	}
	public String getFavoriteVersion()
	{
		return Util.getContentValueAsString(mValues, "FavoriteVersion");
	}
	public boolean hasFavoriteVersion()
	{
		return mValues.containsKey("FavoriteVersion");
	}

	public void setOwner(int userId)
	{
		// Also mirrored into mUserInfo, like the user id.
		mValues.put("Owner", userId);
		mUserInfo.setOwner(userId);
	}

	public int getOwner()
	{
		return Util.getContentValueAsInteger(mValues, "Owner");
	}

	public boolean hasOwner()
	{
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

	public void setNeedUpdate(int needUpdate) {
		mValues.put("PageNeedUpdate", needUpdate);
	}

	public int getNeedUpdate() {
		return Util.getContentValueAsInteger(mValues, "PageNeedUpdate");
	}

	public boolean hasNeedUpdate() {
		return mValues.containsKey("PageNeedUpdate");
	}

	public void setChecked(boolean checked)
	{
		mChecked = checked;
	}
	public boolean getChecked()
	{
		return mChecked;
	}
	/**
	 * Always true because the checked flag is a plain boolean with no unset state.
	 */
	public boolean hasChecked()
	{
		return true;
	}

	public void setUpdateView(boolean updateView)
	{
		mUpdateView = updateView;
	}
	public boolean getUpdateView()
	{
		return mUpdateView;
	}
	public boolean hasUpdateView()
	{
		return true;
	}

	/**
	 * Marks the count as present even when it is 0. After the Cursor constructor,
	 * hasNewCommentCount() is therefore always true.
	 */
	public void setNewCommentCount(int count)
	{
		mNewCommentCount = count;
		mHasNewCommentCount = true;
	}

	public int getNewCommentCount()
	{
		return mNewCommentCount;
	}

	public boolean hasNewCommentCount()
	{
		return mHasNewCommentCount;
	}


	/**
	 * Returns the internal map itself, so any change the caller makes also changes this page.
	 */
	public ContentValues getValues()
	{
		return mValues;
	}

	public UserInfo getUserInfo()
	{
		return mUserInfo;
	}

	/**
	 * Returns true when the checked flag differs from current membership, meaning the user toggled
	 * it. Membership here counts any entry with a matching key, whatever its state. Example: an
	 * entry exists for 5 and mChecked is false, so the result is true (a removal).
	 */
	public boolean isCheckStateChange(final int localId) {
		boolean originalState = false;	//原状态
		boolean currentState = false;	//新状态
		for (UpdateInfo curInfo : mCollectionIds) {
			if (curInfo.mKeyLocalId == localId) {
				originalState = true;
				break;
			}
		}

		if (originalState) {
			currentState = !mChecked;
		} else {
			currentState = mChecked;
		}

		return currentState;
	}

	/**
	 * Example: with a list holding {key 5, state 1}, isInCollection(5) returns false, because
	 * state 1 is not treated as membership.
	 */
	public boolean isInCollection(final int collectionLocalId) {
		boolean inCollection = false;
		for (UpdateInfo curInfo : mCollectionIds) {
			// 状态为0或-1时页面属于此文集
			if (curInfo.mKeyLocalId == collectionLocalId &&
					(curInfo.mState == 0 || (-1) == curInfo.mState)) {
				inCollection = true;
				break;
			}
		}

		DebugBase.Log(TAG, "isInCollection collectionLocalId[" + collectionLocalId + "] result[" + inCollection + "]");
		return inCollection;
	}

	/**
	 * 页面从某个文集删除
	 */
	public boolean removeFromCollection(final int removeCollectionId) {
		// Removes only the first entry whose key matches. The loop breaks right after the removal
		// so the iterator is never advanced over the changed list.
		boolean result = false;
		for (UpdateInfo updateInfo : mCollectionIds) {
			if (updateInfo.mKeyLocalId == removeCollectionId) {
				mCollectionIds.remove(updateInfo);
				result = true;
				break;
			}
		}

		DebugBase.Log(TAG, "removeFromCollection collectionLocalId[" + removeCollectionId + "] result[" + result + "]");
		return result;
	}

	/**
	 * 页面添加到某个文集
	 * @param manageCollectionId 选择要管理的文集LocalId
	 * @return 页面原本是否已在列表中
	 */
	public boolean addToCollection(final int manageCollectionId) {
		// Example: with a list holding {key 5, state 1}, addToCollection(5) sets that state to 0
		// and returns true. addToCollection(7) instead appends {key 7, this page's server id,
		// state 0} and returns false.
		boolean result = false;
		// 页面是否属于此文集,属于再判断状态
		for (UpdateInfo curInfo : mCollectionIds) {
			if (curInfo.mKeyLocalId == manageCollectionId) {
				result = true;
				if (1 == curInfo.mState) {
					// 状态为1时改为0
					curInfo.mState = 0;
				}
				break;
			}
		}

		// 列表中不存在则新增一项
		if (!result) {
			// The new entry's local key is manageCollectionId, so a later lookup by
			// manageCollectionId will find it.
			UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.mKeyLocalId = manageCollectionId;
			updateInfo.mKeyServerId = getServerId();
			updateInfo.mState = 0;
			mCollectionIds.add(updateInfo);
		}
		DebugBase.Log(TAG, "addToCollection collectionLocalId[" + manageCollectionId + "] result[" + result + "]");
		return result;
	}

	public void setUserRemarks(String remarks)
	{
		mUserInfo.setRemarks(remarks);
	}
	public String getUserRemarks()
	{
		return mUserInfo.getRemarks();
	}
	public boolean hasUserRemarks()
	{
		return mUserInfo.hasRemarks();
	}

	/**
	 * Remarks take priority over the nickname. Example: remarks "" and nickname "Lin" give "Lin";
	 * remarks "Boss" gives "Boss".
	 */
	public String getUserShowName() {
		return Util.isEmptyString(getUserRemarks())? getNickName() : getUserRemarks();
	}
}
