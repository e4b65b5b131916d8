/*
 * Builds the login request, created with code 41. The constructor stores the mobile number and
 * password, fixes ClientType at 0 and fills the client version and user agent from PhoneInfoBase.
 * send() packs these with AId and TId into an ordered map for sendWebservice and replaces the
 * password with Util.MD5Encode's result. needLogin returns false, and unlike the token-bearing
 * requests no Token key is sent.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginReq extends PSUACBase
{
    public static final Parcelable.Creator<LoginReq> CREATOR =
            new Parcelable.Creator<LoginReq>()
            {
                @Override
                public LoginReq createFromParcel(Parcel parcel)
                {
                    return new LoginReq(parcel);
                }

                @Override
                public LoginReq[] newArray(int size)
                {
                    return new LoginReq[size];
                }
            };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        // Order after super's fields is mobile number, password, client type, client version, user
        // agent, and it must match the Parcel constructor.
        out.writeString(mMobileNo);
        out.writeString(mPassword);
        out.writeInt(mClientType);
        out.writeString(mClientVersion);
        out.writeString(mUserAgent);
    }

    protected LoginReq(Parcel in)
    {
        super(in);
        mMobileNo = in.readString();
        mPassword = in.readString();
        mClientType = in.readInt();
        mClientVersion = in.readString();
        mUserAgent = in.readString();
    }

    private String mMobileNo;
    private String mPassword;
    private int mClientType;
    private String mClientVersion;
    private String mUserAgent;

    public LoginReq(String mobileNo, String password)
    {
        super((short) 41);
        // Each new login request takes its TId from PS.getAndUpdateTid(), like the other requests.
        mTId = PS.getAndUpdateTid();

        mMobileNo = mobileNo;
        mPassword = password;
        // ClientType is fixed at 0 for every login built here.
        mClientType = 0;
        mClientVersion = PhoneInfoBase.getClientVersion();
        mUserAgent = PhoneInfoBase.getUserAgent();
    }

    @Override
    protected byte[] serialize()
    {
        return null;
    }

    @Override
    protected String send(URLAddressBase urlBase)
    {
        // LinkedHashMap keeps the keys in insertion order for sendWebservice.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        map.put("MobileNo", mMobileNo);
        map.put("Password", Util.MD5Encode(mPassword));// 上传服务器的做MD5摘要
        map.put("ClientType", mClientType);
        map.put("ClientVersion", mClientVersion);
        map.put("UserAgent", mUserAgent);

        return sendWebservice(urlBase, map);
    }

    @Override
    public boolean needLogin()
    {
        // Overrides the base class's answer with false, and send() adds no Token key.
        return false;
    }

    public String getMobileNo()
    {
        return mMobileNo;
    }

    public String getPassword()
    {
        return mPassword;
    }
}
