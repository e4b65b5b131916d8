/*
 * Builds the request for the service address list, sent as named fields. The constructor takes a
 * new transaction id, fixes the client type at 0, and fills the client version and user agent from
 * PhoneInfoBase. The overrides report that no login is needed, set a long timeout and a server
 * type of 0, and send packs the fields into an ordered map. Parcelling moves the four fields after
 * the base fields in one fixed order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;

import java.util.LinkedHashMap;

public class GetNavInfoReq extends PSUACBase {
    /**
     * 服务框架版本号
     */
    private int mNavVersion;

    /**
     * 客户端类型
     */
    private int mClientType;
    private String mClientVersion;
    private String mUserAgent;

    public static final Creator<GetNavInfoReq> CREATOR = new Creator<GetNavInfoReq>() {
        @Override
        public GetNavInfoReq createFromParcel(Parcel in) {
            return new GetNavInfoReq(in);
        }

        @Override
        public GetNavInfoReq[] newArray(int size) {
            return new GetNavInfoReq[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // These four writes must match the reads in the Parcel constructor one for one and in the
        // same order.
        out.writeInt(mNavVersion);
        out.writeInt(mClientType);
        out.writeString(mClientVersion);
        out.writeString(mUserAgent);
    }

    protected GetNavInfoReq(Parcel in) {
        super(in);
        mNavVersion = in.readInt();
        mClientType = in.readInt();
        mClientVersion = in.readString();
        mUserAgent = in.readString();
    }

    public GetNavInfoReq(int navVersion) {
        super((short) 11);
        mTId = PS.getAndUpdateTid();
        mNavVersion = navVersion;
        // This constructor always sends client type 0; a parcelled copy restores whatever value
        // was written.
        mClientType = 0;
        mClientVersion = PhoneInfoBase.getClientVersion();
        mUserAgent = PhoneInfoBase.getUserAgent();
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    /**
     * Unlike the other requests here, no Token field is put into the map; only AId, TId and the
     * four client fields are sent.
     */
    @Override
    protected String send(URLAddressBase serverBase) {
        LinkedHashMap<String, Object> content = new LinkedHashMap<String, Object>();

        content.put("AId", mAId);
        content.put("TId", mTId);
        content.put("NavVersion", mNavVersion);
        content.put("ClientType", mClientType);
        content.put("ClientVersion", mClientVersion);
        content.put("UserAgent", mUserAgent);

        return sendWebservice(serverBase, content);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public int getTimeout() {
        // 10 × 60 × 1000 = 600,000, which is ten minutes when counted in milliseconds.
        return 10*60*1000;					// 10分钟
    }

    @Override
    public int getServerType() {
        return 0;
    }
}
