/*
 * Builds the sign-up request from a user name, mobile number and password, and adds a client type
 * plus the client version and user agent taken from PhoneInfoBase. No login token is read, and
 * needLogin returns false.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class SignUpReq extends PSUACBase {

    private String mUserName;
    private String mMobileNo;
    /**
     * Held as given and only passed through Util.MD5Encode when send builds the map, so the Parcel
     * and getPassword carry the unhashed value.
     */
    private String mPassword;
    /**
     * Always 0 when built by the public constructor; only a Parcel can restore another value.
     */
    private int mClientType;
    private String mClientVersion;
    private String mUserAgent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mUserName);
        out.writeString(mMobileNo);
        out.writeString(mPassword);
        out.writeInt(mClientType);
        out.writeString(mClientVersion);
        out.writeString(mUserAgent);
    }

    protected SignUpReq(Parcel in) {
        super(in);
        mUserName = in.readString();
        mMobileNo = in.readString();
        mPassword = in.readString();
        mClientType = in.readInt();
        mClientVersion = in.readString();
        mUserAgent = in.readString();
    }

    public static final Creator<SignUpReq> CREATOR = new Creator<SignUpReq>() {
        public SignUpReq createFromParcel(Parcel in) {
            return new SignUpReq(in);
        }

        public SignUpReq[] newArray(int size) {
            return new SignUpReq[size];
        }
    };

    public SignUpReq(String userName, String mobileNo, String password) {
        super((short) 31);

        mTId = PS.getAndUpdateTid();

        mUserName = userName;
        mMobileNo = mobileNo;
        mPassword = password;
        mClientType = 0;
        // Version and user agent are read once at construction, so a request rebuilt from a Parcel
        // keeps the values from when it was first built.
        mClientVersion = PhoneInfoBase.getClientVersion();
        mUserAgent = PhoneInfoBase.getUserAgent();
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase url) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        map.put("UserName", mUserName);
        map.put("MobileNo", mMobileNo);
        // The hash is computed on each call to send from the stored password.
        map.put("Password", Util.MD5Encode(mPassword));
        map.put("ClientType", mClientType);
        map.put("ClientVersion", mClientVersion);
        map.put("UserAgent", mUserAgent);
        return sendWebservice(url, map);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getMobileNo() {
        return mMobileNo;
    }

    public String getPassword() {
        return mPassword;
    }

}
