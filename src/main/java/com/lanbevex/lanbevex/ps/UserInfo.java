/*
 * Holds one user's profile as a ContentValues map keyed by column name, plus a separate checked
 * flag. The map can be filled from a database cursor row, merged from another UserInfo, or carried
 * through a Parcel. Each field has a setter, a getter and a has* check, and has* only tests
 * whether the key is present. Because of this, a field that was never set is different from one
 * set to a default, and update() copies only the fields the source actually carries. Getters read
 * back through Util helpers; only getRelation substitutes its own value when the key is absent.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.Util;

/**
 * 用户数据
 */
public class UserInfo extends BaseInfo {
    /**
     * Rebuilds instances from a Parcel through the private Parcel constructor, so any UserInfo,
     * including one holding a cursor row, can be passed between Android components.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Every profile field lives here under its column name, so has* checks, update() and
     * getValues() all work on this one map; mChecked is kept outside it.
     */
    private ContentValues mValues = new ContentValues();
    private boolean mChecked = false;

    public UserInfo() {
    }

    /**
     * Reads each column by name from the cursor's current row, so the cursor must already be on a
     * row and expose every listed column. Gender and Relation are read as int and narrowed to
     * byte. A null cursor leaves the map empty, so every has* check returns false.
     */
    public UserInfo(Cursor c) {
        if (c != null) {
            setUserId(c.getInt(c.getColumnIndex("UserId")));
            setPortraitUrl(c.getString(c.getColumnIndex("PortraitUrl")));
            setEmail(c.getString(c.getColumnIndex("Email")));
            setNickName(c.getString(c.getColumnIndex("NickName")));
            setRemarks(c.getString(c.getColumnIndex("Remarks")));
            setCredit(c.getInt(c.getColumnIndex("Credit")));
            setPhoneNumber(c.getString(c.getColumnIndex("PhoneNumber")));
            setGender((byte) c.getInt(c.getColumnIndex("Gender")));
            setBirthday(c.getString(c.getColumnIndex("Birthday")));
            setLocatedProID(c.getInt(c.getColumnIndex("LocationProvinceId")));
            setLocatedCityID(c.getInt(c.getColumnIndex("LocationCityId")));
            setHomeProID(c.getInt(c.getColumnIndex("HometownProvinceId")));
            setHomeCityID(c.getInt(c.getColumnIndex("HometownCityId")));
            setIntroduce(c.getString(c.getColumnIndex("Introduce")));
            setRelation((byte) c.getInt(c.getColumnIndex("Relation")));
            setVersion(c.getString(c.getColumnIndex("Version")));
            setFriendVersion(c.getString(c.getColumnIndex("FriendVersion")));
            setCollectionCount(c.getInt(c.getColumnIndex("CollectionCount")));
            setOwner(c.getInt(c.getColumnIndex("Owner")));
            setChangeState(c.getInt(c.getColumnIndex("ChangeState")));
            setUpdateState(c.getInt(c.getColumnIndex("UpdateState")));
        }
    }

