/*
 * Parses the reply to a sign-up request and keeps the RegistToken it carries on success;
 * SignUpCheckAuthReq sends a value under the same key name.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import org.json.JSONObject;

public class SignUpRsp extends PSUASBase {

    private String mRegistToken;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mRegistToken);
    }

    protected SignUpRsp(Parcel in) {
        super(in);
        mRegistToken = in.readString();
    }

    public static final Creator<SignUpRsp> CREATOR = new Creator<SignUpRsp>() {
        public SignUpRsp createFromParcel(Parcel in) {
            return new SignUpRsp(in);
        }

        public SignUpRsp[] newArray(int size) {
            return new SignUpRsp[size];
        }
    };

    public SignUpRsp(short tid, String data) {
        super((short) 32, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");

        // RegistToken is read only when ErrorId is 0; otherwise mRegistToken stays null.
        if (0 == mErrorId) {
            mRegistToken = getJsonString(jsonObj, "RegistToken");
        }

        return 0;
    }

    /**
     * Returns the RegistToken from the reply, not a login token, or null after an error.
     */
    public String getAccessToken() {
        return mRegistToken;
    }

}
