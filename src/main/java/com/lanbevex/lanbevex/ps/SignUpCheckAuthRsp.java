/*
 * Parses the reply to the sign-up check, which on success carries a Token and a UserId.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import org.json.JSONObject;

public class SignUpCheckAuthRsp extends PSUASBase {

    /**
     * Both stay null and 0 when ErrorId is non-zero, because they are only set on success.
     */
    private String mToken;
    private int mUserId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mUserId);
    }

    protected SignUpCheckAuthRsp(Parcel in) {
        super(in);
        mToken = in.readString();
        mUserId = in.readInt();
    }

    public static final Creator<SignUpCheckAuthRsp> CREATOR = new Creator<SignUpCheckAuthRsp>() {
        public SignUpCheckAuthRsp createFromParcel(Parcel in) {
            return new SignUpCheckAuthRsp(in);
        }

        public SignUpCheckAuthRsp[] newArray(int size) {
            return new SignUpCheckAuthRsp[size];
        }
    };

    public SignUpCheckAuthRsp(short tid, String data) {
        super((short) 34, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);
        // ErrorId is narrowed to a byte; Token and UserId are read only when it is 0, and
        // deserialize returns 0 in every case.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
        if (0 == mErrorId) {
            mToken = getJsonString(jsonObj, "Token");
            mUserId = getJsonInteger(jsonObj, "UserId");
        }
        return 0;
    }

    public String getToken() {
        return mToken;
    }

    public int getUserId() {
        return mUserId;
    }
}