    /**
     * Must read in the same order writeToParcel writes: first the ContentValues, then the checked
     * flag as an int, where 1 means true.
     */
    private UserInfo(Parcel in) {
        mValues = in.readParcelable(getClass().getClassLoader());
        mChecked = (1 == in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the contract the Parcel constructor relies on; adding a field
        // means adding it at the same position in both methods.
        out.writeParcelable(mValues, flags);
        out.writeInt(mChecked ? 1 : 0);
    }

    /**
     * Merges field by field, taking only keys the source has. For example, a source holding only
     * NickName overwrites this object's nickname and leaves every other field as it was. A null
     * source changes nothing, and the source's checked flag is never copied.
     */
    public void update(UserInfo userInfo) {
        if (userInfo == null)
            return;

        if (userInfo.hasUserId())
            setUserId(userInfo.getUserId());
        if (userInfo.hasPortraitUrl())
            setPortraitUrl(userInfo.getPortraitUrl());
        if (userInfo.hasEmail())
            setEmail(userInfo.getEmail());
        if (userInfo.hasNickName())
            setNickName(userInfo.getNickName());
        if (userInfo.hasRemarks())
            setRemarks(userInfo.getRemarks());
        if (userInfo.hasCredit())
            setCredit(userInfo.getCredit());
        if (userInfo.hasPhoneNumber())
            setPhoneNumber(userInfo.getPhoneNumber());
        if (userInfo.hasGender())
            setGender(userInfo.getGender());
        if (userInfo.hasBirthday())
            setBirthday(userInfo.getBirthday());
        if (userInfo.hasLocatedProID())
            setLocatedProID(userInfo.getLocatedProID());
        if (userInfo.hasLocatedCityID())
            setLocatedCityID(userInfo.getLocatedCityID());
        if (userInfo.hasHomeProID())
            setHomeProID(userInfo.getHomeProID());
        if (userInfo.hasHomeCityID())
            setHomeCityID(userInfo.getHomeCityID());
        if (userInfo.hasIntroduce())
            setIntroduce(userInfo.getIntroduce());
        if (userInfo.hasRelation())
            setRelation(userInfo.getRelation());
        if (userInfo.hasVersion())
            setVersion(userInfo.getVersion());
        if (userInfo.hasFriendVersion())
            setFriendVersion(userInfo.getFriendVersion());
        if (userInfo.hasCollectionCount())
            setCollectionCount(userInfo.getCollectionCount());
        if (userInfo.hasOwner())
            setOwner(userInfo.getOwner());
        if (userInfo.hasChangeState())
            setChangeState(userInfo.getChangeState());
        if (userInfo.hasUpdateState())
            setUpdateState(userInfo.getUpdateState());
    }

    /**
     * Integer fields are put straight into the map, while string fields go through
     * Util.putContentValue; in both cases the setter replaces any earlier value under the same
     * key.
     */
    public void setUserId(int val) {
        mValues.put("UserId", val);
    }

    public int getUserId() {
        return Util.getContentValueAsInteger(mValues, "UserId");
    }

    public boolean hasUserId() {
        return mValues.containsKey("UserId");
    }

    public void setPortraitUrl(String val) {
        Util.putContentValue(mValues, "PortraitUrl", val);
    }

    public String getPortraitUrl() {
        return Util.getContentValueAsString(mValues, "PortraitUrl");
    }

    public boolean hasPortraitUrl() {
        return mValues.containsKey("PortraitUrl");
    }

    public void setEmail(String val) {
        Util.putContentValue(mValues, "Email", val);
    }

    public String getEmail() {
        return Util.getContentValueAsString(mValues, "Email");
    }

    public boolean hasEmail() {
        return mValues.containsKey("Email");
    }

    public void setNickName(String val) {
        Util.putContentValue(mValues, "NickName", val);
    }

    public String getNickName() {
        return Util.getContentValueAsString(mValues, "NickName");
    }

    public boolean hasNickName() {
        return mValues.containsKey("NickName");
    }

    public void setRemarks(String val) {
        Util.putContentValue(mValues, "Remarks", val);
    }

    public String getRemarks() {
        return Util.getContentValueAsString(mValues, "Remarks");
    }

    public boolean hasRemarks() {
        return mValues.containsKey("Remarks");
    }

    public void setCredit(int val) {
        mValues.put("Credit", val);
    }

    public int getCredit() {
        return Util.getContentValueAsInteger(mValues, "Credit");
    }

    public boolean hasCredit() {
        return mValues.containsKey("Credit");
    }

    public void setPhoneNumber(String val) {
        Util.putContentValue(mValues, "PhoneNumber", val);
    }

    public String getPhoneNumber() {
        return Util.getContentValueAsString(mValues, "PhoneNumber");
    }

    public boolean hasPhoneNumber() {
        return mValues.containsKey("PhoneNumber");
    }

    /**
     * Gender is stored as a Byte, and getGender reads it back through the integer helper and
     * narrows it to byte.
     */
    public void setGender(byte val) {
        mValues.put("Gender", val);
    }

    public byte getGender() {
        return (byte) Util.getContentValueAsInteger(mValues, "Gender");
    }

    public boolean hasGender() {
        return mValues.containsKey("Gender");
    }

    public void setBirthday(String val) {
        Util.putContentValue(mValues, "Birthday", val);
    }

    public String getBirthday() {
        return Util.getContentValueAsString(mValues, "Birthday");
    }

    public boolean hasBirthday() {
        return mValues.containsKey("Birthday");
    }

    public void setLocatedProID(int val) {
        mValues.put("LocationProvinceId", val);
    }

    public int getLocatedProID() {
        return Util.getContentValueAsInteger(mValues, "LocationProvinceId");
    }

    public boolean hasLocatedProID() {
        return mValues.containsKey("LocationProvinceId");
    }

    public void setLocatedCityID(int val) {
        mValues.put("LocationCityId", val);
    }

    public int getLocatedCityID() {
        return Util.getContentValueAsInteger(mValues, "LocationCityId");
    }

    public boolean hasLocatedCityID() {
        return mValues.containsKey("LocationCityId");
    }

    public void setHomeProID(int val) {
        mValues.put("HometownProvinceId", val);
    }

    public int getHomeProID() {
        return Util.getContentValueAsInteger(mValues, "HometownProvinceId");
    }

    public boolean hasHomeProID() {
        return mValues.containsKey("HometownProvinceId");
    }

    public void setHomeCityID(int val) {
        mValues.put("HometownCityId", val);
    }

    public int getHomeCityID() {
        return Util.getContentValueAsInteger(mValues, "HometownCityId");
    }

    public boolean hasHomeCityID() {
        return mValues.containsKey("HometownCityId");
    }

    public void setIntroduce(String val) {
        Util.putContentValue(mValues, "Introduce", val);
    }

    public String getIntroduce() {
        return Util.getContentValueAsString(mValues, "Introduce");
    }

    public boolean hasIntroduce() {
        return mValues.containsKey("Introduce");
    }

    public void setRelation(byte val) {
        mValues.put("Relation", val);
    }

    /**
     * An absent Relation reads as -1 rather than going through the Util helper, so callers can
     * tell "no relation known" apart from a stored value such as 0.
     */
    public byte getRelation() {
        byte result = -1;
        if (hasRelation())
            result = (byte) Util.getContentValueAsInteger(mValues, "Relation");
        return result;
    }

    public boolean hasRelation() {
        return mValues.containsKey("Relation");
    }

    public void setVersion(String val) {
        Util.putContentValue(mValues, "Version", val);
    }

    public String getVersion() {
        return Util.getContentValueAsString(mValues, "Version");
    }

    public boolean hasVersion() {
        return mValues.containsKey("Version");
    }

    public void setFriendVersion(String val) {
        Util.putContentValue(mValues, "FriendVersion", val);
    }

    public String getFriendVersion() {
        return Util.getContentValueAsString(mValues, "FriendVersion");
    }

    public boolean hasFriendVersion() {
        return mValues.containsKey("FriendVersion");
    }

    public void setCollectionCount(int val) {
        mValues.put("CollectionCount", val);
    }

    public int getCollectionCount() {
        return Util.getContentValueAsInteger(mValues, "CollectionCount");
    }

    public boolean hasCollectionCount() {
        return mValues.containsKey("CollectionCount");
    }

    public void setOwner(int val) {
        mValues.put("Owner", val);
    }

    public int getOwner() {
        return Util.getContentValueAsInteger(mValues, "Owner");
    }

    public boolean hasOwner() {
        return mValues.containsKey("Owner");
    }

    public void setChangeState(int val) {
        mValues.put("ChangeState", val);
    }

    public int getChangeState() {
        return Util.getContentValueAsInteger(mValues, "ChangeState");
    }

    public boolean hasChangeState() {
        return mValues.containsKey("ChangeState");
    }

    public void setUpdateState(int val) {
        mValues.put("UpdateState", val);
    }

    public int getUpdateState() {
        return Util.getContentValueAsInteger(mValues, "UpdateState");
    }

    public boolean hasUpdateState() {
        return mValues.containsKey("UpdateState");
    }

    /**
     * The checked flag is not in the map, so it is left out of getValues() and update(), but
     * writeToParcel still carries it.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean getChecked() {
        return mChecked;
    }

    /**
     * Returns true unconditionally, because mChecked always has a value (false by default).
     */
    public boolean hasChecked() {
        return true;
    }

    /**
     * Returns the internal map itself, not a copy, so any change the caller makes to it changes
     * this user's fields and has* results.
     */
    public ContentValues getValues() {
        return mValues;
    }

    /**
     * Prefers the remark over the nickname. For example, remarks "Boss" with nickname "Tom" gives
     * "Boss", while an empty remark falls back to "Tom".
     */
    public String getShowName() {
        return Util.isEmptyString(getRemarks()) ? getNickName() : getRemarks();
    }
}
