/*
 * Holds one collection record as a ContentValues map keyed by its database column names. A nested
 * UserInfo holds the owner's display fields, and two in-memory flags sit outside the map.
 * Instances are filled either from a query cursor or piecemeal through setters. The cursor path
 * also pulls nickname, portrait and remarks from the user table through DBBase. update merges
 * another instance field by field, copying only keys the source holds, so a partly filled instance
 * can act as a patch. The class also travels between components as a Parcelable.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.util.Util;

@SuppressWarnings("deprecation")
public class CollectionInfo extends BaseInfo {
	
	/**
	 * Backing store for the persisted fields; its key names match the column names the cursor
	 * constructor reads.
	 */
	private ContentValues mValues = new ContentValues();
	/**
	 * Owner details. Its user id and owner are mirrored here by their setters, while nickname,
	 * portrait and remarks live only here.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * Operation code: copied by update and parcelled, but never stored in mValues.
	 */
	private byte mOperation = 0;
	/**
	 * Not stored in mValues; parcelled as the int 1 or 0.
	 */
	private boolean mChecked = false; // for ui display

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mValues, flags);
        out.writeParcelable(mUserInfo, flags);
        out.writeByte(mOperation);
        out.writeInt(mChecked ? 1 : 0);
    }

    public static final Parcelable.Creator<CollectionInfo> CREATOR =
            new Parcelable.Creator<CollectionInfo>() {
                @Override
                public CollectionInfo createFromParcel(Parcel in) {
                    return new CollectionInfo(in);
                }

                @Override
                public CollectionInfo[] newArray(int size) {
                    return new CollectionInfo[size];
                }
            };

    private CollectionInfo(Parcel in) {
        // Uses this class's loader to rebuild the parcelled ContentValues and UserInfo; these
        // reads replace the objects made by the field initializers.
        mValues = in.readParcelable(this.getClass().getClassLoader());
        mUserInfo = in.readParcelable(this.getClass().getClassLoader());
        mOperation = in.readByte();
        mChecked = (1 == in.readInt());
    }

	public CollectionInfo() {
		super();
	}
	
	/**
	 * Expects the cursor already moved to a row that holds every column named below; a null cursor
	 * yields an instance with no keys set.
	 */
	public CollectionInfo(Cursor cursor) {
		super();
		if(cursor == null){
			return;
		}
		setLocalId(cursor.getInt(cursor.getColumnIndex("CollectionLocalId")));
        setServerId(cursor.getInt(cursor.getColumnIndex("CollectionServerId")));

		// Goes through setUserId so the nested UserInfo gets the same id before the lookup below.
		int userId = cursor.getInt(cursor.getColumnIndex("UserId"));
		setUserId(userId);
		UserInfo userInfo = DBBase.getInstance().getUserInfo(userId);
		// When the user row is missing or its nickname is empty, nickname, portrait and remarks
		// are left unset here rather than filled with blanks.
		if(userInfo != null && !Util.isEmptyString(userInfo.getNickName())){ // this collection owner has a user table record
			setNickName(userInfo.getNickName());
			setPortraitUrl(userInfo.getPortraitUrl());
			setUserRemarks(userInfo.getRemarks());
		}
		setName(cursor.getString(cursor.getColumnIndex("CollectionName")));
        setCoverURL(cursor.getString(cursor.getColumnIndex("CollectionCover")));
        setCreateTime(cursor.getString(cursor.getColumnIndex("CollectionCreateTime")));
        setUpdateTime(cursor.getString(cursor.getColumnIndex("CollectionUpdateTime")));
        setVersion(cursor.getString(cursor.getColumnIndex("CollectionVersion")));
        setPageCount(cursor.getInt(cursor.getColumnIndex("CollectionPageCount")));
        setFavoriteCount(cursor.getInt(cursor.getColumnIndex("CollectionFavoriteCount")));
        setIsFavorite(cursor.getInt(cursor.getColumnIndex("CollectionIsFavorite")));
        setFavoriteCreateTime(cursor.getString(cursor.getColumnIndex("FavoriteCreateTime")));
        setFavoriteVersion(cursor.getString(cursor.getColumnIndex("FavoriteVersion")));
        setCommentCount(cursor.getInt(cursor.getColumnIndex("CollectionCommentCount")));
        setPrivacy(cursor.getInt(cursor.getColumnIndex("CollectionPrivacy")));
        
        // setOwner also copies the value into mUserInfo.
        setOwner(cursor.getInt(cursor.getColumnIndex("Owner")));
        setChangeState(cursor.getInt(cursor.getColumnIndex("ChangeState")));
        setUpdateState(cursor.getInt(cursor.getColumnIndex("UpdateState")));
	}
	
	/**
	 * Merges a partial record: each field is copied only when the source's has check passes, so
	 * keys absent from the source leave this object's values alone, and a null argument does
	 * nothing. Example: a source holding only CollectionName and CollectionFavoriteCount changes
	 * those two keys plus the operation code, then hands its UserInfo to mUserInfo.update.
	 */
	public void update(CollectionInfo collectionInfo){
		if (collectionInfo != null){
			if (collectionInfo.hasLocalId()){
				setLocalId(collectionInfo.getLocalId());
			}
            if (collectionInfo.hasServerId()){
                setServerId(collectionInfo.getServerId());
            }
            if (collectionInfo.hasUserId()){
                // setUserId also pushes the id into mUserInfo, ahead of the UserInfo merge at the
                // end.
                setUserId(collectionInfo.getUserId());
            }
			if (collectionInfo.hasPortraitUrl()){
				setPortraitUrl(collectionInfo.getPortraitUrl());
			}
			if (collectionInfo.hasNickName()){
				setNickName(collectionInfo.getNickName());
			}
			if (collectionInfo.hasUserRemarks()){
				setUserRemarks(collectionInfo.getUserRemarks());
			}
			if (collectionInfo.hasName()){
				setName(collectionInfo.getName());
			}
			if (collectionInfo.hasCoverURL()){
				setCoverURL(collectionInfo.getCoverURL());
			}
			if (collectionInfo.hasCreateTime()){
				setCreateTime(collectionInfo.getCreateTime());
			}
			if (collectionInfo.hasUpdateTime()){
				setUpdateTime(collectionInfo.getUpdateTime());
			}
			if (collectionInfo.hasVersion()){
				setVersion(collectionInfo.getVersion());
			}
			if (collectionInfo.hasPageCount()){
				setPageCount(collectionInfo.getPageCount());
			}
			if (collectionInfo.hasFavoriteCount()){
				setFavoriteCount(collectionInfo.getFavoriteCount());
			}
			if (collectionInfo.hasIsFavorite()){
				setIsFavorite(collectionInfo.getIsFavorite());
			}
			if (collectionInfo.hasFavoriteCreateTime()){
				setFavoriteCreateTime(collectionInfo.getFavoriteCreateTime());
			}
			if (collectionInfo.hasFavoriteVersion()){
				setFavoriteVersion(collectionInfo.getFavoriteVersion());
			}
			if (collectionInfo.hasCommentCount()){
				setCommentCount(collectionInfo.getCommentCount());
			}
			if (collectionInfo.hasPrivacy()){
				setPrivacy(collectionInfo.getPrivacy());
			}

			// hasOperation is always true, so the source's operation code always overwrites this
			// one, even the default 0.
			if (collectionInfo.hasOperation()){
				setOperation(collectionInfo.getOperation());
			}

			if (collectionInfo.hasOwner()){
				setOwner(collectionInfo.getOwner());
			}
			if (collectionInfo.hasChangeState()){
				setChangeState(collectionInfo.getChangeState());
			}
			if (collectionInfo.hasUpdateState()){
				setUpdateState((collectionInfo.getUpdateState()));
			}
			
			// Runs last, after the user id and owner setters above have already written into
			// mUserInfo; the merge then applies the source's nested user fields.
			mUserInfo.update(collectionInfo.getUserInfo());
		}
	}
	
	/**
	 * Integer fields are put straight into the map.
	 */
	public void setLocalId(int value){
		mValues.put("CollectionLocalId", value);
	}
	
	/**
	 * An absent key must still come back as some int, chosen by Util.getContentValueAsInteger;
	 * check hasLocalId first when absence matters, and the same holds for every integer getter
	 * here.
	 */
	public int getLocalId(){
		return Util.getContentValueAsInteger(mValues, "CollectionLocalId");
	}
	
	public boolean hasLocalId(){
		return mValues.containsKey("CollectionLocalId");
	}

    public void setServerId(int value){
        mValues.put("CollectionServerId", value);
    }

    public int getServerId(){
        return Util.getContentValueAsInteger(mValues, "CollectionServerId");
    }

    public boolean hasServerId(){
        return mValues.containsKey("CollectionServerId");
    }

	/**
	 * Writes the id into both the map and the nested UserInfo so the two stay equal.
	 */
	public void setUserId(int value){
        mValues.put("UserId", value);
        mUserInfo.setUserId(value);
	}
	
	public int getUserId(){
		return Util.getContentValueAsInteger(mValues, "UserId");
	}
	
	public boolean hasUserId(){
		return mValues.containsKey("UserId");
	}

	/**
	 * Nickname, portrait and remarks are held only by mUserInfo, never in mValues, so getValues
	 * does not contain them.
	 */
	public void setNickName(String value){
		mUserInfo.setNickName(value);
	}
	
	public String getNickName(){
		return mUserInfo.getNickName();
	}
	
	public boolean hasNickName(){
		return mUserInfo.hasNickName();
	}

	public void setPortraitUrl(String value){
		mUserInfo.setPortraitUrl(value);
	}
	
	public String getPortraitUrl(){
		return mUserInfo.getPortraitUrl();
	}
	
	public boolean hasPortraitUrl(){
		return mUserInfo.hasPortraitUrl();
	}

	/**
	 * String fields go through Util.putContentValue, so how a null value is recorded is decided
	 * there.
	 */
	public void setName(String value){
		Util.putContentValue(mValues, "CollectionName", value);
	}
	
	public String getName(){
		return Util.getContentValueAsString(mValues, "CollectionName");
	}
	
	public boolean hasName(){
		return mValues.containsKey("CollectionName");
	}

	public void setCoverURL(String value){
		Util.putContentValue(mValues, "CollectionCover", value);
	}
	
	public String getCoverURL(){
		return Util.getContentValueAsString(mValues, "CollectionCover");
	}
	
	public boolean hasCoverURL(){
		return mValues.containsKey("CollectionCover");
	}

	public void setCreateTime(String value){
		Util.putContentValue(mValues, "CollectionCreateTime", value);
	}
	
	public String getCreateTime(){
		return Util.getContentValueAsString(mValues, "CollectionCreateTime");
	}
	
	public boolean hasCreateTime(){
		return mValues.containsKey("CollectionCreateTime");
	}

	public void setUpdateTime(String value){
		Util.putContentValue(mValues, "CollectionUpdateTime", value);
	}
	
	public String getUpdateTime(){
		return Util.getContentValueAsString(mValues, "CollectionUpdateTime");
	}
	
	public boolean hasUpdateTime(){
		return mValues.containsKey("CollectionUpdateTime");
	}

	public void setVersion(String value){
		Util.putContentValue(mValues, "CollectionVersion", value);
	}
	
	public String getVersion(){
		return Util.getContentValueAsString(mValues, "CollectionVersion");
	}
	
	public boolean hasVersion(){
		return mValues.containsKey("CollectionVersion");
	}

	public void setPageCount(int value){
		mValues.put("CollectionPageCount", value);
	}
	
	public int getPageCount(){
		return Util.getContentValueAsInteger(mValues, "CollectionPageCount");
	}
	
	public boolean hasPageCount(){
		return mValues.containsKey("CollectionPageCount");
	}

	public void setFavoriteCount(int value){
		mValues.put("CollectionFavoriteCount", value);
	}
	
	public int getFavoriteCount(){
		return Util.getContentValueAsInteger(mValues, "CollectionFavoriteCount");
	}
	
	public boolean hasFavoriteCount(){
		return mValues.containsKey("CollectionFavoriteCount");
	}

	/**
	 * Favorite flag kept as an int column value rather than a boolean.
	 */
	public void setIsFavorite(int value){
		mValues.put("CollectionIsFavorite", value);
	}
	
	public int getIsFavorite(){
		return Util.getContentValueAsInteger(mValues, "CollectionIsFavorite");
	}
	
	public boolean hasIsFavorite(){
		return mValues.containsKey("CollectionIsFavorite");
	}

	public void setFavoriteCreateTime(String value){
		Util.putContentValue(mValues, "FavoriteCreateTime", value);
	}
	
	public String getFavoriteCreateTime(){
		return Util.getContentValueAsString(mValues, "FavoriteCreateTime");
	}
	
	public boolean hasFavoriteCreateTime(){
		return mValues.containsKey("FavoriteCreateTime");
	}

	public void setFavoriteVersion(String value){
		Util.putContentValue(mValues, "FavoriteVersion", value);
	}
	
	public String getFavoriteVersion(){
		return Util.getContentValueAsString(mValues, "FavoriteVersion");
	}
	
	public boolean hasFavoriteVersion(){
		return mValues.containsKey("FavoriteVersion");
	}

	public void setCommentCount(int value){
		mValues.put("CollectionCommentCount", value);
	}
	
	public int getCommentCount(){
		return Util.getContentValueAsInteger(mValues, "CollectionCommentCount");
	}
	
	public boolean hasCommentCount(){
		return mValues.containsKey("CollectionCommentCount");
	}

	public void setPrivacy(int value){
		mValues.put("CollectionPrivacy", value);
	}
	
	public int getPrivacy(){
		return Util.getContentValueAsInteger(mValues, "CollectionPrivacy");
	}
	
	public boolean hasPrivacy(){
		return mValues.containsKey("CollectionPrivacy");
	}

	public void setOperation(byte value){
		mOperation = value;
	}
	
	public byte getOperation(){
		return mOperation;
	}
	
	/**
	 * Always true, so update copies the operation unconditionally.
	 */
	public boolean hasOperation(){
		return true;
	}

	/**
	 * Like setUserId, writes to both the map and mUserInfo.
	 */
	public void setOwner(int value){
		mValues.put("Owner", value);
        mUserInfo.setOwner(value);
	}
	
	public int getOwner(){
		return Util.getContentValueAsInteger(mValues, "Owner");
	}
	
	public boolean hasOwner(){
		return mValues.containsKey("Owner");
	}

	public void setChangeState(int value){
		mValues.put("ChangeState", value);
	}
	
	public int getChangeState(){
		return Util.getContentValueAsInteger(mValues, "ChangeState");
	}
	
	public boolean hasChangeState(){
		return mValues.containsKey("ChangeState");
	}

	public void setUpdateState(int value){
		mValues.put("UpdateState", value);
	}
	
	public int getUpdateState(){
        return Util.getContentValueAsInteger(mValues, "UpdateState");
	}
	
	public boolean hasUpdateState(){
        return mValues.containsKey("UpdateState");
	}

	public void setChecked(boolean value){
		mChecked = value;
	}
	
	public boolean getChecked(){
		return mChecked;
	}
	
	/**
	 * Always true, like hasOperation; update does not consult it.
	 */
	public boolean hasChecked(){
		return true;
	}

	/**
	 * Returns the backing map itself, so changes made through it change this object.
	 */
	public ContentValues getValues(){
		return mValues;
	}
	
	/**
	 * Returns the nested instance itself, equally live.
	 */
	public UserInfo getUserInfo(){
		return mUserInfo;
	}
	
	public void setUserRemarks(String remarksName){
		mUserInfo.setRemarks(remarksName);
	}
	
	public String getUserRemarks(){
		return mUserInfo.getRemarks();
	}

	public boolean hasUserRemarks(){
		return mUserInfo.hasRemarks();
	}

	/**
	 * Prefers remarks when non-empty, else the nickname: remarks "boss" gives "boss", while empty
	 * remarks give the nickname.
	 */
	public String getUserShowName(){
		return Util.isEmptyString(getUserRemarks()) ? getNickName() : getUserRemarks();
	}
}
