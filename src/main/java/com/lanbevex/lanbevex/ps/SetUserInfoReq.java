/*
 * Builds a request that updates a user's profile: portrait url, nickname, note name, gender,
 * birthday, the located and home ProID and CityID values, introduction and a target user id. Every
 * value is fixed at construction together with the login token and TId, carried through a Parcel
 * in a fixed field order, and sent by send as a key-value map. The getters return the values as
 * they were given.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class SetUserInfoReq extends PSUACBase {

    private String mToken;
    private String mPortraitUrl;
    private String mNickName;
    private String mRemarks;
    private byte mGender;
    private String mBirthday;
    private int mLocatedProID;
    private int mLocatedCityID;
    private int mHomeProID;
    private int mHomeCityID;
    private String mIntroduce;
    /**
     * The id of the user whose info is set; it goes out under the key FUserId, not UserId.
     */
    private int mUserId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Twelve fields follow the base data, and the Parcel constructor must read them in this
        // exact order with matching types, for example mGender as a byte and the four location ids
        // as ints.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeString(mPortraitUrl);
        out.writeString(mNickName);
        out.writeString(mRemarks);
        out.writeByte(mGender);
        out.writeString(mBirthday);
        out.writeInt(mLocatedProID);
        out.writeInt(mLocatedCityID);
        out.writeInt(mHomeProID);
        out.writeInt(mHomeCityID);
        out.writeString(mIntroduce);
        out.writeInt(mUserId);
    }

    protected SetUserInfoReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mPortraitUrl = in.readString();
        mNickName = in.readString();
        mRemarks = in.readString();
        mGender = in.readByte();
        mBirthday = in.readString();
        mLocatedProID = in.readInt();
        mLocatedCityID = in.readInt();
        mHomeProID = in.readInt();
        mHomeCityID = in.readInt();
        mIntroduce = in.readString();
        mUserId = in.readInt();
    }

    public static final Creator<SetUserInfoReq> CREATOR = new Creator<SetUserInfoReq>() {
        public SetUserInfoReq createFromParcel(Parcel in) {
            return new SetUserInfoReq(in);
        }
        public SetUserInfoReq[] newArray(int size) {
            return new SetUserInfoReq[size];
        }
    };

    /**
     * The noteName argument is stored in mRemarks and returned by getRemarks; every string
     * argument is stored as passed, with no null check.
     */
    public SetUserInfoReq(String portraitUrl, String nickName, String noteName, byte gender, String birthday,
                          int locatedProId, int locatedCityId, int homeProId, int homeCityId, String introduce, int userId) {
        super((short) 81);

        mTId = PS.getAndUpdateTid();
        // The token is taken now, so the request carries the token that was current at
        // construction, not at sending.
        mToken = ApplicationBase.getLoginToken();
        mPortraitUrl = portraitUrl;
        mNickName = nickName;
        mRemarks = noteName;
        mGender = gender;
        mBirthday = birthday;
        mLocatedProID = locatedProId;
        mLocatedCityID = locatedCityId;
        mHomeProID = homeProId;
        mHomeCityID = homeCityId;
        mIntroduce = introduce;
        mUserId = userId;
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase url) {
        // Every key is put even when its value is null, so the map always holds the same fourteen
        // keys in insertion order.
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        map.put("Token", mToken);
        map.put("PortraitUrl", mPortraitUrl);
        map.put("NickName", mNickName);
        // mRemarks is sent under the key NoteName, matching the constructor's noteName argument.
        map.put("NoteName", mRemarks);
        // mGender is boxed as a Byte in the map, not as an Integer.
        map.put("Gender", mGender);
        map.put("Birthday", mBirthday);
        map.put("LocatedProID", mLocatedProID);
        map.put("LocatedCityID", mLocatedCityID);
        map.put("HomeProID", mHomeProID);
        map.put("HomeCityID", mHomeCityID);
        map.put("Introduce", mIntroduce);
        map.put("FUserId", mUserId);
        return sendWebservice(url, map);
    }

    public String getPortraitUrl() {
        return mPortraitUrl;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getRemarks() {
        return mRemarks;
    }

    public byte getGender() {
        return mGender;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public int getLocatedProID() {
        return mLocatedProID;
    }

    public int getLocatedCityID() {
        return mLocatedCityID;
    }

    public int getHomeProID() {
        return mHomeProID;
    }

    public int getHomeCityID() {
        return mHomeCityID;
    }

    public String getIntroduce() {
        return mIntroduce;
    }

    public int getUserId() {
        return mUserId;
    }

}
