/*
 * Builds the sign-up check request, which pairs a value under RegistToken (the key SignUpRsp reads
 * from its reply) with the registSMS string, and sends both as a key-value map. No login token is
 * involved, and needLogin returns false.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;

import java.util.LinkedHashMap;

public class SignUpCheckAuthReq extends PSUACBase {

    private String mRegistToken;
    private String mRegistSMS;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mRegistToken);
        out.writeString(mRegistSMS);
    }

    protected SignUpCheckAuthReq(Parcel in) {
        super(in);
        mRegistToken = in.readString();
        mRegistSMS = in.readString();
    }

    public static final Creator<SignUpCheckAuthReq> CREATOR = new Creator<SignUpCheckAuthReq>() {
        public SignUpCheckAuthReq createFromParcel(Parcel in) {
            return new SignUpCheckAuthReq(in);
        }

        public SignUpCheckAuthReq[] newArray(int size) {
            return new SignUpCheckAuthReq[size];
        }
    };

    public SignUpCheckAuthReq(String registToken, String registSMS) {
        // Unlike the logged-in requests, no login token is read here; only the TId is taken.
        super((short) 33);
        mTId = PS.getAndUpdateTid();
        mRegistToken = registToken;
        mRegistSMS = registSMS;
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
        map.put("RegistToken", mRegistToken);
        map.put("RegistSMS", mRegistSMS);
        return sendWebservice(url, map);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

}
