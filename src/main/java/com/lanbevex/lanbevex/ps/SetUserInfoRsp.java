/*
 * Parses the reply to a profile update, keeping the error id and, on success, the UserInfoVersion
 * number the reply returns.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserInfoRsp extends PSUASBase {

    private static final String TAG = "SetUserInfoRsp";

    public static final Creator<SetUserInfoRsp> CREATOR = new Creator<SetUserInfoRsp>() {
        public SetUserInfoRsp createFromParcel(Parcel in) {
            return new SetUserInfoRsp(in);
        }

        public SetUserInfoRsp[] newArray(int size) {
            return new SetUserInfoRsp[size];
        }
    };

    /**
     * Stays 0 unless the reply has ErrorId 0 and a UserInfoVersion that getLong can read.
     */
    private long mUserInfoVersion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(mUserInfoVersion);
    }

    protected SetUserInfoRsp(Parcel in) {
        super(in);
        mUserInfoVersion = in.readLong();
    }

    public SetUserInfoRsp(short tid, String data) {
        super((short) 82, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);
        try {
            mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
            if (0 == mErrorId) {
                // JSONObject.getLong throws JSONException when the key is missing or not a number;
                // the catch below only logs it, so mUserInfoVersion keeps its previous value and
                // deserialize still returns 0.
                mUserInfoVersion = jsonObj.getLong("UserInfoVersion");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        return 0;
    }

    public long getUserInfoVersion() {
        return mUserInfoVersion;
    }

}
