/*
 * Builds the version-check request, code 21, which reports the client type plus the client version
 * and user agent taken from PhoneInfoBase. The constructor stamps a transaction id from PS. send
 * lists the fields in a fixed order for sendWebservice. No login is required, and the request
 * overrides getTimeout with its own fixed value.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;

import java.util.LinkedHashMap;

public class CheckVersionReq extends PSUACBase {

    /**
     * Always 0 from the public constructor; other values only arrive through a parcel.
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
        out.writeInt(mClientType);
        out.writeString(mClientVersion);
        out.writeString(mUserAgent);
    }

    public static final Parcelable.Creator<CheckVersionReq> CREATOR =
            new Parcelable.Creator<CheckVersionReq>() {
                @Override
                public CheckVersionReq createFromParcel(Parcel in) {
                    return new CheckVersionReq(in);
                }

                @Override
                public CheckVersionReq[] newArray(int size) {
                    return new CheckVersionReq[size];
                }
            };

    protected CheckVersionReq(Parcel in) {
        super(in);
        mClientType = in.readInt();
        mClientVersion = in.readString();
        mUserAgent = in.readString();
    }

    public CheckVersionReq() {
        super((short) 21);
        mTId = PS.getAndUpdateTid();
        mClientType = 0;
        mClientVersion = PhoneInfoBase.getClientVersion();
        mUserAgent = PhoneInfoBase.getUserAgent();
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase url) {
        // Insertion order is kept, so parameters go out as AId, TId, ClientType, ClientVersion,
        // UserAgent.
        LinkedHashMap<String, Object> paraMap = new LinkedHashMap<String, Object>();
        paraMap.put("AId", mAId);
        paraMap.put("TId", mTId);
        paraMap.put("ClientType", mClientType);
        paraMap.put("ClientVersion", mClientVersion);
        paraMap.put("UserAgent", mUserAgent);
        return sendWebservice(url, paraMap);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public int getTimeout() {
        return 600000;
    }
}
